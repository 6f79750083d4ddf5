package com.zalrerio.one_time_pass_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.zalrerio.one_time_pass_demo.model.UserBound;
import com.zalrerio.one_time_pass_demo.model.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Shared steps of the tests: the stand-in server, waiting on the main looper, moving between screens. */
public final class TestSupport {

	/**
	 * Starts the stand-in server and runs the app's splash, which HttpUtils needs as its
	 * context, forgetting the screen it opens.
	 */
	public static MainActivity startApp() throws Exception {
		StandInServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** Runs the main looper until cond holds, failing after 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		waitFor(15000, cond);
	}

	public static void waitFor(long millis, BooleanSupplier cond) {
		long deadline = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Binds the account with this uid and phone through the app's own calls to the stand-in, as
	 * BoundActivity does, and saves the serial and recovery password in BoundData. Returns the
	 * serial.
	 */
	public static String bind(String uid, String phone) {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(UserService.requestVerifyCode(phone, "", app).isSuccess());
		String code = UserService.getAuthCode(phone).getReturnObj().getCode();
		String token = UserService.getAuthToken(code).getReturnObj().getAccessToken();
		UserBound bound = UserService.bindUser(uid, StandInServer.lastSmsCode(phone), phone, app, token).getReturnObj();
		prefs("BoundData", "serial", bound.getSerial());
		prefs("BoundData", "password", bound.getPassword());
		return bound.getSerial();
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Waits for the next screen started, checks it is cls and opens it. */
	public static <T extends Activity> T follow(Class<T> cls) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	public static void prefs(String file, String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String pref(String file, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Fails unless view has a size and lies whole inside outer, where both landed on the screen. */
	public static void assertInside(View outer, View view) {
		int[] o = new int[2];
		int[] v = new int[2];
		outer.getLocationOnScreen(o);
		view.getLocationOnScreen(v);
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && v[0] >= o[0] && v[1] >= o[1]
				&& v[0] + view.getWidth() <= o[0] + outer.getWidth() && v[1] + view.getHeight() <= o[1] + outer.getHeight());
	}

	/** The message of the latest alert dialog, or null when none is showing. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}
}
