/*
 * Displays the serial and recovery password stored in "BoundData", copies the serial into the
 * "SEED" preferences, and lets the user save a screenshot of the screen. The complete button moves
 * on to ShowTokenActivity. The back key needs two presses within two seconds: exitTime holds the
 * first press time, and the second press finishes this screen and opens the home screen.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;

import java.io.File;
import java.io.FileOutputStream;

public class SerialActivity extends BaseActivity {
	private TextView txtSerialNum;
	private TextView txtRecoverNum;
	private TextView notifyNote1;
	private TextView notifyNote2;
	private Button btnComplete;
	private Uri imageUri;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
	 * the first press always prompt.
	 */
	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_serial);
		btnComplete = (Button) this.findViewById(R.id.btnComplete2);
		txtSerialNum = (TextView) this.findViewById(R.id.txtSerialNum);
		txtRecoverNum = (TextView) this.findViewById(R.id.txtRecoverNum);
		final Button btn = (Button) this.findViewById(R.id.btnSave);
		notifyNote1 = (TextView) this.findViewById(R.id.notifyNote);
		
		String notifyTxt1 = "\t\t\t"
				+ getResources().getString(R.string.notify_txt1);
		notifyNote1.setText(Html.fromHtml(notifyTxt1));

		SharedPreferences serialNum = getSharedPreferences("BoundData",
				Context.MODE_PRIVATE);
		// With empty-string defaults, the views show nothing if no values were stored.
		String serial = serialNum.getString("serial", "");
		String password = serialNum.getString("password", "");

		Log.d("serial", "serial loaded");
		txtSerialNum.setText(serial);
		txtRecoverNum.setText(password);

		// The displayed serial is also written as "seed" in the "SEED" preferences on every
		// creation, including when it is empty.
		Editor editor = getSharedPreferences("SEED", Context.MODE_PRIVATE)
				.edit();
		editor.putString("seed", serial);
		editor.commit();

		btnComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SerialActivity.this, ShowTokenActivity.class);
				SerialActivity.this.startActivity(intent);
				SerialActivity.this.finish();
			}
		});
		if (Build.VERSION.SDK_INT >= 17) {
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					GetandSaveCurrentImage();

				}
			});
		} else {
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					GetandSaveCurrentImage();
				}
			});
		}

	}

	/**
	 * Reports RESULT_OK with a "data_return" extra to the caller before finishing.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data_return", "back_FSerial");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Acts only on the first event of a back press (repeat count 0). For example, presses at 10000
	 * and 11500 ms differ by 1500, which is within 2000, so the second one finishes and launches
	 * the home intent; a second press at 12500 ms would only prompt again and reset exitTime.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				String applicationName = getResources().getString(R.string.app_name);
				String msg = "再按一次返回键，退出" + applicationName;
				Toast.makeText(SerialActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Intent home = new Intent(Intent.ACTION_MAIN); // 桌面
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Enables the decor view's drawing cache and takes its bitmap, then writes it as JPEG at
	 * quality 80 into DCIM/Camera under the external storage path. It then broadcasts a media scan
	 * for the new file so gallery apps can list it. Any exception along the way shows a failure
	 * toast instead of the success one.
	 */
	private void GetandSaveCurrentImage() {
		// 1.构建Bitmap
		int W, H;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		W = display.getWidth();
		H = display.getHeight();

		Bitmap Bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

		// 2.获取屏幕
		View decorview = this.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bmp = decorview.getDrawingCache();

		String SavePath = getSDCardPath() + "/DCIM/Camera";

		// 3.保存Bitmap
		try {
			File path = new File(SavePath);
			if (!path.exists()) {
				path.mkdir();
			}

			// File names use whole seconds, e.g. 12345678 ms gives 12345, so two saves within the
			// same second share one name and the later one overwrites it.
			String strTime = String.valueOf(System.currentTimeMillis() / 1000);
			String filepath = SavePath + "/Screen_ExampleSecurity_" + strTime
					+ ".jpg";
			File fileImage = new File(filepath);
			if (!fileImage.exists()) {
				fileImage.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(fileImage);
			if (out != null) {
				Bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();

				Intent media = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(fileImage);
				media.setData(contentUri);
				sendBroadcast(media);

			}
			Toast.makeText(SerialActivity.this,
					"屏幕截图已保存,存储目录：" + "DCIM/Camera", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SerialActivity.this, "屏幕截图保存失败", Toast.LENGTH_LONG)
					.show();
		}

	}

	// 得到手机SD卡的路径
	private String getSDCardPath() {

		// The external storage root is used only when its state equals MEDIA_MOUNTED; otherwise
		// sdcardDir stays null.
		File sdcardDir = null;

		// 判断SD卡是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(

		android.os.Environment.MEDIA_MOUNTED);

		if (sdcardExist)

		{

			sdcardDir = Environment.getExternalStorageDirectory();

		}
		// SD卡不存在时返回空路径，保存会在后续失败而不是崩溃
		return sdcardDir == null ? "" : sdcardDir.toString();

	}

}
