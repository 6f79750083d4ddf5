/*
 * Binds the phone number saved at login by SMS verification code. On creation it reads the phone
 * from the "LoginPhoneData" preferences, requests a code for it at once, and shows a masked copy.
 * The bind button starts a chain of background tasks, each launched from the previous one's
 * onPostExecute: an auth code for the phone, then an access token, then the bind call. The bind
 * call saves the returned serial and password to "BoundData" and opens SerialActivity. A Timer
 * signals a main-thread Handler once a second to run a resend countdown on the get-code button.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.AuthCode;
import com.zalrerio.one_time_pass_demo.model.AuthToken;
import com.zalrerio.one_time_pass_demo.model.UserBound;
import com.zalrerio.one_time_pass_demo.model.UserService;
import com.zalrerio.one_time_pass_demo.model.VerifyCode;

import java.util.Timer;
import java.util.TimerTask;

public class BoundActivity extends BaseActivity implements TextWatcher {
	private Button btnBound, btnGetVerify, btnBack;
	private EditText verify;
	private UserBound user;
	private TextView txtNum, imageViewB2;
	private String account, maskedAccount;
	private String password, serial;
	/**
	 * Seconds left before another code may be requested; VCodeTask decrements it on the Timer
	 * thread and the handler reads it on the main thread.
	 */
	private int requestVCodeSeconds;
	/**
	 * Non-null only while a countdown runs; the handler cancels and clears it at zero, and
	 * onDestroy cancels it.
	 */
	private Timer requestVCodeTimer;
	private VCodeTask vcodeTask;
	private final int MESSAGE_VCODE_TIMER = 1;

	public static Context context;
	public static String appId;

	/**
	 * Stores the given context and app id in static fields shared by every instance of this class.
	 */
	public static void init(Context context, String appId) {
		BoundActivity.context = context;
		BoundActivity.appId = appId;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bound);
		btnBound = (Button) findViewById(R.id.btnBound);
		btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
		verify = (EditText) findViewById(R.id.verify);
		txtNum = (TextView) findViewById(R.id.txtNum);
		btnBack = (Button) findViewById(R.id.btnBack);
		imageViewB2 = (TextView) findViewById(R.id.imageViewB2);
		// Stays disabled until afterTextChanged sees text in the code field.
		btnBound.setEnabled(false);
		verify.addTextChangedListener(this);
		// Tapping the background view hides the soft keyboard.
		findViewById(R.id.BoundView).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				});
		// 获取电话绑定发送短信验证码
		SharedPreferences sp = getSharedPreferences("LoginPhoneData", 0);
		String phone = sp.getString("phone", "");
		// The code is requested as soon as the screen opens; if no phone was saved, an empty
		// string is passed on.
		new RequestVerifyCodeTask().execute(phone);

		// account keeps the raw number for later requests, while maskedAccount is only displayed.
		account = phone;
		maskedAccount = phone;
		char[] c1 = maskedAccount.toCharArray();
		// Masks every character from index 4 up to, but not including, the last three:
		// "13812345678" (11 chars) masks indices 4 to 7, giving "1381****678". A string shorter
		// than eight characters is shown unchanged.
		for (int i = 4; i < c1.length - 3; i++) {
			c1[i] = '*';
		}
		StringBuffer sb1 = new StringBuffer();
		for (int i = 0; i < c1.length; i++) {
			sb1.append(c1[i]);
		}
		maskedAccount = sb1.toString();
		txtNum.setText(maskedAccount);

		// Colours the imageViewB2 underline cyan while the code field has focus and gray
		// otherwise.
		verify.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageViewB2.setBackgroundResource(R.color.cyan);
				} else {
					imageViewB2.setBackgroundResource(R.color.gray_text);
				}
			}
		});

		btnBound.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Together the two bounds accept exactly six characters; any other length shows an
				// alert and leaves the button enabled.
				if (verify.getText().toString().length() >= 6
						&& verify.getText().toString().length() <= 6) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtNum.getWindowToken(), 0);
					// Disabled to block repeat taps while the chain runs; each failure branch of
					// the chain, and the end of BindTask, enables it again.
					btnBound.setEnabled(false);
					// The chain starts with the raw phone number; the typed code is read later,
					// when GetAuthTokenTask launches BindTask.
					new GetAuthCodeTask().execute(account);
				} else {
					Builder dialog = new AlertDialog.Builder(BoundActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("验证码位数不正确");
					dialog.setCancelable(true);
					dialog.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			}
		});

		btnGetVerify.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Stays disabled until the request fails or the countdown reaches zero.
				btnGetVerify.setEnabled(false);
				new RequestVerifyCodeTask().execute(account);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BoundActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Cancelling the timer stops VCodeTask from signalling the handler after the activity is gone.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if (requestVCodeTimer != null) {
			requestVCodeTimer.cancel();
		}
	}

	/**
	 * Runs on the Timer's background thread once a second; it only decrements and signals, and
	 * leaves all view changes to the handler.
	 */
	private class VCodeTask extends TimerTask {
		public void run() {
			// Once the count is zero nothing more is posted.
			if (requestVCodeSeconds > 0) {
				requestVCodeSeconds--;
				Message message = new Message();
				message.what = MESSAGE_VCODE_TIMER;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Created as a field during construction on the main thread, so its handleMessage runs there
	 * and may update views.
	 */
	private final Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VCODE_TIMER:
				// Reads the shared counter when the message is handled, not from the message.
				// Above zero it shows "(n)" on a gray, disabled button. At zero it enables the
				// button again, then stops and clears the timer so the next request starts a new
				// one.
				if (requestVCodeSeconds > 0) {
					btnGetVerify.setText("重新获取(" + requestVCodeSeconds + ")");
					btnGetVerify.setTextColor(0xff999999);
					btnGetVerify.setEnabled(false);
				} else {
					btnGetVerify.setText("重获验证码");
					btnGetVerify.setTextColor(0xff888888);
					btnGetVerify.setEnabled(true);
					if (requestVCodeTimer != null) {
						requestVCodeTimer.cancel();
						requestVCodeTimer = null;
					}

				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only checks for non-empty text; the six-character rule is applied on click.
	 */
	@Override public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(verify.getText().toString())) {
			btnBound.setEnabled(false);
		} else {
			btnBound.setEnabled(true);
		}
	}

	@Override public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {}

	@Override public void onTextChanged(CharSequence s, int start,
			int before, int count) {}

	/* 请求验证码 */
	class RequestVerifyCodeTask
			extends
			AsyncTask<String, Void, Result<VerifyCode>> {
		String phonenum;

		@Override protected Result<VerifyCode> doInBackground(
				String... params) {
			phonenum = params[0];
			return UserService
					.requestVerifyCode(
							phonenum,
							"这是您在网元圣唐绑定时需要的验证码",
							BoundActivity.this);
		}

		@Override
		protected void onPostExecute(Result<VerifyCode> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "验证码已发送",
						Toast.LENGTH_SHORT).show();
				// 301 because the first tick fires at once (delay 0) and takes it to 300. The
				// button then counts 300 down to 1 and is enabled again on the 301st tick, about
				// 300 seconds later.
				requestVCodeSeconds = 301;
				// Any earlier timer and task are cancelled before new ones are made, so a resend
				// never runs two countdowns on the same counter.
				if (requestVCodeTimer != null) {
					requestVCodeTimer.cancel();
				}
				requestVCodeTimer = new Timer();
				if (vcodeTask != null) {
					vcodeTask.cancel();
				}
				vcodeTask = new VCodeTask();
				requestVCodeTimer.schedule(vcodeTask, 0, 1000);
			} else {
				// No countdown starts on failure, so the button is enabled again right away.
				btnGetVerify.setEnabled(true);
				Toast.makeText(getApplicationContext(),
						result.getMsg(), Toast.LENGTH_LONG)
						.show();
			}

		}

	}

	/* 验证用户手机号和验证码是否正确 */
	class ValidateVerifyCodeTask
			extends AsyncTask<String, Void, Result<Void>> {
		String phonenum, vcode;
		ProgressDialog dialog = new ProgressDialog(
				BoundActivity.this);

		/**
		 * Expects the phone at params[0] and the code at params[1].
		 */
		@Override protected Result<Void> doInBackground(
				String... params) {
			phonenum = params[0];
			vcode = params[1];
			return UserService.valideCode(phonenum, vcode);
		}

		@Override protected void onPreExecute() {
			dialog.setTitle("提示：");
			dialog.setMessage("绑定中，请稍候，会自动跳转");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			// On success it starts this same activity class for a result with request code 1005,
			// passing the phone as "user_name" and the typed code as "verify_code".
			if (result.isSuccess()) {

				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(BoundActivity.this,
						BoundActivity.class);
				intent.putExtra("user_name", account);
				intent.putExtra("verify_code", verify.getText()
						.toString());
				startActivityForResult(intent, 1005);

			} else {
				// The Builder declared below shadows the progress dialog field, so the field is
				// dismissed before it.
				dialog.dismiss();

				Builder dialog = new AlertDialog.Builder(
						BoundActivity.this);
				dialog.setTitle("提示：");

				dialog.setMessage(result.getMsg());

				dialog.setCancelable(true);
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		}
	}

	// 绑定电话
	class BindTask extends
			AsyncTask<String, Void, Result<UserBound>> {
		String uid, authToken, verifyCode, userName;
		ProgressDialog progress = new ProgressDialog(
				BoundActivity.this);

		@Override protected Result<UserBound> doInBackground(
				String... params) {
			// Expects four parameters in this order: uid, verification code, phone, access token.
			// bindUser takes them in another order, with the activity placed before the token.
			uid = params[0];
			verifyCode = params[1];
			userName = params[2];
			authToken = params[3];
			return UserService.bindUser(uid, verifyCode, userName,
					BoundActivity.this, authToken);
		}

		@Override protected void onPreExecute() {
			progress.setTitle("提示：");
			progress.setMessage("绑定中，请稍候，会自动跳转");
			progress.setCancelable(false);
			progress.show();
		}

		@Override protected void onPostExecute(
				Result<UserBound> result) {
			super.onPostExecute(result);
			// Runs before the result check, so the button is usable again after both success and
			// failure.
			btnBound.setEnabled(true);
			progress.dismiss();
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "已绑定",
						Toast.LENGTH_SHORT).show();
				// The serial and password go into the "BoundData" preferences, where
				// MainActivity's launch check looks for a non-empty serial.
				user = result.getReturnObj();
				serial = user.getSerial();
				password = user.getPassword();
				Log.d("serial213", serial);
				SharedPreferences sp = getSharedPreferences(
						"BoundData", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("serial", serial);
				editor.putString("password", password);
				// commit writes synchronously, so the values are stored before SerialActivity
				// starts.
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(BoundActivity.this,
						SerialActivity.class);
				startActivity(intent);
				finish();
			} else {
				// 显示错误

				Builder dialog = new AlertDialog.Builder(
						BoundActivity.this);
				dialog.setTitle("提示：");

				dialog.setMessage(result.getMsg());

				dialog.setCancelable(true);
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();

			}
		}

	}

	/**
	 * First step of the bind chain: exchanges the phone number for an auth code, whose code value
	 * feeds GetAuthTokenTask.
	 */
	class GetAuthCodeTask extends
			AsyncTask<String, Void, Result<AuthCode>> {
		String userName;

		@Override
		protected Result<AuthCode> doInBackground(
				String... params) {
			userName = params[0];

			return UserService.getAuthCode(userName);
		}

		@Override protected void onPreExecute() {
			Toast.makeText(getApplicationContext(),
					"绑定中，请稍候，会自动跳转", Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(Result<AuthCode> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				AuthCode token = result.getReturnObj();
				new GetAuthTokenTask().execute(token
						.getCode());
			} else {
				Builder dialog = new AlertDialog.Builder(
						BoundActivity.this);
				dialog.setTitle("提示：");

				dialog.setMessage(result.getMsg());

				dialog.setCancelable(true);
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();

				btnBound.setEnabled(true);
			}

		}

	}

	/**
	 * Second step of the chain: turns the auth code into an access token, then launches BindTask.
	 */
	class GetAuthTokenTask
			extends
			AsyncTask<String, Void, Result<AuthToken>> {
		String authCode;

		@Override protected Result<AuthToken> doInBackground(
				String... params) {
			authCode = params[0];
			return UserService.getAuthToken(authCode);

		}

		@Override protected void onPreExecute() {
			Toast.makeText(getApplicationContext(),
					"绑定中，请稍候，会自动跳转", Toast.LENGTH_LONG).show();

		}

		@Override
		protected void onPostExecute(Result<AuthToken> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				AuthToken token = result.getReturnObj();
				SharedPreferences sh = getSharedPreferences(
						"LoginData", 0);
				// The uid comes from the "LoginData" preferences and falls back to an empty
				// string. The verification code is read from the field at this point, so it is the
				// field's text when this step finishes that gets sent.
				String uid = sh.getString("uid", "");
				Log.d("B uid", uid);
				Log.d("B phone", account);
				new BindTask().execute(uid, verify.getText()
						.toString(), account, token
						.getAccessToken());
			} else {
				// 显示错误
				Builder dialog = new AlertDialog.Builder(
						BoundActivity.this);
				dialog.setTitle("提示：");

				dialog.setMessage(result.getMsg());

				dialog.setCancelable(true);
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
				btnBound.setEnabled(true);
			}

		}
	}

}
