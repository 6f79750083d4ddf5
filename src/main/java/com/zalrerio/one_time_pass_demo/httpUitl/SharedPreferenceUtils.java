/*
 * Reads and writes string values in one private preferences file, looked up again on every call
 * through MainActivity.context, which must be set before any method here runs. Writes use commit,
 * so they are saved when the call returns.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrerio.one_time_pass_demo.MainActivity;
import com.zalrerio.one_time_pass_demo.global.GlobalConstant;

/**
 * Stored user values, kept in the preferences named GlobalConstant.SERVICE_STRING of the
 * app's context.
 */
public class SharedPreferenceUtils {

	private static SharedPreferences preferences() {
		return MainActivity.context.getSharedPreferences(GlobalConstant.SERVICE_STRING, Context.MODE_PRIVATE);
	}

	public static boolean contain(String key) {
		return preferences().contains(key);
	}

	public static String getString(String key) {
		// Returns null when the key is absent.
		return preferences().getString(key, null);
	}

	public static void store(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static void remove(String key) {
		preferences().edit().remove(key).commit();
	}
}
