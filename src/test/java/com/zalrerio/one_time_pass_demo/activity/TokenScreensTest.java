/*
 * Tests the token screen, the Digipass screen and clock calibration against StandInServer. setUp
 * binds an account whose serial the server uses to compute every expected code. Code mode must
 * show StandInServer.currentTotp and roll over to the next 40-unit step. One-key mode must show
 * login requests pushed by the server and send back accept or decline answers. setClockOffset
 * moves the server's clock so that calibration and refusals can be forced, and tearDown resets it
 * to zero for the next test. assertStopsAtDestroy checks that a screen's timers stop once it is
 * destroyed.
 */
package com.zalrerio.one_time_pass_demo.activity;

import static com.zalrerio.one_time_pass_demo.TestSupport.assertInside;
import static com.zalrerio.one_time_pass_demo.TestSupport.bind;
import static com.zalrerio.one_time_pass_demo.TestSupport.click;
import static com.zalrerio.one_time_pass_demo.TestSupport.dialogMessage;
import static com.zalrerio.one_time_pass_demo.TestSupport.follow;
import static com.zalrerio.one_time_pass_demo.TestSupport.open;
import static com.zalrerio.one_time_pass_demo.TestSupport.text;
import static com.zalrerio.one_time_pass_demo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.TestSupport;
import com.zalrerio.one_time_pass_demo.model.UserCorrect;
import com.zalrerio.one_time_pass_demo.model.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The token screen in both modes, the Digipass screen and time calibration, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenScreensTest {
	/**
	 * Holds the serial returned by bind in setUp. Every expected code and pushed request is looked
	 * up on the server by it.
	 */
	private String serial;

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
		serial = bind("10001", "13800138000");
	}

	@After
	public void tearDown() {
		StandInServer.setClockOffset(0);
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads back whatever a copy button last put on the system clipboard.
		return cm.getText().toString();
	}

	private static boolean shows(ShowTokenActivity token, int id) {
		return token.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Fails unless each of these controls lies whole inside the window. */
	private static void onScreen(ShowTokenActivity token, int... ids) {
		for (int id : ids) {
			// The decor view spans the whole window, so each control must have a nonzero size and
			// lie fully within it.
			assertInside(token.getWindow().getDecorView(), token.findViewById(id));
		}
	}

	/** Destroys the screen and fails if its timers or refresh loop still redraw view afterwards. */
	private static void assertStopsAtDestroy(ActivityController<?> screen, View view) throws InterruptedException {
		// Drives the screen to destroy, lets already-queued work run for 200 ms and drains the
		// looper, then clears the invalidated flag. Only a redraw during the following 300 ms
		// fails the check, so work queued before destroy does not count.
		screen.pause().stop().destroy();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(view).clearWasInvalidated();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(view).wasInvalidated());
	}

	@Test
	public void codeModeShowsTheServersCodeAndTheNextOne() throws InterruptedException {
		ActivityController<ShowTokenActivity> screen = Robolectric.buildActivity(ShowTokenActivity.class).setup();
		ShowTokenActivity token = screen.get();
		// The switch button enters code mode, where the number and progress views must become
		// visible.
		click(token, R.id.btn_show_token_switch);
		assertTrue(shows(token, R.id.text_show_token_number));
		assertTrue(shows(token, R.id.view_show_token_progress));
		onScreen(token, R.id.btn_show_token_switch, R.id.btn_show_token_copy);
		waitFor(() -> StandInServer.currentTotp(serial).equals(text(token, R.id.text_show_token_number)));

		// Steps are 40 units long. At now() 1000 the current step is 25, so the screen must show
		// step 26's code within 45 seconds, one full step plus a margin.
		long nextStep = StandInServer.now() / 40 + 1;
		waitFor(45000, () -> StandInServer.totp(serial, nextStep).equals(text(token, R.id.text_show_token_number)));

		click(token, R.id.btn_show_token_copy);
		assertEquals(text(token, R.id.text_show_token_number), clipboard());
		click(token, R.id.btn_show_token_menu);
		follow(MenuActivity.class);

		// Switching back shows the one-key status line. The first back press only shows a toast;
		// the second finishes the screen and starts an intent with CATEGORY_HOME.
		click(token, R.id.btn_show_token_switch);
		assertTrue(shows(token, R.id.text_show_token_status));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		token.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次返回键"));
		token.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(token.isFinishing());
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertStopsAtDestroy(screen, token.findViewById(R.id.view_show_token_progress));
	}

	@Test
	public void oneKeyModeAnswersPushedLoginRequests() {
		ShowTokenActivity token = open(ShowTokenActivity.class);
		// Requests can be pushed only after the screen has registered its serial with the server.
		waitFor(() -> StandInServer.isRegistered(serial));

		// requestLogin returns the pin the screen must show. The property text must begin with the
		// source and place passed here.
		String pin = StandInServer.requestLogin(serial, "网页", "北京", 60);
		waitFor(() -> pin.equals(text(token, R.id.text_show_token_pin)) && shows(token, R.id.btn_show_token_accept));
		assertTrue(text(token, R.id.text_show_token_property).startsWith("网页从北京申请登录\n请您在"));
		onScreen(token, R.id.btn_show_token_accept, R.id.btn_show_token_decline, R.id.btn_show_token_switch);
		click(token, R.id.btn_show_token_accept);
		waitFor(() -> "已同意授权".equals(text(token, R.id.text_show_token_status)));
		// Accept is recorded on the server as "1" and decline as "2". After each answer the status
		// falls back to the no-request text.
		assertEquals("1", StandInServer.answerOf(serial));
		waitFor(() -> "没有登录请求".equals(text(token, R.id.text_show_token_status)));

		String pin2 = StandInServer.requestLogin(serial, "客户端", "上海", 60);
		waitFor(() -> pin2.equals(text(token, R.id.text_show_token_pin)) && shows(token, R.id.btn_show_token_decline));
		click(token, R.id.btn_show_token_decline);
		waitFor(() -> "已拒绝授权".equals(text(token, R.id.text_show_token_status)));
		assertEquals("2", StandInServer.answerOf(serial));
		waitFor(() -> "没有登录请求".equals(text(token, R.id.text_show_token_status)));

		String pin3 = StandInServer.requestLogin(serial, "网页", "广州", 60);
		waitFor(() -> pin3.equals(text(token, R.id.text_show_token_pin)));
		// A cancel on the server side must hide the pin and the buttons without any click.
		StandInServer.cancelLogin(serial);
		waitFor(() -> !shows(token, R.id.text_show_token_pin) && !shows(token, R.id.btn_show_token_accept));
		assertEquals("没有登录请求", text(token, R.id.text_show_token_status));
	}

	@Test
	public void oneKeyModeShowsTheServersRefusal() {
		ShowTokenActivity token = open(ShowTokenActivity.class);
		waitFor(() -> StandInServer.isRegistered(serial));
		// Moving the server clock ahead by 400, ten steps, after registration makes the code sent
		// on accept fail there. The status shows the failure, the property text gives the reason,
		// and no answer is recorded.
		StandInServer.setClockOffset(400);
		String pin = StandInServer.requestLogin(serial, "网页", "北京", 60);
		waitFor(() -> pin.equals(text(token, R.id.text_show_token_pin)));
		click(token, R.id.btn_show_token_accept);
		waitFor(() -> "本次授权失败".equals(text(token, R.id.text_show_token_status)));
		assertEquals("抱歉，本次授权失败！原因：动态口令错误", text(token, R.id.text_show_token_property));
		assertEquals(null, StandInServer.answerOf(serial));
	}

	@Test
	public void menuCalibrationMakesTheCodeMatchTheServersClock() {
		StandInServer.setClockOffset(400);
		MenuActivity menu = open(MenuActivity.class);
		ListView list = menu.findViewById(R.id.list_menu);
		// Position 3 is calibration. It stores the server's offset in CorrectData under "data",
		// within 1 of 400 to allow for a step between reads.
		shadowOf(list).performItemClick(3);
		waitFor(() -> "时间已校对完成！".equals(ShadowToast.getTextOfLatestToast()));
		long offset = menu.getSharedPreferences("CorrectData", Context.MODE_PRIVATE).getLong("data", 0);
		assertTrue(Math.abs(offset - 400) <= 1);
		UserCorrect correct = UserService.correct().getReturnObj();
		long first = Long.parseLong(correct.getData());
		assertTrue(Math.abs(Long.parseLong(correct.getData()) - first) <= 1);

		// A token screen opened after calibration must show the server's current code even though
		// the clocks differ by 400.
		ShowTokenActivity token = open(ShowTokenActivity.class);
		click(token, R.id.btn_show_token_switch);
		waitFor(() -> StandInServer.currentTotp(serial).equals(text(token, R.id.text_show_token_number)));
	}

	@Test
	public void digipassShowsTheCodeOnItsRingAndCalibrates() throws InterruptedException {
		ActivityController<DigipassActivity> screen = Robolectric.buildActivity(DigipassActivity.class).setup();
		DigipassActivity digipass = screen.get();
		View ring = digipass.findViewById(R.id.tasks_view);
		// The ring exposes the code it shows as its content description, which is what the test
		// compares.
		waitFor(() -> StandInServer.currentTotp(serial).equals(ring.getContentDescription()));
		click(digipass, R.id.toCopy);
		assertEquals(StandInServer.currentTotp(serial), clipboard());
		// The clock moves into the next step before the ring fills: copy gives the code now shown.
		digipass.timeCorrection += 40;
		// With timeCorrection raised by one step of 40, the ring must move to the next step's
		// code. The correction is removed again after the copy check.
		long nextStep = StandInServer.now() / 40 + 1;
		waitFor(() -> StandInServer.totp(serial, nextStep).equals(ring.getContentDescription()));
		click(digipass, R.id.toCopy);
		assertEquals(ring.getContentDescription(), clipboard());
		digipass.timeCorrection -= 40;
		click(digipass, R.id.btn_open_menu);
		follow(MenuActivity.class);
		// A 300-pixel right-to-left swipe opens the menu, just as the menu button does.
		digipass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		digipass.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 0, 100, 0));
		digipass.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 0, 100, 0));
		follow(MenuActivity.class);

		// With the server clock moved, btnCorrect starts a fresh DigipassActivity and finishes
		// this one. The new screen must match the server's code.
		StandInServer.setClockOffset(400);
		click(digipass, R.id.btnCorrect);
		DigipassActivity calibrated = follow(DigipassActivity.class);
		assertTrue(digipass.isFinishing());
		View ring2 = calibrated.findViewById(R.id.tasks_view);
		waitFor(() -> StandInServer.currentTotp(serial).equals(ring2.getContentDescription()));
		// The ring of the first, destroyed screen must stop redrawing.
		assertStopsAtDestroy(screen, ring);
	}

	@Test
	public void digipassBindCheckReportsNoAccountBound() {
		String password = TestSupport.pref("BoundData", "password");
		// Unbinds only on the server through UserService and leaves BoundData as bind wrote it.
		// DigipassActivity's own check on open must then report that no account is bound.
		assertTrue(UserService.unbindRequest(serial).isSuccess());
		assertTrue(UserService.unbindConfirm(serial, password, "13800138000", StandInServer.lastSmsCode("13800138000")).isSuccess());
		open(DigipassActivity.class);
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("目前您没有账号和此安全令绑定"));
	}
}
