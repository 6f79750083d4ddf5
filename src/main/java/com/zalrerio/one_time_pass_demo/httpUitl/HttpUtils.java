/*
 * Wraps HttpClient calls into JSONObject replies and then into Result objects for callers. The
 * low-level senders (postRequest, postRequest1, postRequest2, putRequest) do the network call.
 * They turn any non-200 status or any exception into a JSON object with "status" 4 and a fixed
 * network-error message, so the readers above them see a single shape. The readers look at
 * "status", "message", "token", "total" or a named field, and fill IJson instances by reflection:
 * a no-arg constructor, then readFrom. HttpClient is built from the static context on MainActivity
 * or LoginActivity, so that context must be set before these calls run.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

import android.util.Log;

import com.zalrerio.one_time_pass_demo.MainActivity;
import com.zalrerio.one_time_pass_demo.activity.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * JSON key of the reply code. Most readers treat value 1 as success, and the senders here
     * write 4 on failure.
     */
    public static final String CODE = "status";
    public static final String MESSAGE = "message";
    public static final String ERROR_DESCRIPTION = "error_description";
    public final static String TAG = HttpUtils.class.getSimpleName();
    public static int i=0;
    /**
     * Key the postList readers look for in a reply; when present, its value is handed to
     * LocalUserService.storeToken before anything else is read.
     */
    public static final String TOKEN = "token";

    /*
     * post请求
     */
    public static JSONObject postRequest(String url, Map<String, String> params) {
        // Starts empty. A 200 reply replaces it with the parsed body, and every failure path
        // writes the status-4 fields into it instead.
        JSONObject result = new JSONObject();
        // Without a context, no HttpClient is built and no request is sent; the caller gets the
        // same status-4 object that a network failure gives.
        if (MainActivity.context==null) {
            try {
                result.put(CODE, 4);
                result.put(MESSAGE, "网络出现异常");
                result.put(ERROR_DESCRIPTION, "网络出现异常");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            HttpClient httpClient = new HttpClient(MainActivity.context);
            try {
                HttpResponse response = httpClient.post(url).params(params).execute();
                StringBuilder sb = new StringBuilder();
                // The body is read into sb before the status is checked, so it is consumed even
                // for error replies, where it is then discarded.
                response.read(sb);
                Log.d("response.getStatusCode()", String.valueOf(response.getStatusCode()));
                Log.d("aabb", sb.toString());
                // Only 200 counts. Any other code, 201 and 204 included, becomes status 4 here,
                // unlike putRequest.
                if (response.getStatusCode() != 200) {
                    result.put(CODE, 4);
                    Log.d("response.getStatusCode()", String.valueOf(response.getStatusCode()));
                    result.put(MESSAGE, "网络出现异常");
                    result.put(ERROR_DESCRIPTION, "网络出现异常");
                } else {
                    Log.d("response", sb.toString());
                    // The whole body must be one JSON object. An array, empty or non-JSON body
                    // throws JSONException, which the catch below maps to status 4.
                    result = new JSONObject(sb.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every exception, whether I/O, JSON or from the client, collapses into the same
                // status-4 object. A failure while writing those fields is ignored, and whatever
                // was already written is returned.
                try {
                    result.put(CODE, 4);
                    result.put(MESSAGE, "网络出现异常");
                    result.put(ERROR_DESCRIPTION, "网络出现异常");
                } catch (JSONException e1) {

                }
            }
        }
        return result;
    }
    /**
     * Same flow as postRequest, but it also sends the given headers and has no check for a null
     * MainActivity.context before building the client.
     */
    public static JSONObject postRequest1(String url, Map<String, String> params,Map<String, List<String>> headers) {
        JSONObject result = new JSONObject();
        HttpClient httpClient = new HttpClient(MainActivity.context);
        try {
            HttpResponse response = httpClient.post(url).params(params).headers(headers).execute();
            StringBuilder sb = new StringBuilder();
            response.read(sb);
            Log.d("response.getStatusCode()", String.valueOf(response.getStatusCode()));
            if (response.getStatusCode() != 200) {
                result.put(CODE, 4);
                Log.d("response.getStatusCode()", String.valueOf(response.getStatusCode()));
                result.put(MESSAGE, "网络出现异常");
                result.put(ERROR_DESCRIPTION, "网络出现异常");
            } else {
                result = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put(CODE, 4);
                result.put(MESSAGE, "网络出现异常");
                result.put(ERROR_DESCRIPTION, "网络出现异常");
            } catch (JSONException e1) {

            }
        }
        return result;
    }
    /**
     * Identical to postRequest1 except that it also logs response.toString(); it sends headers and
     * skips the context null check.
     */
    public static JSONObject postRequest2(String url, Map<String, String> params,Map<String, List<String>> headers) {
        JSONObject result = new JSONObject();
        HttpClient httpClient = new HttpClient(MainActivity.context);
        try {
            HttpResponse response = httpClient.post(url).params(params).headers(headers).execute();
            StringBuilder sb = new StringBuilder();
            response.read(sb);
            Log.d("response.getStatusCode()", String.valueOf(response.getStatusCode()));
            Log.d("response_post2",response.toString());
            if (response.getStatusCode() != 200) {
                result.put(CODE, 4);
                Log.d("response.getStatusCode()", String.valueOf(response.getStatusCode()));
                result.put(MESSAGE, "网络出现异常");
                result.put(ERROR_DESCRIPTION, "网络出现异常");
            } else {
                result = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put(CODE, 4);
                result.put(MESSAGE, "网络出现异常");
                result.put(ERROR_DESCRIPTION, "网络出现异常");
            } catch (JSONException e1) {

            }
        }
        return result;
    }
    /**
     * PUT variant built on LoginActivity.context rather than MainActivity.context. It is the only
     * sender that maps a 201 reply to success.
     */
    public static JSONObject putRequest(String url, Map<String, String> params,Map<String, List<String>> headers) {
        JSONObject result = new JSONObject();
        HttpClient httpClient = new HttpClient(LoginActivity.context);
        try {
            HttpResponse response = httpClient.put(url).params(params).headers(headers).execute();
            StringBuilder sb = new StringBuilder();
            response.read(sb);
            if (response.getStatusCode() != 200) {
                // A 201 reply yields {"status":1} with its body ignored, so putJsonWithoutRet
                // reports success for it. Any other non-200 code, for example 404, yields status
                // 4.
                if(response.getStatusCode()==201){
                    result.put(CODE, 1);
                }else {
                    result.put(CODE, 4);
                    result.put(MESSAGE, "网络出现异常");
                    result.put(ERROR_DESCRIPTION, "网络出现异常");
                }
            } else {
                result = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put(CODE, 4);
                result.put(MESSAGE, "网络出现异常");
                result.put(ERROR_DESCRIPTION, "网络出现异常");
            } catch (JSONException e1) {

            }
        }
        return result;
    }
    /*
     * 下载文件
     */
    public static File downFile(String url, Map<String, String> params){
        // The payload is written under "/safecampus/", named from params' "filename" plus ".json".
        // A missing key makes the name "null.json". The saved file is returned, and null on any
        // failure.
        File file = null;
        JSONObject result = new JSONObject();
        HttpClient httpClient = new HttpClient(LoginActivity.context);
        try {
            HttpResponse response = httpClient.post(url).params(params).execute();
            Log.i(TAG,response.toString());
            // Any non-200 reply leaves file null, so callers only get a File after a 200 whose
            // payload was written.
            if(response.getStatusCode() != 200)
            {
                result.put("success", false);
                if (response.getStatusCode() == 500) {
                    result.put(MESSAGE, "");
                }else {
                    result.put(MESSAGE, "");
                }
            }
            else
            {
                // 处理返回的是文件流的情况(保存文件)
               InputStream is = response.getPayload();
                // The payload stream is passed straight to the writer, so the file holds the raw
                // response bytes and is not parsed as JSON here.
                FileUtils mFileUtils = new FileUtils();
                // 将文件存入内存卡
                file = mFileUtils.write2SDFromInput("/safecampus/" , params.get("filename")+".json", is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put("success", false);
                result.put(MESSAGE, "网络出现异常");
            } catch (JSONException e1) {

            }
        }
        return file;
    }

    /*
     * 通过post获取不返回参数的bresult值
     */
    public static Result<Void> postJsonWithoutRet(String uri, Map<String, String> params,final String attr) {
        // Status 1 sets success; any other status sets failure and copies "message" when present.
        // When "status" is absent, success is not set here at all.
        Result<Void> bResult = new Result<Void>();
        JSONObject jsonObject = postRequest(uri,params);
        try {
            if (!jsonObject.isNull(CODE)) {
                // A status that cannot be read as an int throws JSONException, which the catch
                // turns into failure.
                if (jsonObject.getInt(CODE) == 1) {
                    bResult.setSuccess(true);
                } else {
                    bResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                        bResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
            // A null attr skips this step. Otherwise the raw value of that key, of whatever JSON
            // type, is stored, even when the status said failure.
            if(attr != null && !jsonObject.isNull(attr)){
            	bResult.setAttr(jsonObject.get(attr));
            }
        } catch (JSONException e) {
            bResult.setSuccess(false);
        }
        return bResult;
    }
    /**
     * Convenience form that reads no extra attribute.
     */
    public static Result<Void> postJsonWithoutRet(String uri, Map<String, String> params) {
       return postJsonWithoutRet(uri, params, null);
    }
    /**
     * Same status handling as postJsonWithoutRet, but over putRequest, so a 201 reply counts as
     * success and a 200 body is judged by its own "status".
     */
    public static Result<Void> putJsonWithoutRet(String uri, Map<String, String> params,Map<String, List<String>> headers) {
        Result<Void> bResult = new Result<Void>();
        JSONObject jsonObject = putRequest(uri,params,headers);
        try {
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    bResult.setSuccess(true);
                } else {
                    bResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                        bResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
        } catch (JSONException e) {
            bResult.setSuccess(false);
        }
        return bResult;
    }

    /*
     * 返回列表的方法
     */
    public static <T extends IJson> Result<List<T>> postList(Class<T> classt,String uri, Map<String, String> params, String field){
        // Order matters. The token is stored first, success is set from "status", "total" is
        // copied, and then the list field is parsed. A failure in any later step leaves the
        // earlier effects in place.
        Result<List<T>> lResult = new Result<List<T>>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
            if (!jsonObject.isNull(TOKEN)) {
                LocalUserService.storeToken(jsonObject.getString(TOKEN));
            }
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    lResult.setSuccess(true);
                } else {
                    if (!jsonObject.isNull(MESSAGE))
                        lResult.setMsg(jsonObject.getString(MESSAGE));
                    lResult.setSuccess(false);
                }
            }
            //读取元素总数
            if (!jsonObject.isNull("total")) {
            	lResult.setTotal(jsonObject.getInt("total"));
            }
            // getJSONArray throws when the field is missing or is not an array. The status-4
            // object from postRequest has no such field, so network failures end in the
            // JSONException catch with success false.
            JSONArray array = jsonObject.getJSONArray(field);
            List<T> tList = new ArrayList<T>(array.length());
            // 遍历
            for (int i = 0; i < array.length(); i++) {
                // Each element needs a fresh T, so T must have an accessible no-arg constructor.
                // Otherwise the reflection exceptions are only printed, and success stays as
                // "status" set it, with no list.
                T t = classt.newInstance();
                t.readFrom(array.getJSONObject(i));
                tList.add(t);
            }
            // Reaching here means the array parsed fully, and success is then set true whatever
            // "status" said earlier.
            lResult.setSuccess(true);
            lResult.setReturnObj(tList);
            return lResult;
        } catch (JSONException e) {
            lResult.setSuccess(false);
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return lResult;
    }

    /**
     * 获取列表，将同一个列表中不同类型的返回结果分别取出，合并到一个结果中返回的方法
     * */
    public static <T extends IJson> Result<HashMap<String, List<T>>> postList(Class<T> classt,String uri,Map<String, String> params,List<String> fields){
        // Same steps as the single-field postList, but it builds one list per field name and
        // stores each under that name.
        Result<HashMap<String, List<T>>> lResult = new Result<HashMap<String, List<T>>>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
        	if (!jsonObject.isNull(TOKEN)) {
                LocalUserService.storeToken(jsonObject.getString(TOKEN));
            }
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    lResult.setSuccess(true);
                } else {
                    if (!jsonObject.isNull(MESSAGE))
                        lResult.setMsg(jsonObject.getString(MESSAGE));
                    lResult.setSuccess(false);
                }
            }
            // 读取元素总数
            if (!jsonObject.isNull("total")) {
            	lResult.setTotal(jsonObject.getInt("total"));
            }
            HashMap<String, List<T>> tLists = new HashMap<String, List<T>>();
            for (String field : fields) {
                // One missing or non-array field aborts the whole call. No partial map is
                // returned, and success is set false.
                JSONArray array = jsonObject.getJSONArray(field);
                List<T> tList = new ArrayList<T>(array.length());
                // 遍历
                for (int i = 0; i < array.length(); i++) {
                    T t = classt.newInstance();
                    t.readFrom(array.getJSONObject(i));
                    tList.add(t);
                }
                tLists.put(field, tList);
            }

            lResult.setSuccess(true);
            lResult.setReturnObj(tLists);
            return lResult;
        } catch (JSONException e) {
            lResult.setSuccess(false);
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return lResult;
    }

    /*
     * 通过post方法对应后返回BResult
     */
    public static <T extends IJson>  Result<T>  postJsonRetObj(Class<T> classt, String uri, Map<String, String> params) {
    	Result<T> tResult = new Result<T>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
            if (!jsonObject.isNull(CODE)) {
                // Status 1, 2 and 401 all count as success here; any other value, such as the 4
                // from a failed request, is a failure.
                if (jsonObject.getInt(CODE) == 1||jsonObject.getInt(CODE) == 2||jsonObject.getInt(CODE) == 401) {
                    tResult.setSuccess(true);
                } else {
                    tResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                        tResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
            // T is read from the whole top-level object, even on failure. For a status-4 reply,
            // readFrom sees only status, message and error_description.
            T t = classt.newInstance();
            t.readFrom(jsonObject);
            tResult.setReturnObj(t);
        } catch (JSONException e) {
        	tResult.setSuccess(false);
        	tResult.setMsg("json数据出错啦");
        } catch (InstantiationException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        }
        return tResult;
    }
    public static <T extends IJson>  Result<T>  postJsonRetObj(Class<T> classt, String uri, Map<String, String> params,String attr) {
    	Result<T> tResult = new Result<T>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    tResult.setSuccess(true);
                } else {
                	tResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                    	tResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
            
            // Only a JSON object under attr is mapped. An array, string or number there leaves the
            // return object unset and success as "status" decided.
            if(!jsonObject.isNull(attr)){
            	//验证是否为json对象
            	if(jsonObject.get(attr) instanceof JSONObject){
            		JSONObject obj = (JSONObject) jsonObject.get(attr);
                    T t = classt.newInstance();
                    t.readFrom(obj);
                    tResult.setReturnObj(t);
                    // A mapped attr object forces success true, even when "status" was missing or
                    // not 1.
                    tResult.setSuccess(true);
            	}
            }
        } catch (JSONException e) {
        	tResult.setSuccess(false);
        	tResult.setMsg("json数据出错");
        } catch (InstantiationException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        }
        return tResult;
    }   
    /**
     * Same logic as the attr form of postJsonRetObj, but it sends headers through postRequest1 and
     * logs the mapped object.
     */
    public static <T extends IJson>  Result<T>  postJsonRetObj1(Class<T> classt, String uri, Map<String, String> params,Map<String, List<String>> headers,String attr) {
        Result<T> tResult = new Result<T>();
        JSONObject jsonObject = postRequest1(uri, params,headers);
        try {
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    tResult.setSuccess(true);
                } else {
                    tResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                        tResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }

            if(!jsonObject.isNull(attr)){
                //验证是否为json对象
                if(jsonObject.get(attr) instanceof JSONObject){
                    JSONObject obj = (JSONObject) jsonObject.get(attr);
                    Log.d("bind_return_data",obj.toString());
                    T t = classt.newInstance();
                    t.readFrom(obj);
                    tResult.setReturnObj(t);
                    tResult.setSuccess(true);
                }
            }
        } catch (JSONException e) {
            tResult.setSuccess(false);
            tResult.setMsg("json数据出错");
        } catch (InstantiationException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
            tResult.setMsg("创建返回值对象出错啦");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
            tResult.setMsg("创建返回值对象出错啦");
        }
        return tResult;
    }
    public static <T extends IJson>  Result<T>  postJsonRetObj3(Class<T> classt, String uri, Map<String, String> params,String attr) {
        Result<T> tResult = new Result<T>();
        // params.toString() runs before the request, so null params throws NullPointerException,
        // which none of the catches below handle.
        Log.d("post_jsonData",params.toString());
        JSONObject jsonObject = postRequest(uri, params);
        try {
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    tResult.setSuccess(true);
                } else {
                    tResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                        tResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
            if(!jsonObject.isNull(attr)){
                Log.d("json_message",jsonObject.toString());
            	//验证是否为json对象
            	if(jsonObject.get(attr) instanceof JSONObject){
            		JSONObject obj = (JSONObject) jsonObject.get(attr);
                    T t = classt.newInstance();
                    t.readFrom(obj);
                    tResult.setReturnObj(t);
                    tResult.setSuccess(true);
            	}
            }
        } catch (JSONException e) {
        	tResult.setSuccess(false);
        	tResult.setMsg("json数据出错");
        } catch (InstantiationException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        }
        return tResult;
    }   
    /**
     * Reads only "status" and "message", copying the message in both branches. No T is created, so
     * the return object is never set.
     */
    public static <T extends IJson>  Result<T>  postJsonRetObj4(Class<T> classt, String uri, Map<String, String> params) {
    	Result<T> tResult = new Result<T>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    tResult.setSuccess(true);
                    if (!jsonObject.isNull(MESSAGE))
                    	tResult.setMsg(jsonObject.getString(MESSAGE));
                } else {
                	tResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                    	tResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
        } catch (JSONException e) {
        	tResult.setSuccess(false);
        	tResult.setMsg("json数据出错");
        }
        return tResult;
    }
    public static <T extends IJson>  Result<T>  postJsonRetObj2(Class<T> classt, String uri, Map<String, String> params,String attr) {
        Result<T> tResult = new Result<T>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
            if (!jsonObject.isNull(CODE)) {
                if (jsonObject.getInt(CODE) == 1) {
                    tResult.setSuccess(true);
                } else {
                    tResult.setSuccess(false);
                    if (!jsonObject.isNull(MESSAGE))
                        tResult.setMsg(jsonObject.getString(MESSAGE));
                }
            }
            // Unlike the other attr readers, a mapped object does not change success here, so
            // success follows "status" alone.
            if(!jsonObject.isNull(attr)){
            	//验证是否为json对象
            	if(jsonObject.get(attr) instanceof JSONObject){
            		JSONObject obj = (JSONObject) jsonObject.get(attr);
                    T t = classt.newInstance();
                    t.readFrom(obj);
                    tResult.setReturnObj(t);
            	}
            }
        } catch (JSONException e) {
        	tResult.setSuccess(false);
        	tResult.setMsg("json数据出错啦");
        } catch (InstantiationException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        }
        return tResult;
    }  
    /*
     * 通过post方法对应后返回BResult,对应oauth2的url
     */
    public static <T extends IJson>  Result<T>  postJsonRetObj_OAuth(Class<T> classt, String uri, Map<String, String> params) {
    	Result<T> tResult = new Result<T>();
        JSONObject jsonObject = postRequest(uri, params);
        try {
            // Success depends only on whether error_description is absent, not on "status". The
            // status-4 failure objects from postRequest carry error_description, so network
            // failures are reported with that message.
            if (!jsonObject.isNull(ERROR_DESCRIPTION)) {
            	tResult.setSuccess(false);
            	tResult.setMsg(jsonObject.getString(ERROR_DESCRIPTION));
            }else{
            	tResult.setSuccess(true);
            }
            // T is always read from the full reply, so error fields and token fields alike reach
            // readFrom.
            T t = classt.newInstance();
            t.readFrom(jsonObject);
            tResult.setReturnObj(t);
        } catch (JSONException e) {
        	tResult.setSuccess(false);
        	tResult.setMsg("json数据出错啦");
        } catch (InstantiationException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tResult.setSuccess(false);
        	tResult.setMsg("创建返回值对象出错啦");
        }
        return tResult;
    }
    
    /*
     * 通过HttpURLConnection获取跳转后的链接地址
     */
    public static Result<String> getRedirectUrl(String uri){
    	Result<String> result = new Result<String>();
    	URL url;
    	HttpURLConnection conn;
    	try {
    		url = new URL(uri);
			// Opening the connection does not send anything; the request goes out at
			// getResponseCode below.
			conn =(HttpURLConnection) url.openConnection(); 
			// Forces the request so that the connection follows redirects. getURL then reports the
			// final address, subject to HttpURLConnection's redirect rules, which do not follow a
			// switch between http and https.
			conn.getResponseCode();  
			// Decoding turns percent escapes into characters and "+" into spaces, so the returned
			// string is not a valid URL to reuse as is.
			String redirectUrl=URLDecoder.decode(conn.getURL().toString(),"utf-8");  
			conn.disconnect();
			result.setSuccess(true);
			result.setReturnObj(redirectUrl);
		} catch (IOException e) {
			result.setSuccess(false);
			result.setMsg("链接错误");
		}
    	return result;
    }
    
    
    
    
    /*
     * 
     * parseParams将url参数字符串解析为map的params
     */
    public static Map<String,String> parseParams(String strUrlParam) { 
    	 		// Example: "a=1&b&=x&c=1=2&d=" gives {a=1, b="", ""=x, c=1, d=""}. Text after a
    	 		// second "=" is dropped, a repeated key keeps its last value, empty segments such
    	 		// as those from "&&" and a lone "=" are skipped, and nothing is URL-decoded. A null argument
    	 		// throws.
    	 		Map<String,String> mapRequest = new HashMap<String,String>(); 
    	 		String[] arrSplit=null;         
    	 		// split takes a regex, and "[&]" matches a literal ampersand. Trailing empty
    	 		// pieces are dropped, so "a=1&" yields one segment.
    	 		arrSplit=strUrlParam.split("[&]"); 
    	 		for(String strSplit:arrSplit){
    	 			 String[] arrSplitEqual=null; 
    	 			 // Trailing empties are dropped here too. "d=" gives ["d"], "=x" gives ["",
    	 			 // "x"], and "=" alone gives an empty array.
    	 			 arrSplitEqual= strSplit.split("[=]"); 
    	 			 //解析出键值        
    	 			 if (arrSplitEqual.length>1) {     
    	 				 //正确解析 
    	 				 mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]); 
    	 				 } 
    	 			 else
    	 			  {
    	 					 // Covers a bare key such as "b" or "d=". The length check skips a
    	 					 // lone "=", and the isEmpty check skips the "" produced by "&&".
    	 					 if(arrSplitEqual.length>0 && !arrSplitEqual[0].isEmpty()) {   
    	 	                       //只有参数没有值，值记为空串
    	 						mapRequest.put(arrSplitEqual[0], "");
    	 						} 
    	 				  } 
    	 			 }
				return mapRequest; 
				} 

}
