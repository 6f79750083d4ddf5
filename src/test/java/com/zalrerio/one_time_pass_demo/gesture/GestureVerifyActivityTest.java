/*
 * Drives GestureVerifyActivity the way MainActivity launches it, using real touch events. setUp
 * seeds a bound serial, the gesture switch and the pattern 14789. It then lets MainActivity's
 * delayed start fire and builds the gesture screen from the intent MainActivity started. One test
 * draws the stored pattern and hands the result back to MainActivity, expecting the token screen.
 * The other fails five times until the error dialog's button closes the screen.
 */
package com.zalrerio.one_time_pass_demo.gesture;

import static com.zalrerio.one_time_pass_demo.TestSupport.assertInside;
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
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The gesture check between the splash and the token screen. */
@RunWith(RobolectricTestRunner.class)
public class GestureVerifyActivityTest {
	private MainActivity main;
	private Intent gestureIntent;
	private GestureVerifyActivity gesture;
	/**
	 * Last finger position, set by press and reused by touch, so the ACTION_UP in draw lands on
	 * the last point drawn.
	 */
	private float x, y;

	@Before
	public void setUp() {
		// Seeded before MainActivity is built; the stored pattern 14789 is what draw(1, 4, 7, 8,
		// 9) reproduces.
		prefs("BoundData", "serial", "0123456789ABCDEF");
		prefs("SwitchData", "gesture", "on");
		prefs("GestureData", "gesture", "14789");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main looper's posts that fall due within 3.1 s, so the delayed hand-off to the
		// gesture screen has happened before getNextStartedActivity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		gestureIntent = shadowOf(main).getNextStartedActivity();
		gesture = Robolectric.buildActivity(GestureVerifyActivity.class, gestureIntent).setup().get();
	}

	/** The view drawn for a point, numbered 1 to 9 row by row. */
	private View point(int point) {
		// The container's first child holds the nine point views in row order, so point 5 is index
		// 4; its second child is the one that takes the touches.
		ViewGroup grid = (ViewGroup) ((ViewGroup) gesture.findViewById(R.id.gesture_container)).getChildAt(0);
		return grid.getChildAt(point - 1);
	}

	/** Moves a finger over the middles of the drawn points, with real MotionEvents. */
	private void press(int... points) {
		for (int i = 0; i < points.length; i++) {
			View point = point(points[i]);
			// Centre of the point relative to the grid, e.g. left 120 and width 80 give x 160;
			// touch passes these same values to the container's second child.
			x = point.getLeft() + point.getWidth() / 2f;
			y = point.getTop() + point.getHeight() / 2f;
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
		return shadowOf(point(point).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rightPatternLeadsOnToTheTokenScreen() {
		View container = gesture.findViewById(R.id.gesture_container);
		assertInside(gesture.getWindow().getDecorView(), container);
		for (int i = 1; i <= 9; i++) {
			assertInside(container, point(i));
			assertTrue(point(i).getWidth() >= 40 && point(i).getHeight() >= 40);
		}
		assertInside(gesture.getWindow().getDecorView(), gesture.findViewById(R.id.text_other_account));
		draw(1, 4, 7, 8, 9);
		assertTrue(gesture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gesture).getResultCode());
		// Replays the result into MainActivity against the original request intent, which is what
		// leads it on to start ShowTokenActivity.
		shadowOf(main).receiveResult(gestureIntent, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowTokenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPatternsCountDownToTheDialog() {
		// Held without lifting so point 2 can be seen pressed; the UP below marks it wrong while
		// untouched point 5 stays normal.
		press(1, 2, 3);
		assertEquals(R.drawable.gesture_node_pressed, pointBackground(2));
		touch(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.gesture_node_wrong, pointBackground(2));
		assertEquals(R.drawable.gesture_node_normal, pointBackground(5));
		assertEquals("密码错误，您还可以输入4次", text(gesture, R.id.text_tip));
		assertNotNull(gesture.findViewById(R.id.text_tip).getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(R.drawable.gesture_node_normal, pointBackground(2));

		// Failures two to four count the tries left down to 1, so with the four left after the
		// first failure there are five tries in all.
		for (int left = 3; left > 0; left--) {
			draw(1, 4, 7);
			assertEquals("密码错误，您还可以输入" + left + "次", text(gesture, R.id.text_tip));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		}
		assertEquals(null, dialogMessage());
		// The fifth failure shows the dialog instead of a count, and the screen stays open until
		// its positive button is clicked and the looper idles.
		draw(9, 5, 1);
		assertEquals("手势验证错误", dialogMessage());
		assertFalse(gesture.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gesture.isFinishing());
	}
}
