/*
 * Runs a sign-in screen that checks the name and password locally, then chains four background
 * tasks, each started from the previous one's onPostExecute: login, an auth code for the returned
 * user id, an auth token, then a phone-number lookup. The progress dialog opened by the first task
 * stays up until a stage fails or the last stage ends, and a failing stage shows the server
 * message and re-enables the login button. On success the user id, name and phone go to shared
 * preferences and BoundActivity opens. A TextWatcher on both fields enables the login button, and
 * focus listeners recolour an image view tied to each field.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.global.GlobalConstant;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.AuthCode;
import com.zalrerio.one_time_pass_demo.model.AuthToken;
import com.zalrerio.one_time_pass_demo.model.User;
import com.zalrerio.one_time_pass_demo.model.UserGetPhone;
import com.zalrerio.one_time_pass_demo.model.UserService;
import com.zalrerio.one_time_pass_demo.model.VerifyCode;

public class LoginINActivity extends BaseActivity implements TextWatcher {
	private Button btnLogin;
	private EditText txtUid;
	private EditText txtPassword;
	private Button btnHind;
	private Button btnBack;
	private Button btnForgetPass;
	private User user;
	/**
	 * Password visibility state toggled by btnHind: 0 means masked, 1 means shown as plain text.
	 */
	private int isShowPassword = 0;
	public final static int SHOW_PASS = 1;// 显示密码
	public final static int HINT_PASS = 2;// 隐藏密码
	private UserGetPhone userPhone;
	private String uid;
	private String uname;
	private ImageView imageView2;
	private ImageView imageView3;
	/**
	 * Created in LoginTask.onPreExecute and shared by the whole task chain; it stays visible
	 * across stages and is dismissed only in a stage's failure branch or in the final phone
	 * lookup.
	 */
	public ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loginin);
		// 获取相应控件
		this.btnLogin = (Button) findViewById(R.id.btnLogin);
		this.txtUid = (EditText) findViewById(R.id.txtUid);
		this.txtPassword = (EditText) findViewById(R.id.txtPassword);
		this.btnHind = (Button) findViewById(R.id.btnHind);
		this.btnBack = (Button) findViewById(R.id.btnBack1);
		this.btnForgetPass = (Button) findViewById(R.id.btnForgetPass);
		this.imageView2 = (ImageView) findViewById(R.id.imageView2);
		this.imageView3 = (ImageView) findViewById(R.id.imageView3);
		// Gives the name field the same plain-text transformation the password field gets when it
		// is revealed.
		txtUid.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		// Starts disabled; afterTextChanged turns it on once either field has text.
		btnLogin.setEnabled(false);
		// 输入变化时更新登录按钮状态
		txtUid.addTextChangedListener(this);
		txtPassword.addTextChangedListener(this);
		// 点击空白处收起软键盘
		LoginINActivity.this.findViewById(R.id.LoginINView)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 收起软键盘
						InputMethodManager imm = (InputMethodManager) LoginINActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				});
		// 监听密码输入框

		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasfocus) {

				if (hasfocus == true) {
					imageView3.setBackgroundResource(R.color.cyan);
				} else {
					imageView3.setBackgroundResource(R.color.gray_text);
				}
			}
		});
		// 监听手机号输入框
		txtUid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasfocus) {

				if (hasfocus == true) {
					imageView2.setBackgroundResource(R.color.cyan);
				} else {
					imageView2.setBackgroundResource(R.color.gray_text);
				}
			}
		});
		// 监听登录按钮事件
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收起软键盘
				InputMethodManager imm = (InputMethodManager) LoginINActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Local checks run before any network call: a name of 2 to 20 characters passes,
				// so "a" (1 character) or a 21-character name shows the alert and nothing is sent.
				if (txtUid.getText().toString().length() < 2
						|| txtUid.getText().toString().length() > 20) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							LoginINActivity.this);
					dialog.setTitle("提示：");
					dialog.setMessage("用户名位数不正确");
					dialog.setCancelable(true);
					dialog.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							});
					dialog.show();
				} else if (txtPassword.getText().toString().length() < 6) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							LoginINActivity.this);
					dialog.setTitle("提示：");
					dialog.setMessage("密码位数不正确");
					dialog.setCancelable(true);
					dialog.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}

				else {
					String Uid = txtUid.getText().toString();
					String Password = txtPassword.getText().toString();
					// Disabling the button before the chain starts keeps a second tap from
					// launching a parallel login; a failing stage or the final stage enables it
					// again.
					btnLogin.setEnabled(false);
					new LoginTask().execute(Uid, Password);
				}
			}
		});
		// 监听密码显示
		btnHind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cases 0 and 1 alternate, so each tap flips between revealing the password and
				// masking it again, with the button icon changed to match.
				switch (isShowPassword) {
				case 0:
					btnHind.setBackgroundResource(R.drawable.off3x);
					txtPassword.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					isShowPassword = 1;
					break;
				case 1:
					btnHind.setBackgroundResource(R.drawable.on3x);
					txtPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					isShowPassword = 0;
					break;
				}

			}
		});
		// 返回按钮事件
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回到主页面
				Intent intent = new Intent();
				// Opens LoginActivity and then finishes, so back leads to that screen whatever
				// started this one.
				intent.setClass(LoginINActivity.this, LoginActivity.class);
				startActivity(intent);
				LoginINActivity.this.finish();

			}
		});
		// 监听忘记密码按钮事件
		btnForgetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				link();

			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button is disabled only when both fields are empty; with just a name typed it is
		// enabled, and the click handler's length checks then catch the empty password.
		if (TextUtils.isEmpty(txtUid.getText().toString())
				&& TextUtils.isEmpty(txtPassword.getText().toString())) {
			btnLogin.setEnabled(false);
		} else {
			btnLogin.setEnabled(true);
		}
	}

	/**
	 * First stage: logs in with the name and password on a background thread, then on success
	 * stores the user and starts GetAuthCodeTask.
	 */
	class LoginTask extends
			AsyncTask<String, Void, Result<User>> {
		String phonenum;
		String passwd;

		@Override
		protected Result<User> doInBackground(
				String... params) {
			phonenum = params[0];
			passwd = params[1];
			return UserService.login(phonenum, passwd, LoginINActivity.this);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is not cancelable, so the user waits until a later stage dismisses it.
			progress = new ProgressDialog(LoginINActivity.this);
			progress.setTitle("提示");
			progress.setMessage("登录中，请稍候...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected void onPostExecute(Result<User> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				user = result.getReturnObj();

				uid = user.getUserId();
				uname = user.getUserName();
				Log.d("LoginINActivity_uid", uid);
				// data编辑
				SharedPreferences.Editor editor = getSharedPreferences(
						"LoginData", Context.MODE_PRIVATE).edit();
				editor.putString("uid", uid);
				editor.putString("uname", uname);
				editor.commit();
				Log.d("before txtUid", txtUid.getText().toString());
				// The user id is passed twice: GetAuthCodeTask sends the first as the name for
				// getAuthCode and keeps the second as uid to forward.
				new GetAuthCodeTask().execute(user.getUserId(), uid);
			} else {
				// Each failure branch in the chain closes the progress dialog, shows the server
				// message and re-enables login, leaving the screen ready for another try.
				progress.dismiss();
				Toast.makeText(getApplicationContext(),
						result.getMsg(), Toast.LENGTH_LONG).show();
				btnLogin.setEnabled(true);
			}

		}

	}

	// 获取登录授权码
	class GetAuthCodeTask extends
			AsyncTask<String, Void, Result<AuthCode>> {
		/**
		 * Filled from the execute arguments in doInBackground; uid is carried along so it can be
		 * handed to the token stage.
		 */
		String userName;
		String uid;

		@Override
		protected Result<AuthCode> doInBackground(
				String... params) {
			userName = params[0];
			uid = params[1];

			return UserService.getAuthCode(userName);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Result<AuthCode> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				AuthCode authCode = result.getReturnObj();
				Log.d(getClass().getSimpleName(), "AuthCode received");
				// Forwards the code string and the carried uid to the token stage.
				new GetAuthTokenTask().execute(authCode.getCode(), uid);

			} else {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_LONG).show();
				btnLogin.setEnabled(true);
			}

		}

	}

	// 获取登录AuthToken
	class GetAuthTokenTask extends
			AsyncTask<String, Void, Result<AuthToken>> {
		/**
		 * authCode is the code from the previous stage; uid is forwarded to the phone lookup.
		 */
		String authCode;
		String uid;

		@Override
		protected Result<AuthToken> doInBackground(
				String... params) {
			authCode = params[0];
			uid = params[1];
			return UserService.getAuthToken(authCode);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Result<AuthToken> result) {

			super.onPostExecute(result);
			if (result.isSuccess()) {
				AuthToken authToken = result.getReturnObj();

				Log.d(getClass().getSimpleName(), "AccessToken received");
				// 获取手机号码
				new LoginTaskGETPhone().execute(txtUid.getText().toString(),
						uid);
			} else {
				progress.dismiss();

				Toast.makeText(getApplicationContext(), result.getMsg(),
						Toast.LENGTH_LONG).show();
				btnLogin.setEnabled(true);
			}

		}

	}

	// 获取登录用户手机号码
	class LoginTaskGETPhone extends
			AsyncTask<String, Void, Result<UserGetPhone>> {
		String username;
		String uid;

		@Override
		protected Result<UserGetPhone> doInBackground(
				String... params) {
			// Both parameters are logged before the lookup; LoginGETPhone receives uid first and
			// the typed name second.
			username = params[0];
			uid = params[1];
			Log.d("username_LoginTaskGETPhone", username);
			Log.d("uid_LoginTaskGETPhone", uid);
			return UserService
					.LoginGETPhone(uid, username, LoginINActivity.this);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Result<UserGetPhone> result) {
			super.onPostExecute(result);
			// This last stage always ends the progress and re-enables login first, whether the
			// lookup succeeded or not.
			btnLogin.setEnabled(true);
			progress.dismiss();
			if (result.isSuccess()) {
				userPhone = result.getReturnObj();
				String phonenum = userPhone.getPhone();
				// A successful result may still carry no phone; then a non-cancelable alert is
				// shown and the user stays on this screen.
				if (phonenum != null) {
					Log.d("LoginINActivity_phone", phonenum);

					// 保存手机号
					SharedPreferences.Editor editor = getSharedPreferences(
							"LoginPhoneData", Context.MODE_PRIVATE)
							.edit();
					// Saved in a separate "LoginPhoneData" preferences file, apart from the uid
					// and name.
					editor.putString("phone", phonenum);
					editor.commit();

					Intent intent = new Intent();
					intent.setClass(LoginINActivity.this, BoundActivity.class);
					startActivity(intent);
					// RESULT_FINISH is set before finishing so an activity that started this one
					// for a result receives it.
					LoginINActivity.this.setResult(GlobalConstant.RESULT_FINISH, null);
					LoginINActivity.this.finish();
					

				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							LoginINActivity.this);
					dialog.setTitle("提示：");
					dialog.setMessage("当前账号并没有绑定手机号，" + "请您前往官网先进行手机绑定，再绑定手机安全令，谢谢！");
					dialog.setCancelable(false);
					dialog.setNegativeButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							});

					dialog.show();

				}

			} else {
				// A failed lookup shows the server message in a cancelable alert rather than a
				// toast.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						LoginINActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage(result.getMsg());
				dialog.setCancelable(true);
				dialog.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						});

				dialog.show();

			}

		}

	}

	/**
	 * Requests a verification code for the given phone number with a fixed message prefix; the
	 * outcome is reported only by toast and log.
	 */
	class RequestVerifyCodeTask extends
			AsyncTask<String, Void, Result<VerifyCode>> {
		String phonenum;

		@Override
		protected Result<VerifyCode> doInBackground(
				String... params) {
			phonenum = params[0];
			return UserService.requestVerifyCode(phonenum, "这是您在示例科技注册使用的验证码：",
					LoginINActivity.this);
		}

		@Override
		protected void onPostExecute(Result<VerifyCode> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				Toast.makeText(getApplicationContext(), "验证码已发送",
						Toast.LENGTH_LONG).show();
				VerifyCode verifyCode = result.getReturnObj();
				Log.d("VerifyCode", "VerifyCode received");
			} else {
				Toast.makeText(getApplicationContext(),
						"获取验证码时错误：   " + result.getMsg(), Toast.LENGTH_LONG)
						.show();
				Log.d("return_message", result.getMsg());

			}

		}

	}

}
