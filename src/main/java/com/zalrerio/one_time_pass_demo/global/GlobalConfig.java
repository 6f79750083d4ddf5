/*
 * Process-wide singleton that keeps a list of CacheUser entries. It stores that list as a JSON
 * array string under "cacheUserList" in the preferences file named by
 * GlobalConstant.SERVICE_STRING. getInstance must run before save, load or clear, because it is
 * what assigns the preferences field, and it needs MainActivity.context to be set. load rebuilds
 * the list from storage, refreshRecentUser moves a user to the front, and save writes the whole
 * list back.
 */
package com.zalrerio.one_time_pass_demo.global;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalrerio.one_time_pass_demo.MainActivity;
import com.zalrerio.one_time_pass_demo.model.CacheUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
    private static GlobalConfig instance = null;
    private static SharedPreferences preferences;

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        // Reassigned on every call, not only the first, so preferences follows whatever
        // MainActivity.context holds at call time.
        preferences = MainActivity.context.getSharedPreferences(GlobalConstant.SERVICE_STRING, 0);

        return instance;
    }

    private ArrayList<CacheUser> cacheUserList;

    /**
     * Created lazily, so callers never get null from here.
     */
    public ArrayList<CacheUser> getCacheUserList() {
        if (cacheUserList == null) {
            cacheUserList = new ArrayList<CacheUser>();
        }

        return cacheUserList;
    }

    public void setCacheUserList(ArrayList<CacheUser> cacheUserList) {
        this.cacheUserList = cacheUserList;
    }

    /**
     * Expects cacheUserList to be non-null, set by getCacheUserList, setCacheUserList or load; the
     * loop needs a list to iterate.
     */
    public void save() {
        JSONArray jsonArray = new JSONArray();
        for (CacheUser user : cacheUserList) {
            jsonArray.put(user.toJsonObj());
        }

        System.out.println(jsonArray.toString());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("cacheUserList", jsonArray.toString());

        // commit writes synchronously before returning.
        editor.commit();
    }

    public void load() {
        Log.d(this.getClass().getSimpleName(), preferences.getString("cacheUserList", "[]"));

        JSONArray jsonArray = null;
        try {
            // The "[]" default turns a missing key into an empty list; bad JSON leaves jsonArray
            // null and the in-memory list untouched.
            jsonArray = new JSONArray(preferences.getString("cacheUserList", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            if (cacheUserList != null) {
                cacheUserList.clear();
            } else {
                cacheUserList = new ArrayList<CacheUser>();
            }

            // At most five entries load; with seven stored, only indices 0 to 4 are read. An entry
            // that fails to parse is skipped but still uses one of the five slots.
            for (int i = 0; i < jsonArray.length() && i < 5; i++) {
                try {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    CacheUser user = new CacheUser();
                    user.readFrom(jsonObj);

                    cacheUserList.add(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clear() {
        // Clears the whole preferences file, not only cacheUserList, and leaves the in-memory list
        // as it was.
        preferences.edit().clear().commit();
    }

    public void refreshRecentUser(CacheUser recentUser) {
        // The break right after remove stops the loop before it touches the changed list; only the
        // first matching id is removed. Example: [A, B, C] refreshed with B gives [B, A, C].
        for (CacheUser user : cacheUserList) {
            if (user.getUserId().equals(recentUser.getUserId())) {
                cacheUserList.remove(user);
                break;
            }
        }

        cacheUserList.add(0, recentUser);
    }
}
