/*
 * Two-way JSON mapping that HttpUtils's readers fill via no-arg construction and readFrom.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础的实现了转JSONObj接口
 */
public interface IJson {

    public JSONObject toJsonObj();

    /*
     * 读取json
     */
    public void readFrom(JSONObject obj) throws JSONException;
}
