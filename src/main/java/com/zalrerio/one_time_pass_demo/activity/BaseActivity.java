package com.zalrerio.one_time_pass_demo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.zalrerio.one_time_pass_demo.httpUitl.HttpUrl;

/**
 * Base of the app's screens: each registers with ActivityCollector while it is alive.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * Opens the password-reset page in the browser.
	 */
	public void link() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUrl.RESET_PASSWORD));
		startActivity(intent);
	}

	/**
	 * Clears the uid and the bound serial and password, then closes every screen and opens the
	 * login page.
	 */
	protected void clearBinding() {
		getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit().putString("uid", "").commit();
		getSharedPreferences("BoundData", Context.MODE_PRIVATE).edit().putString("serial", "")
				.putString("password", "").commit();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		ActivityCollector.finishAll();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The versionName, e.g. "1.2". */
	public static String getAppVersionNumber(Context context) {
		return getPackageInfo(context).versionName;
	}

	/** The versionCode, e.g. 15. */
	public static int getAppBuildNumber(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/** The app's label. */
	public static String getAppVersionName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
