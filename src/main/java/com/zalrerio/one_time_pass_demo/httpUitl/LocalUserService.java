/*
 * Keeps the signed-in user's id, name, token and password as string entries in
 * SharedPreferenceUtils under the fixed keys "user_id", "user_name", "token" and "user_password".
 * Each value has a static getter that returns null when its key is absent, plus a static store and
 * a static clear method, so every caller reads and writes the same entries.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

public class LocalUserService {

    public static String getUid(){
        // Checking contain first makes an absent key come back as null, whatever getString would
        // return for a missing key.
        if(SharedPreferenceUtils.contain("user_id")){
            return SharedPreferenceUtils.getString("user_id");
        }else{
            return null;
        }
    }

    public static void storeUid(String uid){
        SharedPreferenceUtils.store("user_id",uid);
    }

    public static void clearUid() {
        SharedPreferenceUtils.remove("user_id");
    }

    public static String getUname(){
        if(SharedPreferenceUtils.contain("user_name")){
            return SharedPreferenceUtils.getString("user_name");
        }else{
            return null;
        }
    }
    public static void storeUname(String uname){
        SharedPreferenceUtils.store("user_name",uname);
    }
    public static void clearUname(){ SharedPreferenceUtils.remove("user_name"); }

    public static String getToken(){
        if(SharedPreferenceUtils.contain("token")){
            return SharedPreferenceUtils.getString("token");
        }else{
            return null;
        }
    }
    public static void storeToken(String token){ SharedPreferenceUtils.store("token",token); }
    public static void clearToken(){ SharedPreferenceUtils.remove("token"); }

    /**
     * A null result means no password was stored, or clearUpassword has removed it since.
     */
    public static String getUpassword(){
        if(SharedPreferenceUtils.contain("user_password")){
            return SharedPreferenceUtils.getString("user_password");
        }else{
            return null;
        }
    }
    public static void storeUpassword(String pwd){
        SharedPreferenceUtils.store("user_password",pwd);
    }
    public static void clearUpassword(){ SharedPreferenceUtils.remove("user_password"); }

}
