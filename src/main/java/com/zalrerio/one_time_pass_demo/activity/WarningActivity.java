/*
 * Confirms a switch of account: confirm calls clearBinding, which empties the stored uid, serial
 * and password, opens the login page and finishes every open screen; back just closes this one.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalrerio.one_time_pass_demo.R;

/**
 * Switching account: confirm clears this phone's binding and goes to the login page.
 */
public class WarningActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_warning);
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No finish is needed here, as finishAll in clearBinding closes this screen too.
				clearBinding();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
