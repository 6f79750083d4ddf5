package com.zalrerio.one_time_pass_demo.gesture;

import static com.zalrerio.one_time_pass_demo.TestSupport.dialogMessage;
import static com.zalrerio.one_time_pass_demo.TestSupport.prefs;
import static com.zalrerio.one_time_pass_demo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalrerio.one_time_pass_demo.MainActivity;
import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.activity.ShowTokenActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: the gesture check between the splash and the token screen. */
@RunWith(RobolectricTestRunner.class)
public class GestureVerifyActivityTest {
	private MainActivity main;
	private Intent gestureIntent;
	private GestureVerifyActivity gesture;
	private float x, y;

	@Before
	public void setUp() {
		prefs("BoundData", "serial", "0123456789ABCDEF");
		prefs("SwitchData", "gesture", "on");
		prefs("GestureData", "gesture", "14789");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		gestureIntent = shadowOf(main).getNextStartedActivity();
		gesture = Robolectric.buildActivity(GestureVerifyActivity.class, gestureIntent).setup().get();
	}

	/** Moves a finger over the points, numbered 1 to 9 row by row, with real MotionEvents. */
	private void press(int... points) {
		float block = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 3;
		for (int i = 0; i < points.length; i++) {
			x = ((points[i] - 1) % 3 + 0.5f) * block;
			y = ((points[i] - 1) / 3 + 0.5f) * block;
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE);
		}
	}

	private void touch(int action) {
		ViewGroup container = gesture.findViewById(R.id.gesture_container);
		long now = SystemClock.uptimeMillis();
		container.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void draw(int... points) {
		press(points);
		touch(MotionEvent.ACTION_UP);
	}

	private int pointBackground(int point) {
		ViewGroup grid = (ViewGroup) ((ViewGroup) gesture.findViewById(R.id.gesture_container)).getChildAt(0);
		return shadowOf(grid.getChildAt(point - 1).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rightPatternLeadsOnToTheTokenScreen() {
		draw(1, 4, 7, 8, 9);
		assertTrue(gesture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gesture).getResultCode());
		shadowOf(main).receiveResult(gestureIntent, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowTokenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPatternsCountDownToTheDialog() {
		press(1, 2, 3);
		assertEquals(R.drawable.gesture_node_pressed, pointBackground(2));
		touch(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.gesture_node_wrong, pointBackground(2));
		assertEquals(R.drawable.gesture_node_normal, pointBackground(5));
		assertEquals("密码错误，您还可以输入4次", text(gesture, R.id.text_tip));
		assertNotNull(gesture.findViewById(R.id.text_tip).getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(R.drawable.gesture_node_normal, pointBackground(2));

		for (int left = 3; left > 0; left--) {
			draw(1, 4, 7);
			assertEquals("密码错误，您还可以输入" + left + "次", text(gesture, R.id.text_tip));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		}
		assertEquals(null, dialogMessage());
		draw(9, 5, 1);
		assertEquals("手势验证错误", dialogMessage());
		assertFalse(gesture.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gesture.isFinishing());
	}
}
