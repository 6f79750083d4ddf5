/*
 * Wraps each server call as a static method that fills a String-to-String parameter map and hands
 * it to one of several HttpUtils post variants, together with an endpoint from HttpUrl and a
 * result class, then returns that variant's Result. The calls share no state. getAuthCode and
 * getAuthToken follow the OAuth authorization-code grant: the first asks for a code with
 * response_type "code", and the second exchanges that code for a token with grant_type
 * "authorization_code". bindUser is the only call that adds a header, an Authorization bearer
 * value.
 */
package com.zalrerio.one_time_pass_demo.model;

import android.content.Context;
import android.util.Log;

import com.zalrerio.one_time_pass_demo.httpUitl.HttpUrl;
import com.zalrerio.one_time_pass_demo.httpUitl.HttpUtils;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    public static Result<User> login(String name, String pwd,Context context){
        // Building ClientInfo reads the device identifier, which login sends twice: inside the
        // clientInfo JSON and on its own as "mobileNum".
        ClientInfo clientInfo = new ClientInfo(context);
        Map<String,String> params = new HashMap<>();
        params.put("username",name);
        params.put("password",pwd);
        params.put("clientInfo", clientInfo.toJsonString());
        params.put("mobileNum",clientInfo.getDeviceId());
        return HttpUtils.postJsonRetObj(User.class, HttpUrl.USER_LOGIN, params, "data");
    }

    public static Result<UserCorrect> correct(){
        // The request carries an empty parameter map; the reply, parsed as UserCorrect, carries
        // the server time from which the clock offset is computed.
        Map<String, String> params = new HashMap<>();
        return HttpUtils.postJsonRetObj(UserCorrect.class, HttpUrl.CORRECT_TIME,params,"data");
    }

    public static Result<VerifyCode> requestVerifyCode(String phoneNumber, String message, Context context){
        ClientInfo clientInfo = new ClientInfo(context);
        Map<String,String> params = new HashMap<>();
        // The device identifier goes out under the key "ip".
        params.put("ip",clientInfo.getDeviceId());
        params.put("phone",phoneNumber);
        params.put("message",message);
        return HttpUtils.postJsonRetObj(VerifyCode.class, HttpUrl.REQUEST_VERIFY_CODE, params, "data");
    }

    /**
     * With Void as the result type, no response object is parsed for the caller; only the Result
     * itself comes back.
     */
    public static Result<Void> valideCode(String phoneNumber, String verifyCode){
        Map<String,String> params = new HashMap<>();
        params.put("phone",phoneNumber);
        params.put("phonecode",verifyCode);
        return HttpUtils.postJsonWithoutRet(HttpUrl.VALIDATE_VERIFY_CODE, params);
    }

    public static Result<AuthCode> getAuthCode(String userName){
        Map<String,String> params = new HashMap<>();
        params.put("username",userName);
        params.put("client_id","YOUR_CLIENT_ID");
        params.put("response_type","code");
        params.put("state","xyz");
        return HttpUtils.postJsonRetObj_OAuth(AuthCode.class, HttpUrl.GET_AUTH_CODE,params);
    }

    /**
     * authCode is the code obtained through getAuthCode, and client_id must match the one sent
     * there, because the authorization-code grant ties a code to its client.
     */
    public static Result<AuthToken> getAuthToken(String authCode){
        Map<String,String> params = new HashMap<>();
        params.put("client_secret","YOUR_CLIENT_SECRET");
        params.put("client_id","YOUR_CLIENT_ID");
        params.put("grant_type","authorization_code");
        params.put("code",authCode);
        return HttpUtils.postJsonRetObj_OAuth(AuthToken.class, HttpUrl.GET_AUTH_TOKEN,params);
    }

    public static Result<UserBound> bindUser(String uid, String code, String phone, Context context, String accessToken){
        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("code",code);
        params.put("phone",phone);

        // Headers map each name to a list of values, so Authorization is a one-element list
        // holding "Bearer " followed by the token, e.g. "Bearer abc".
        Map<String,List<String>> headers = new HashMap<>();
        List<String> listValue = new ArrayList<>();
        listValue.add("Bearer "+accessToken);
        headers.put("Authorization",listValue);

        return HttpUtils.postJsonRetObj1(UserBound.class, HttpUrl.BOUND_HOST, params, headers,"data");
    }

    public static Result<UnbindRequest> unbindRequest(String serial){
        Map<String,String> params = new HashMap<>();
        params.put("serial",serial);
        return HttpUtils.postJsonRetObj2(UnbindRequest.class, HttpUrl.UNBIND_REQUEST, params, "data");
    }

    public static Result<Void> unbindConfirm(String serial, String password, String phone, String code){
        Map<String,String> params = new HashMap<>();
        params.put("serial",serial);
        params.put("password",password);
        params.put("phone",phone);
        params.put("code",code);
        return HttpUtils.postJsonWithoutRet(HttpUrl.UNBIND_CONFIRM, params);
    }


    //通过登录拿到手机号
    public static Result<UserGetPhone> LoginGETPhone(String uid, String username, Context context){
        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("uname",username);
        return HttpUtils.postJsonRetObj3(UserGetPhone.class, HttpUrl.GET_PHONE, params,"data");
    }

    public static Result<UserRecover> recoverPassword(String serial, String password){
        Map<String,String> params = new HashMap<>();
        params.put("serial",serial);
        params.put("password",password);
        // Only the key names are logged, e.g. [serial, password], so the password value stays out
        // of the log.
        Log.d("pramas",params.keySet().toString());
        return HttpUtils.postJsonRetObj2(UserRecover.class, HttpUrl.RECOVER_HOST, params, "data");
    }

    public static Result<UserWebSocket_PostReturnInfo>WebSocketQuery(String serial){
        Map<String,String> params = new HashMap<>();
        params.put("serial",serial);
        return HttpUtils.postJsonRetObj2(UserWebSocket_PostReturnInfo.class, HttpUrl.WEBSOCKET_QUERY, params, "data");
    }

    /**
     * The parameter names differ from the wire keys: source_code goes out as "rnd" and loginSource
     * as "source". This call uses the postJsonRetObj overload without the trailing "data"
     * argument.
     */
    public static Result<UserWebSocket_Result>WebSocketPOST(String serial,String source_code,String allow,String totp_code,String loginSource){
        Map<String,String> params = new HashMap<>();
        params.put("serial",serial);
        params.put("rnd",source_code);
        params.put("allow",allow);
        params.put("totp_code",totp_code);
        params.put("source",loginSource);
        return HttpUtils.postJsonRetObj(UserWebSocket_Result.class, HttpUrl.WEBSOCKET_POST, params);
    }



}
