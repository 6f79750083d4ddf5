/*
 * Checks which screen the splash activity MainActivity opens, depending on the SharedPreferences
 * written before it starts. Each test seeds the BoundData, GestureData and SwitchData files with
 * prefs. It then runs the activity through splash, which sets it up, advances the main looper past
 * the fade and returns the first intent started. With no serial the splash opens LoginActivity and
 * finishes. With a serial it opens ShowTokenActivity. With the gesture switch also on, it first
 * opens GestureVerifyActivity and stays alive; only when that screen returns RESULT_OK does it
 * open the token screen and finish.
 */
package com.zalrerio.one_time_pass_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalrerio.one_time_pass_demo.activity.LoginActivity;
import com.zalrerio.one_time_pass_demo.activity.ShowTokenActivity;
import com.zalrerio.one_time_pass_demo.gesture.GestureVerifyActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Writes with commit rather than apply, so the value is already stored when the activity under
	 * test reads it in its setup.
	 */
	private static void prefs(String file, String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	/** Runs the splash to the end of its fade and returns the screen it opened. */
	private static Intent splash(ActivityController<MainActivity> controller) {
		controller.setup();
		// Advances 3100 ms of virtual time on the paused main looper. The splash's delayed start
		// must fall inside this window; otherwise getNextStartedActivity returns null and the
		// class-name checks throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void unboundPhoneGoesToLogin() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		Intent next = splash(controller);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void boundPhoneGoesToToken() {
		// A serial is present and a gesture is stored, but the SwitchData switch is not set, so no
		// gesture check is expected before the token screen.
		prefs("BoundData", "serial", "0123456789ABCDEF");
		prefs("GestureData", "gesture", "12369");
		Intent next = splash(Robolectric.buildActivity(MainActivity.class));
		assertEquals(ShowTokenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void gestureCheckComesFirstAndItsOkLeadsToToken() {
		prefs("BoundData", "serial", "0123456789ABCDEF");
		prefs("SwitchData", "gesture", "on");
		prefs("GestureData", "gesture", "12369");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		Intent next = splash(controller);
		assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = controller.get();
		// The splash must stay open while the gesture check runs, because its result is delivered
		// to this same instance.
		assertFalse(main.isFinishing());

		// Feeds onActivityResult with the very intent that was started, as if the gesture screen
		// had passed.
		shadowOf(main).receiveResult(next, Activity.RESULT_OK, new Intent());
		Intent token = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowTokenActivity.class.getName(), token.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
