/*
 * Reads the "code" field of a reply; a missing or JSON-null field leaves code null, and toJsonObj
 * returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCode implements IJson,Serializable {
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        // isNull is true both for an absent key and for JSON null, so neither case reaches
        // getString and throws.
        if (!jsonObject.isNull("code")) {
            this.code = jsonObject.getString("code");
        }
    }
}
