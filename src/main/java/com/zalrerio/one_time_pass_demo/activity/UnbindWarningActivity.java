/*
 * Shows the unbind warning text; confirm opens UnbindActivity and closes this screen, so back from
 * there skips the warning. There is no back button here; the system back key closes it.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrerio.one_time_pass_demo.R;

/**
 * Warns before unbinding all accounts; confirm goes on to UnbindActivity.
 */
public class UnbindWarningActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unbind_warning);
		((TextView) findViewById(R.id.txtWarning)).setText(R.string.unbind_warning_txt);
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnbindWarningActivity.this, UnbindActivity.class);
				startActivity(intent);
				// Finishing here keeps the warning off the back stack while the unbinding runs.
				finish();
			}
		});
	}
}
