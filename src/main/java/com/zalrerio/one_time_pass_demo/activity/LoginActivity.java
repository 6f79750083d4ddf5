package com.zalrerio.one_time_pass_demo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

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
		context = this;

		((Button) findViewById(R.id.btnLogin2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, LoginINActivity.class);
				startActivity(intent);
				finish();
			}
		});
		((Button) findViewById(R.id.btnRecoverPass1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RecoverActivity.class);
				startActivity(intent);
				finish();
			}
		});
		((Button) findViewById(R.id.btnHelp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
	}
}
