/*
 * Reads the "phone" field of an unbind-request reply, the number UnbindActivity later sends with
 * the code; an absent or JSON-null field leaves it null, and toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindRequest implements IJson,Serializable {
    private String phone;

    public String getPhone() {
        return phone;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("phone")) {
            this.phone = jsonObject.getString("phone");
        }
    }
}
