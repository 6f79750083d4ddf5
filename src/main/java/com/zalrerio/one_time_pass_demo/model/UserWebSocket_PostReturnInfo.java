/*
 * Holds the reply to WebSocketQuery. readFrom copies source, location, source_code and allow as
 * strings and time as a long, each only when its key is present and not null, so a missing key
 * leaves its String field null and time at 0. Every getter writes its value to the debug log
 * before returning it, and String.valueOf makes a null field log as "null" instead of failing.
 * toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import android.util.Log;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWebSocket_PostReturnInfo implements IJson,Serializable {
    private String source;
    private String location;
    private String source_code;
    private String allow;
    private long time;

    public String getSource() {
        Log.d("sourcefromPostReturn",String.valueOf(source));
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLocation() {
        Log.d("locationfromPostReturn",String.valueOf(location));
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSource_Code() {
        Log.d("source_codefromPostReturn",String.valueOf(source_code));
        return source_code;
    }

    public void setSource_Code(String source_code) {
        this.source_code = source_code;
    }

    public String getAllow() {
        Log.d("allowfromPostReturn",String.valueOf(allow));
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public long getTime() {
        Log.d("TIMEfromPostReturn",String.valueOf(time));
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("source")) {
            this.source = jsonObject.getString("source");
        }
        if (!jsonObject.isNull("location")) {
            this.location = jsonObject.getString("location");
        }
        if (!jsonObject.isNull("source_code")) {
            this.source_code = jsonObject.getString("source_code");
        }
        if (!jsonObject.isNull("allow")) {
            this.allow = jsonObject.getString("allow");
        }
        // getLong accepts a JSON number or a numeric string; any other value throws a
        // JSONException out of readFrom, after the earlier fields have already been set.
        if (!jsonObject.isNull("time")) {
            this.time = jsonObject.getLong("time");
        }
    }
}
