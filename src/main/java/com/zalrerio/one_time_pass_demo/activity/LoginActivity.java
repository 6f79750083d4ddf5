/*
 * Entry screen for an unbound phone: it stores itself in the static context field, then wires
 * three buttons to open login, recovery or help, and the first two also close this screen so back
 * does not return to it.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalrerio.one_time_pass_demo.R;

/**
 * Start page of an unbound phone: account login, recovery, help.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * HttpUtils.putRequest and downFile build their HttpClient with this.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Stored again on each creation, so the field refers to the most recently created
		// LoginActivity.
		context = this;

		openOnClick(R.id.btnLogin2, LoginINActivity.class, true);
		openOnClick(R.id.btnRecoverPass1, RecoverActivity.class, true);
		openOnClick(R.id.btnHelp, HelpActivity.class, false);
	}

	/**
	 * leave decides whether this screen finishes after starting the other one; help passes false,
	 * so back from help returns here.
	 */
	private void openOnClick(int buttonId, final Class<?> screen, final boolean leave) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, screen);
				startActivity(intent);
				if (leave) {
					finish();
				}
			}
		});
	}
}
