/*
 * Shows an information screen without a title bar. The version and build numbers go into one text
 * view and the version name into another, all read through BaseActivity helpers. A fixed phone
 * number is shown with every link type enabled, and the back button closes the screen.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrerio.one_time_pass_demo.R;

public class InfoActivity extends BaseActivity {
	private String version;
	private TextView txtNotify2;
	private TextView txtNotify4;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);
		// 获取相应控件
		this.txtNotify2 = (TextView) findViewById(R.id.txtNotify2);
		this.txtNotify4 = (TextView) findViewById(R.id.txtNotify4);
		this.btnBack = (Button) findViewById(R.id.btnBack);

		version = getAppVersionNumber(this) + " 版" + " Build : "
				+ getAppBuildNumber(this);
		txtNotify2.setText(version);
		txtNotify4.setText(getAppVersionName(InfoActivity.this));
		TextView textClickable = (TextView) findViewById(R.id.txtPhone);
		// The mask takes effect on the next setText, so it is set first to make the number
		// linkified as it is shown.
		textClickable.setAutoLinkMask(Linkify.ALL);
		textClickable.setText("010-55501234" + "\n");
		// 返回按钮事件
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoActivity.this.finish();

			}
		});

	}
}
