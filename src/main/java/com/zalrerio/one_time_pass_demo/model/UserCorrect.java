/*
 * Holds the server's answer to a time-correction request. readFrom copies "status", "time" and
 * "message" from the JSON, skipping keys that are null or absent. getData then turns the stored
 * server timestamp into an offset from the device clock, and toJsonObj returns null.
 */
package com.zalrerio.one_time_pass_demo.model;

import android.util.Log;

import com.zalrerio.one_time_pass_demo.httpUitl.IJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCorrect implements IJson,Serializable {
    private int status;
    private String data;
    private String message;

    public int getStatus() {
        Log.d("status", String.valueOf(status));
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * The offset in seconds is server time minus device time: "1000" from the server with the
     * device at 990 s gives "10". It throws NumberFormatException when no "time" was read or the
     * value is not an integer.
     */
    public String getData() {
        Log.d("timedata",data);
        //服务器时间戳-客户端时间（秒）
        long nowLongTime = System.currentTimeMillis()/1000;
        return String.valueOf(Long.parseLong(data)-nowLongTime);
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public JSONObject toJsonObj() {
        return null;
    }

    @Override
    public void readFrom(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("status")){
            this.status= jsonObject.getInt("status");
        }
        if(!jsonObject.isNull("time")){
            this.data = jsonObject.getString("time");
        }
        if(!jsonObject.isNull("message")){
            this.message= jsonObject.getString("message");
        }
    }

}
