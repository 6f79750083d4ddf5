/*
 * Shows an eight-digit time-based one-time password built from a stored serial, with a circular
 * progress bar counting down each 40-second step. onCreate unscrambles the serial into the seed,
 * applies the saved time correction, draws the first code and starts a ProgressRefresher thread.
 * The refresher and the Handler then pass messages back and forth: SHOW_TIME redraws progress and
 * code, and UPDATE_PASS starts a new step once progress reaches 400 tenths of a second. Background
 * tasks check whether the serial is bound to an account and fetch a new time correction, which is
 * saved and applied by relaunching the activity.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.UserCorrect;
import com.zalrerio.one_time_pass_demo.model.UserRecover;
import com.zalrerio.one_time_pass_demo.model.UserService;
import com.zalrerio.one_time_pass_demo.view.CompletedViewCircle;
import com.zalrerio.one_time_pass_demo.view.TOTP;

/**
 * 动态口令 电子令牌
 */
public class DigipassActivity extends BaseActivity {

	/**
	 * Message codes for the handler; the refresher thread sends one of these after each run, and
	 * the handler reacts to it.
	 */
	public static final int UPDATE_PASS = 1; // 更新密码
	public static final int SHOW_TIME = 2; // 更新时间
	protected static final int SHOW_FIRST = 3; // 第一次显示

	private static int XDISTANCE_MIN = 50; // 滑动的距离
	/**
	 * A left swipe must travel further than this many pixels, and a right swipe further than this
	 * plus 100 (380 px).
	 */
	private static final int XDISTANCE_MIN1 = 280; // 滑动的距离
	/**
	 * Vertical drift must stay strictly between -500 and 500 px for either swipe to count.
	 */
	private static final int YDISTANCE_MIN = 500; // 纵向滑动的临界值
	private static final int YSPEED_MIN = 1000; // 设定速度检测阈值

	private TextView txtViewTOTP;
	private TOTP TOTP8 = null;

	public static Context context;
	private CompletedViewCircle mTasksView;// 自定义的进度条控件

	/**
	 * Progress is counted in tenths of a second, so 400 equals one 40-second step and the ring
	 * fills once per code.
	 */
	private float mCurrentProgress;
	private float mTotalProgress;
	String seed;
	long nowLongTime;
	long nowSeconds;
	String strToken = "00000000";
	/**
	 * Seconds added to the device clock before computing the step, loaded from the CorrectData
	 * preferences that CorrectTask writes.
	 */
	long timeCorrection = 0;

	final int stepSeconds = 40;
	int x = 0;

	long timeOffset; // 距离最近一次密码更新，经过的100毫秒分数
	long timeStep;
	String steps = "0";
	private int status;

	private VelocityTracker mVelocityTracker;
	// 手指按下时的屏幕坐标，X坐标。
	private float xDown;
	// 手指按下时的屏幕坐标，Y坐标。
	private float yDown;
	// 手指移动时的屏幕坐标，X坐标。
	private float xMove;
	// 手指移动时的屏幕坐标，Y坐标。
	private float yMove;
	private Button btnCorrect;
	private UserCorrect user;
	private UserRecover userR;

	private String data = "0";
	private Button toCopy;

	/**
	 * Time in tenths of a second when progress counting last restarted; progress is measured from
	 * here.
	 */
	long lastTickTime = 0;

	public static void init(Context context, String appId) {
		DigipassActivity.context = context;
	}

	// 初始化进度条数值
	private void initVariable() {
		mTotalProgress = 400;
		mCurrentProgress = 0;
	}

	// 初始化控件
	private void initView() {
		mTasksView = (CompletedViewCircle) findViewById(R.id.tasks_view);
	}

