/*
 * On opening, reads the bound serial and password from the "BoundData" preferences and asks the
 * server, in a background task, for an unbind code; the reply gives the phone the code went to.
 * The confirm button sends serial, password, that phone and the typed code in a second task. On
 * success, clearBinding wipes the stored binding, finishes every screen and opens the login page.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.UnbindRequest;
import com.zalrerio.one_time_pass_demo.model.UserService;

/**
 * Unbinds every account from this phone's serial: a code is sent to the bound account's phone
 * when the screen opens, and the code typed confirms the unbinding.
 */
public class UnbindActivity extends BaseActivity {
	private EditText txtVerify;
	private Button btnUnbind;
	private String serial;
	private String password;
	/**
	 * Null until UnbindRequestTask succeeds; a confirm pressed before then passes null for it.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unbind);
		txtVerify = (EditText) findViewById(R.id.txtVerify);
		btnUnbind = (Button) findViewById(R.id.btnUnbind);

		SharedPreferences boundData = getSharedPreferences("BoundData", Context.MODE_PRIVATE);
		// Missing keys read as "", so the code request still goes out, with empty values.
		serial = boundData.getString("serial", "");
		password = boundData.getString("password", "");
		new UnbindRequestTask().execute(serial);

		btnUnbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so only one confirm runs at a time; the confirm task's onPostExecute
				// enables it again whether the unbind worked or not.
				btnUnbind.setEnabled(false);
				// Order matters: it must match unbindConfirm's parameters, which doInBackground
				// reads by index.
				new UnbindConfirmTask().execute(serial, password, phone, txtVerify.getText().toString());
			}
		});
		findViewById(R.id.btnBack10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class UnbindRequestTask extends AsyncTask<String, Void, Result<UnbindRequest>> {
		@Override
		protected Result<UnbindRequest> doInBackground(String... params) {
			return UserService.unbindRequest(params[0]);
		}

		@Override
		protected void onPostExecute(Result<UnbindRequest> result) {
			// onPostExecute runs on the UI thread, so the phone field can be set and toasts shown
			// here.
			if (result.isSuccess()) {
				phone = result.getReturnObj().getPhone();
				Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_LONG).show();
			}
		}
	}

	class UnbindConfirmTask extends AsyncTask<String, Void, Result<Void>> {
		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.unbindConfirm(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			btnUnbind.setEnabled(true);
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "解绑成功！", Toast.LENGTH_SHORT).show();
				clearBinding();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
