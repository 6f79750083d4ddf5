/*
 * Shows a splash image that fades from 30% to full opacity over three seconds, then picks the next
 * screen from stored preferences. onCreate reads the bound serial, the gesture switch and the
 * saved gesture pattern. When the fade ends, skip routes to login if no serial is bound. It routes
 * to gesture verification if the switch is "on" and a pattern exists, and to the token screen
 * otherwise. The gesture route comes back through onActivityResult, which opens the token screen
 * only on RESULT_OK.
 */
package com.zalrerio.one_time_pass_demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.zalrerio.one_time_pass_demo.activity.BaseActivity;
import com.zalrerio.one_time_pass_demo.activity.LoginActivity;
import com.zalrerio.one_time_pass_demo.activity.ShowTokenActivity;
import com.zalrerio.one_time_pass_demo.gesture.GestureVerifyActivity;

public class MainActivity extends BaseActivity {
	private String mainActivity = "mainActivity";
	private ImageView welcomeImg = null;
	private String user,gesture,gestureCode;
	/**
	 * Set to this activity in onCreate so it can be reached statically; it holds whichever
	 * instance was created last.
	 */
	public static Context context;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main1);
		
		context = this;
		// Missing keys default to an empty string, which skip treats the same as an unset value.
		SharedPreferences sp = getSharedPreferences("BoundData", 0);
		user = sp.getString("serial", "");
		SharedPreferences sharedPreferences = getSharedPreferences("SwitchData", 0); // gesture开关
		gesture = sharedPreferences.getString("gesture", "");
		SharedPreferences sharedPreferences2 = getSharedPreferences("GestureData", 0);
		gestureCode = sharedPreferences2.getString("gesture", "");
		welcomeImg = (ImageView) findViewById(R.id.imageView1);
		AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
		anima.setDuration(3000);// 设置动画显示时间
		welcomeImg.startAnimation(anima);
		// When the fade ends the listener calls skip, so routing waits for the whole three-second
		// animation.
		anima.setAnimationListener(new AnimationImpl());
	}

	private class AnimationImpl implements AnimationListener {

		@Override public void onAnimationStart(Animation arg0)
		{
			welcomeImg.setBackgroundResource(R.drawable.icon);
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			skip();
			}
			
		
		

		@Override public void onAnimationRepeat(Animation arg0) {}

	}

	private void skip() {
			if(user==null || user.equals(""))
			{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,LoginActivity.class);
				startActivity(intent);		
				finish();	
			}
			else if(gesture.equals("on")&&(gestureCode!=null && !gestureCode.equals(""))){

				Intent intent = new Intent();			
				intent.putExtra("activity", mainActivity);
				intent.setClass(MainActivity.this, GestureVerifyActivity.class);
				// The activity is not finished here, so the result comes back to onActivityResult
				// under request code 1.
				startActivityForResult (intent,1);
			} 
			else{
				Intent intent = new Intent();	
				intent.setClass(MainActivity.this, ShowTokenActivity.class);
				startActivity(intent);	
				finish();
			}
	}		

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Any other result code leaves the user on this splash screen.
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent();	
					intent.setClass(MainActivity.this, ShowTokenActivity.class);
					startActivity(intent);	
					finish();	
					
				}
				break;
			default:		
		}
	}		
}
