/*
 * Reads the "serial" and "password" of a binding reply; a field that is absent or JSON null stays
 * null, with no exception, and toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBound implements IJson,Serializable {
    private String serial;
    private String password;

    public String getSerial() {
        return serial;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        // Each field is checked on its own, so a reply with only a serial still yields that
        // serial.
        if (!jsonObject.isNull("serial")) {
            this.serial = jsonObject.getString("serial");
        }
        if (!jsonObject.isNull("password")) {
            this.password = jsonObject.getString("password");
        }
    }
}
