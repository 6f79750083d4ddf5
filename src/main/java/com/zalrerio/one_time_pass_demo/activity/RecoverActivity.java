/*
 * Collects a serial and a recovery password, checks their lengths, and runs recovery through
 * UserService on a background task. The text watcher enables the submit button while either field
 * holds text, and focus listeners tint an indicator image under each field. On success the serial
 * and password are stored in the "BoundData" preferences and SerialActivity is opened, which reads
 * those same keys. On failure the server message is shown in a toast.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.UserRecover;
import com.zalrerio.one_time_pass_demo.model.UserService;

public class RecoverActivity extends BaseActivity implements TextWatcher {
	private EditText txtSerial;
	private EditText txtPassword;
	private TextView notifyNote1;
	private TextView notifyNote2;
	private Button btnLogin;
	private Button btnBack;
	private ImageView imageViewR2;
	private ImageView imageViewR3;
	/**
	 * Holds the recovered account returned on success.
	 */
	private UserRecover user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recover);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		txtSerial = (EditText) this.findViewById(R.id.txtSerial);
		txtPassword = (EditText) this.findViewById(R.id.txtPassword);
		btnBack = (Button) this.findViewById(R.id.btnBack);

		imageViewR2 = (ImageView) this.findViewById(R.id.imageViewR2);

		imageViewR3 = (ImageView) this.findViewById(R.id.imageViewR3);
		notifyNote1 = (TextView) this.findViewById(R.id.notifyNote);
		String notifyTxt1 = "\t\t\t"
				+ getResources().getString(R.string.notify_txt1);
		notifyNote1.setText(Html.fromHtml(notifyTxt1));
		// HideReturnsTransformationMethod shows the entered characters as plain text rather than
		// masked.
		txtSerial.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		txtPassword.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		btnLogin.setEnabled(false);// 一登陆就先设置登录按钮不可用，通过函数afterTextChanged()的判断再更改登录按钮的可用状态
		txtSerial.addTextChangedListener(this);
		txtPassword.addTextChangedListener(this);

		// Tapping the background layout hides the soft keyboard.
		findViewById(R.id.RecoverView).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				});

		// Each indicator turns cyan while its field has focus and gray otherwise.
		txtSerial.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageViewR2.setBackgroundResource(R.color.cyan);
				} else {
					imageViewR2.setBackgroundResource(R.color.gray_text);
				}
			}

		});
		txtPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageViewR3.setBackgroundResource(R.color.cyan);
				} else {
					imageViewR3.setBackgroundResource(R.color.gray_text);
				}
			}

		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) { // 点击按钮时触发
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Serial must be 12 to 17 characters and password 6 to 10, both inclusive; e.g. a
				// 12-character serial with a 5-character password passes the first check and fails
				// the second. Only when both pass is the button disabled and the task started, so
				// repeated taps cannot start a second request until onPostExecute re-enables it.
				if (txtSerial.getText().toString().length() < 12
						|| txtSerial.getText().toString().length() > 17) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"序列号位数不正确！", Toast.LENGTH_LONG);
					toast.show();
				} else if (txtPassword.getText().toString().length() < 6
						|| txtPassword.getText().toString().length() > 10) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"恢复密码位数不正确！", Toast.LENGTH_LONG);
					toast.show();
				} else {
					// 对恢复密码的处理
					btnLogin.setEnabled(false);
					new RecoverTask().execute(txtSerial.getText().toString(),
							txtPassword.getText().toString());
				}
			}
		});
		// Returns to LoginActivity explicitly and finishes this screen.
		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent1 = new Intent();
				intent1.setClass(RecoverActivity.this, LoginActivity.class);
				RecoverActivity.this.startActivity(intent1);
				RecoverActivity.this.finish();
			}
		});

	}

	/**
	 * serial and password are copied from params in doInBackground, so onPostExecute, which runs
	 * after it, can persist exactly the values that were sent.
	 */
	class RecoverTask extends AsyncTask<String, Void, Result<UserRecover>> {
		ProgressDialog progress = new ProgressDialog(RecoverActivity.this);
		String serial;
		String password;

		public RecoverTask() {

		}

		@Override
		protected Result<UserRecover> doInBackground(String... params) {
			serial = params[0];
			password = params[1];
			return UserService.recoverPassword(serial, password);
		}

		@Override
		protected void onPreExecute() {
			progress.setTitle("提示");
			progress.setMessage("恢复中，请稍候，会自动跳转");
			// Not cancelable, so the user stays on this screen until the response arrives.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected void onPostExecute(Result<UserRecover> result) {
			super.onPostExecute(result);
			// The button is re-enabled and the dialog dismissed before branching, so both outcomes
			// leave the form usable again.
			btnLogin.setEnabled(true);
			progress.dismiss();
			if (result.isSuccess()) {

				Log.d("serialF Recover", "serial recovered");
				// Stored under the keys SerialActivity reads to display the serial and recovery
				// password.
				Editor editor = getSharedPreferences("BoundData",
						Context.MODE_PRIVATE).edit();
				editor.putString("serial", serial);
				editor.putString("password", password);
				editor.commit();

				user = result.getReturnObj();
				user.getCount();
				// 恢复成功后跳到序列号界面
				Intent intent = new Intent();
				intent.setClass(RecoverActivity.this, SerialActivity.class);
				RecoverActivity.this.startActivity(intent);
				RecoverActivity.this.finish();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Called for edits in either field, since this activity watches both; it re-reads both fields
	 * rather than using s. The button stays disabled only when both are empty; e.g. a serial with
	 * no password enables it, and the length checks in the click handler then reject the input.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(txtSerial.getText().toString())
				&& TextUtils.isEmpty(txtPassword.getText().toString())) {
			btnLogin.setEnabled(false);// 当序列号输入框和密码输入框都没有输入时登录按钮不能用
		} else {
			btnLogin.setEnabled(true);
		}

	}

}
