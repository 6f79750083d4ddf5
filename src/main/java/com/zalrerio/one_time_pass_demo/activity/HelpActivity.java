/*
 * Lists the help topics: each of four buttons opens HelpContentActivity with a "choose" extra from
 * 1 to 4, taken from its place in the topics array, and the back button closes this screen.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalrerio.one_time_pass_demo.R;

/**
 * Help topics; each opens HelpContentActivity with its "choose" number.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);

		int[] topics = { R.id.btnH1, R.id.btnH2, R.id.btnH3, R.id.btnH5 };
		for (int i = 0; i < topics.length; i++) {
			// Position in the array, not the button id, sets the number: btnH5 is fourth, so it
			// sends 4.
			final int choose = i + 1;
			findViewById(topics[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(HelpActivity.this, HelpContentActivity.class);
					intent.putExtra("choose", choose);
					startActivity(intent);
				}
			});
		}
		findViewById(R.id.btnBack5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
