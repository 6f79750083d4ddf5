package com.zalrerio.one_time_pass_demo.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

    private String osType="Android";// 客户端操作系统的类型
    private String osVersion=Build.VERSION.RELEASE;// 客户端操作系统的版本号
    private String deviceModel=Build.MODEL;// 客户端设备型号
    private String deviceId;// Device IMEI


    public ClientInfo(Context context){
        TelephonyManager tm= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            this.deviceId=tm.getDeviceId();
        } catch (SecurityException e) {
            // Android 10 and later refuse the IMEI to ordinary apps, and so does an older one
            // without the phone-state permission; the requests then go without it.
            e.printStackTrace();
        }
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String toJsonString()
    {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("osType", this.osType);
            jobj.put("osVersion", this.osVersion);
            jobj.put("deviceModel", this.deviceModel);
            jobj.put("deviceId", this.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj.toString();
    }


}
