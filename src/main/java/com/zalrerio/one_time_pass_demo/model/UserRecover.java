/*
 * Reads the "count" value of a password-recovery response into a String through readFrom, leaving
 * count null when the key is missing or null; toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import android.util.Log;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRecover implements IJson,Serializable {

    private String count;

    public String getCount() {
        Log.d("COUNTfromUserRecover",String.valueOf(count));
        return count;
    }

    public void setCount(String count) {
        this.count=count;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("count")){
            this.count = jsonObject.getString("count");
        }
    }
}