	/**
	 * Runs on the main thread, so every view update happens here while worker threads only post
	 * messages.
	 */
	Handler handler = new Handler() {
		ProgressRefresher refresher = new ProgressRefresher();

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_PASS:

				nowSeconds = System.currentTimeMillis() / 1000;
				// Example: 1,000,000 s with no correction gives step 25000, which is 0x61A8.
				timeStep = (nowSeconds + timeCorrection) / stepSeconds;
				steps = Long.toHexString(timeStep).toUpperCase();
							
				// The step is left-padded to 16 hex digits, e.g. "00000000000061A8", before it
				// goes to TOTP.
				while (steps.length() < 16)
					steps = "0" + steps;

				// The arguments are the seed, the 16-hex-digit counter, a code length of 8 and the
				// HMAC algorithm.
				strToken = TOTP.generateTOTP(seed, steps, "8", "HmacSHA1");

				// The refresher zeroed timeOffset before sending UPDATE_PASS, so the new step
				// counts up from zero.
				mCurrentProgress = 0;

				msg.what = SHOW_TIME;
				lastTickTime = System.currentTimeMillis() / 100;
				new Thread(refresher).start();
				break;

			case SHOW_TIME:

				long tickTime = System.currentTimeMillis() / 100;
				// Elapsed tenths since lastTickTime plus the offset into the step at that moment;
				// opened 13 s into a step, the offset is 130 and after 5 s progress is 180.
				mCurrentProgress = (tickTime - lastTickTime) + timeOffset;

				nowSeconds = System.currentTimeMillis() / 1000;
				timeStep = (nowSeconds + timeCorrection) / stepSeconds;
				steps = Long.toHexString(timeStep).toUpperCase();					
				while (steps.length() < 16)
					steps = "0" + steps;

				// Recomputed on every refresh, so the code changes as soon as the clock crosses a
				// step boundary even if the ring has not filled.
				String newTOTP = TOTP.generateTOTP(seed, steps, "8",
						"HmacSHA1");
							

				// 判断密码是否变化。
				if (strToken.equals(newTOTP))
					mTasksView.setProgress(mCurrentProgress, strToken);
				else {
					// Keeping strToken current means the copy button always copies the code on
					// screen.
					strToken = newTOTP;
					mTasksView.setProgress(mCurrentProgress, newTOTP);
				}

				nowLongTime = System.currentTimeMillis();
				nowLongTime = nowLongTime / 1000;

				// The refresh loop lives only because each handled message starts a thread that
				// posts the next one; it ends once the activity is destroyed.
				new Thread(refresher).start();
				break;

			}
		}
	};

	/******************************************************* 进度条定时刷新 *******************************************************/
	class ProgressRefresher implements Runnable {

		@Override
		public void run() {
			// Ends the message chain once the activity is gone, so nothing is posted for a
			// destroyed screen.
			if (isDestroyed())
				return;
			Message message = new Message();
			// A full ring means the step is over; the worker waits 100 ms, resets the offset and
			// asks for a fresh code.
			if (mCurrentProgress >= mTotalProgress) {

				message.what = UPDATE_PASS;
				timeOffset = 0;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			} else {
				// No delay is taken here, so the redraw rate is set by how fast threads start and
				// the main thread handles messages.
				message.what = SHOW_TIME;
				handler.sendMessage(message);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		btnCorrect = (Button) findViewById(R.id.btnCorrect);
		Button btn_open = (Button) findViewById(R.id.btn_open_menu);// 打开菜单界面
		
		toCopy = (Button) findViewById(R.id.toCopy);

		context = this;

		// BoundData holds the serial and the restore password saved at binding time.
		SharedPreferences pref = getSharedPreferences("BoundData",MODE_PRIVATE);

		seed = pref.getString("serial", "");    //seed 本来是serial通过倒序等加密为seed 
		String pas = pref.getString("password", "");

		getSharedPreferences("LoginData",MODE_PRIVATE);
							
		// The seed is the serial reversed and then with neighbouring characters swapped in pairs:
		// "ABCDE" becomes "EDCBA" and then "DEBCA". With an odd length the last character stays in
		// place, and an empty serial gives an empty seed.
		char [] reversed=new char[seed.length()];	
		char [] chars=seed.toCharArray();	
		char [] swapped;	
		for(int i=0; i < chars.length ;i++)
		{
			
			reversed[i]=chars[chars.length-i-1];
		}		
		StringBuffer sb=new StringBuffer();		
		for(int i=0; i < reversed.length ;i++)
		{			
			sb.append(reversed[i]);
		}	
		chars=sb.toString().toCharArray();	
		swapped=sb.toString().toCharArray();	
		seed = sb.toString();		
		// 相邻两个字符两两交换
		for(int i=0; i < chars.length-1 ;i++)
		{			
			swapped[i] = chars[i+1];
			swapped[i+1] = chars[i];	
			i=i+1;
		}		
		StringBuffer sb1= new StringBuffer();	
		for(int i=0; i < swapped.length ;i++)
		{			
			sb1.append(swapped[i]);
		}		
		seed = sb1.toString();

		nowLongTime = System.currentTimeMillis();
		nowLongTime = nowLongTime / 1000;
		long nowSeconds = nowLongTime;

		pref = getSharedPreferences("CorrectData", MODE_PRIVATE);
		timeCorrection = pref.getLong("data", 0);
		Log.d("T0", String.valueOf(timeCorrection));

		long timeStep = (nowSeconds + timeCorrection) / stepSeconds;
		Log.d("T",String.valueOf(timeStep));
		steps = Long.toHexString(timeStep).toUpperCase();
	    
		while (steps.length() < 16)
			steps = "0" + steps;
		// 生成密码
		strToken = TOTP.generateTOTP(seed, steps, "8", "HmacSHA1");

		initVariable();
		initView();

		lastTickTime = System.currentTimeMillis() / 100; // 上一次密码更新时间
		// The step offset in seconds becomes tenths so it matches the progress units; 13 s into a
		// step gives 130.
		timeOffset = (nowSeconds + timeCorrection) % stepSeconds;
		timeOffset = timeOffset * 10;
		mCurrentProgress = timeOffset;

		Log.d("Tc", String.valueOf(timeOffset));

		mTasksView.setProgress(mCurrentProgress, strToken);// 进度条 和
															// 动态口令

		lastTickTime = System.currentTimeMillis() / 100; // 上一次密码更新时间

		// Starts the refresh loop; after this, the refresher and handler keep it going.
		ProgressRefresher refresher = new ProgressRefresher();
		new Thread(refresher).start();

		/************* 启动一个异步加载，判读绑定信息 *************/
		SharedPreferences pref3 = getSharedPreferences("BoundData",
				MODE_PRIVATE);

		// The serial and password must stay in this order because RecoverTask reads them as
		// params[0] and params[1].
		new RecoverTask().execute(pref3.getString("serial", ""), pas);

		/***************** 点击同步时间 *****************/
		btnCorrect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnCorrect:
					new CorrectTask().execute();
					break;
				}
			}
		});

		btn_open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(); 		             
				intent.setClass(DigipassActivity.this,MenuActivity.class);
				startActivity(intent);
			}
		});
		
		toCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取剪切板管理
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				
				cm.setText(strToken);
				Toast.makeText(getApplicationContext(),"已复制到剪贴板", Toast.LENGTH_LONG).show();
			}
		});

	}

	//在再次返回到此Activity时重新加载网络数据
	protected void onRestart(){
		// Checks the binding again each time the user comes back to this screen.
		super.onRestart();
		/****************** 启动一个异步加载，判读绑定信息 ******************/
		
		SharedPreferences pref = getSharedPreferences("BoundData", MODE_PRIVATE); // serial
		String pas = pref.getString("password", ""); // password

		SharedPreferences pref2 = getSharedPreferences("LoginData",MODE_PRIVATE); // UID	

		String uid = pref2.getString("uid", "");
		new RecoverTask().execute(pref.getString("serial", ""), pas);

		nowLongTime = System.currentTimeMillis(); // 当前时间

	}
	
	// 重写dispatchTouchEvent()函数监听屏幕的左划和右划
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event, including ACTION_DOWN, is added to the tracker before the switch, so the
		// tracker always exists when getScrollVelocity runs on a move.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			// 滑动的距离
			int distanceX = (int) (xMove - xDown);
			int distanceY = (int) (yMove - yDown);

			int xSpeed = getScrollVelocity();
			// 向右滑动
			if (distanceX > (XDISTANCE_MIN1+100) && distanceY < YDISTANCE_MIN
					&& distanceY > -YDISTANCE_MIN) {
				finish();

			}
			// 向左滑动
			if (distanceX < -XDISTANCE_MIN1 && distanceY < YDISTANCE_MIN
					&& distanceY > -YDISTANCE_MIN) {
				Intent intent = new Intent();
				intent.setClass(DigipassActivity.this, MenuActivity.class); // 设置跳转的类
				// Brings an existing menu instance to the front instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		default:
			break;

		}

		// Events are always passed on, so buttons still get touches that were also read as swipes.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		// Called on ACTION_UP; the next gesture's first event creates a fresh tracker through
		// createVelocityTracker.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获取手指在界面上滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		// 1000 means the velocity is in pixels per second; only the vertical speed is returned, as
		// an absolute value.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}

	/**************************************************** 同步时间 ****************************************************/

	class CorrectTask extends
			AsyncTask<String, Void, Result<UserCorrect>> {

		ProgressDialog dialog = new ProgressDialog(DigipassActivity.this); // 提示设置成对话框显示

		protected Result<UserCorrect> doInBackground(
				String... params) {

			// Runs off the main thread; the dialog is shown before it and dismissed in
			// onPostExecute on both success and failure.
			return UserService.correct();
		}

		protected void onPreExecute() {
			dialog.setTitle("提示：");
			dialog.setMessage("正在校对时间！请稍候！");
			dialog.setCancelable(true);
			dialog.show();
		}

		protected void onPostExecute(Result<UserCorrect> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) // 看服务器返回的东西能否在底下的验证中通过
			{
				user = result.getReturnObj();
				status = user.getStatus();
				data = user.getData(); // 时间校正值

				Log.d("status", String.valueOf(status));
				SharedPreferences pref = getSharedPreferences("CorrectData",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// The correction is stored in CorrectData, where onCreate reads it as seconds to
				// add to the clock.
				editor.putInt("status", status);
				editor.putLong("data", Long.parseLong(data));
				editor.commit();

				dialog.dismiss();

				Toast.makeText(getApplicationContext(), "时间已校对完成！", Toast.LENGTH_SHORT).show();

				mCurrentProgress = 0.0f;
				// Relaunching makes onCreate run again and recompute the step, offset and code
				// with the new correction; finish removes the old instance.
				Intent intent = new Intent();
				intent.setClass(DigipassActivity.this,DigipassActivity.class);
				startActivity(intent);

				finish();

			} else {
				dialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						DigipassActivity.this);
				dialog.setTitle("提示：");
				dialog.setMessage(result.getMsg());
				dialog.setCancelable(true);
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}

		}
	}

	/************************************************ 查询是否邦定信息 ************************************************/

	class RecoverTask extends
			AsyncTask<String, Void, Result<UserRecover>> {
		String serial;
		String password;

		protected Result<UserRecover> doInBackground(
				String... params) {
			serial = params[0];
			password = params[1];
			return UserService.recoverPassword(serial, password);
		}

		protected void onPostExecute(Result<UserRecover> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) // 看服务器返回的东西能否在底下的验证中通过
			{
				userR = result.getReturnObj();
				String count = userR.getCount();
				Log.d("getCountFDigipass", count);
				// The count arrives as a string; only "0" (no account bound) triggers a dialog,
				// and any other count shows nothing.
				if (count.equals("0")) {
					// 绑定数量为0代表此人没有绑定安全令
					// 弹出对话框提示没有绑定安全令
					AlertDialog.Builder dialog2 = new AlertDialog.Builder(
							DigipassActivity.this);
					dialog2.setTitle("提示：");
					dialog2.setMessage("目前您没有账号和此安全令绑定，如需获得更好的账号安全性，建议您将游戏账号绑定安全令。");
					dialog2.setCancelable(true);
					dialog2.setNegativeButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					// This button sends the user to LoginINActivity and closes this screen.
					dialog2.setPositiveButton("返回绑定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											LoginINActivity.class);
									startActivity(intent);
									finish();
								}
							});
					dialog2.show();
				}

			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						DigipassActivity.this);
				dialog.setTitle("提示：");
				dialog.setMessage(result.getMsg());
				dialog.setCancelable(true);
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}

		}
	}

}
