/*
 * Holds the "access_token" value of a reply, left null when the field is absent or JSON null;
 * toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken implements IJson,Serializable {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        // Checked with isNull first, so a missing token does not make getString throw.
        if (!jsonObject.isNull("access_token")) {
            this.accessToken = jsonObject.getString("access_token");
        }
    }
}
