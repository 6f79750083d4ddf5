/*
 * Maps a user id to and from a JSON object of the form {"user_id": ...}.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of GlobalConfig's cached user list.
 */
public class CacheUser implements IJson,Serializable {
    private String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public JSONObject toJsonObj() {
        JSONObject jobj = new JSONObject();
        try {
            // A null userId leaves the key out, since org.json's put with a null value removes the
            // mapping; a JSONException is only printed, and the object is returned as it stands.
            jobj.put("user_id", this.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        this.userId = jsonObject.getString("user_id");
    }
}
