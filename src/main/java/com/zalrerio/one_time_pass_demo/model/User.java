/*
 * Reads a user's "uid" and "uname" into userId and userName. Each is set only when present and not
 * JSON null, so a partial reply leaves the other field null instead of throwing; toJsonObj returns
 * null.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements IJson,Serializable {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("uid")) {
            this.userId = jsonObject.getString("uid");
        }
        if (!jsonObject.isNull("uname")) {
            this.userName = jsonObject.getString("uname");
        }
    }
}
