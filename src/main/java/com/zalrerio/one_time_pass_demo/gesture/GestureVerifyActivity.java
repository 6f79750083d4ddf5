/*
 * Screen that checks a drawn gesture against the pattern saved under "gesture" in the
 * "GestureData" preferences. onCreate reads that pattern and the caller tag before building the
 * views, because GestureContentView gets the pattern when it is constructed and the callback reads
 * the tag later. The GestureCallBack decides the outcome. On success it finishes the screen, and
 * it sets RESULT_OK only for two named callers. On failure it counts down from five attempts and
 * ends with a dialog. onKeyDown swallows the back key, so the screen closes only through these
 * paths or the cancel and forget buttons.
 */
package com.zalrerio.one_time_pass_demo.gesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

	private RelativeLayout mTopLayout;
	private TextView mTextTitle;
	private TextView mTextCancel;
	private ImageView mImgUserLogo;
	private TextView mTextPhoneNumber;
	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	private Button mTextForget;
	private Button mTextOther;

	private GestureContentView mGestureContentView;

	private String mParamPhoneNumber;
	private int mParamIntentCode;
	private long mExitTime = 0;
	private String data;
	private int inputTime;
	private String gesture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_verify);
		data=getIntent().getStringExtra("activity");// 调用方标识，决定验证成功后的返回方式
		// Attempts left before the lockout dialog; checkedFail lowers it by one on each miss and
		// puts it back to 5 when it reaches zero.
		inputTime=5;
		// Empty string when no pattern has been saved yet.
		gesture=getSharedPreferences("GestureData", Context.MODE_PRIVATE).getString("gesture", "");
		ObtainExtraData();
		setUpViews();
		setUpListeners();
	}

	private void ObtainExtraData() {
		// The phone number is null when the extra is absent; the intent code defaults to 0.
		mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
		mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
	}

	private void setUpViews() {
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextCancel = (TextView) findViewById(R.id.text_cancel);
		mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextForget = (Button) findViewById(R.id.text_forget_gesture);
		mTextOther = (Button) findViewById(R.id.text_other_account);

		// 初始化一个自定义的九宫格解锁view
		mGestureContentView = new GestureContentView(this, true, gesture,
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
					}

					@Override
					public void checkedSuccess() {
						mGestureContentView.clearDrawlineState(0L);
						// Every branch shows the toast and finishes. Only the two named callers
						// also get RESULT_OK, so a null or any other tag leaves the caller with
						// Android's default canceled result.
						if(data == null){
							Toast.makeText(GestureVerifyActivity.this, "密码正确", 1000)
									.show();
							finish();
						}
						else if(data.equals("mainActivity")){
							Toast.makeText(GestureVerifyActivity.this, "密码正确", 1000)
							.show();
							 Intent intent = new Intent();
							 setResult(RESULT_OK, intent);
							 finish();		
						}
						else if(data.equals("MenuSetGestureActivity")){
							Toast.makeText(GestureVerifyActivity.this, "密码正确", 1000)
							.show();
							 Intent intent = new Intent();
							 setResult(RESULT_OK, intent);
							 finish();		
						}
						else{
						Toast.makeText(GestureVerifyActivity.this, "密码正确", 1000)
								.show();
						finish();
						}

					}

					@Override
					public void checkedFail() {
						inputTime=inputTime-1;
						// Example: the fourth wrong try leaves 1, and the tip says one attempt
						// remains; the fifth drops it to 0 and takes the else branch.
						if(inputTime>0){
						mGestureContentView.clearDrawlineState(1300L);
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误，您还可以输入"+inputTime+"次</font>"));
						Animation shakeAnimation = AnimationUtils
								.loadAnimation(GestureVerifyActivity.this,
										R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
						}
						else{
							inputTime=5;
							AlertDialog.Builder dialog=new AlertDialog.Builder(GestureVerifyActivity.this);
							dialog.setTitle("提示：");
							dialog.setMessage("手势验证错误");
							dialog.setCancelable(true);//设置是否能终止提示框
							// Only this button finishes the activity; cancelling the dialog keeps
							// the screen open with the counter already reset to 5.
							dialog.setPositiveButton("确认",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
		                               finish();
								}
							});
							dialog.show();//显示提示框
						}
					}
				});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void setUpListeners() {
		mTextCancel.setOnClickListener(this);
		mTextForget.setOnClickListener(this);
		mTextOther.setOnClickListener(this);
	}

	/**
	 * Masks the middle four digits, so "12345678901" becomes "123****8901". Null, empty or input
	 * shorter than 11 characters gives ""; characters past the eleventh are dropped.
	 */
	private String getProtectedMobile(String phoneNumber) {
		String protectedMobile = "";

		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
			StringBuilder sb = new StringBuilder();
			sb.append(phoneNumber.subSequence(0, 3));
			sb.append("****");
			sb.append(phoneNumber.subSequence(7, 11));

			protectedMobile = sb.toString();
		}

		return protectedMobile;
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.text_cancel:
			finish();
			break;
		// Ends the screen without setting a result, like cancel.
		case R.id.text_forget_gesture:
			Toast.makeText(this, "忘记密码", Toast.LENGTH_SHORT).show();
			Log.d("1", "1");
			intent = new Intent();
			finish();
			break;
		case R.id.text_other_account:
			Toast.makeText(this, "切换账户", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true for every key, so back never closes the activity from here; the press is only
	 * logged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
  	  if (keyCode == KeyEvent.KEYCODE_BACK) {
  		Log.e("keycode", "Press backButton");
  	  }
	return true;
	}
}
