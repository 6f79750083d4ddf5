/*
 * Reads "status" and "message" from a reply; an absent or JSON-null status stays 0 and message
 * stays null, and toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWebSocket_Result implements IJson,Serializable {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("status")) {
            // getInt throws JSONException when the value cannot be read as an int, for example
            // "ok".
            this.status = jsonObject.getInt("status");
        }
        if (!jsonObject.isNull("message")) {
            this.message = jsonObject.getString("message");
        }
    }
}
