/*
 * Drives the account screens on Robolectric against StandInServer, which setUp starts together
 * with the splash before each test. Tests type into fields, click buttons, and read started
 * intents, toasts and dialogs through TestSupport. Where an answer comes from the server, waitFor
 * keeps idling the main looper until the expected text appears. The binding test walks login, then
 * binding with the SMS code the server issued, then the serial screen, whose saved pair is checked
 * against the server, and finally the token screen. The other tests cover length rules, wrong
 * answers, password masking, the reset link and the screenshot file.
 */
package com.zalrerio.one_time_pass_demo.activity;

import static com.zalrerio.one_time_pass_demo.TestSupport.click;
import static com.zalrerio.one_time_pass_demo.TestSupport.dialogMessage;
import static com.zalrerio.one_time_pass_demo.TestSupport.follow;
import static com.zalrerio.one_time_pass_demo.TestSupport.open;
import static com.zalrerio.one_time_pass_demo.TestSupport.pref;
import static com.zalrerio.one_time_pass_demo.TestSupport.prefs;
import static com.zalrerio.one_time_pass_demo.TestSupport.text;
import static com.zalrerio.one_time_pass_demo.TestSupport.type;
import static com.zalrerio.one_time_pass_demo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.TestSupport;
import com.zalrerio.one_time_pass_demo.httpUitl.HttpUrl;
import com.zalrerio.one_time_pass_demo.model.UserService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Start page, account login, binding, serial and recovery password. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	/**
	 * Grants or denies READ_PHONE_STATE on the shadowed TelephonyManager. tearDown sets it back to
	 * granted after every test.
	 */
	private static void phoneStatePermission(boolean granted) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(granted);
	}

	@After
	public void tearDown() {
		phoneStatePermission(true);
	}

	/**
	 * Pops the oldest intent started from the application that has not been read yet, or returns
	 * null. Each call consumes one intent, so reads must follow the order of the clicks.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for BoundActivity's SMS code and returns it. */
	private static String smsCode(String phone) {
		// Waiting for the toast first ensures the server has issued the code before lastSmsCode
		// reads it for this phone.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		return StandInServer.lastSmsCode(phone);
	}

	@Test
	public void startPageOpensLoginRecoveryAndHelp() {
		LoginActivity start = open(LoginActivity.class);
		// LoginActivity keeps a static context field, and it must point at the instance just
		// created.
		assertSame(start, LoginActivity.context);
		click(start, R.id.btnHelp);
		assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(start, R.id.btnRecoverPass1);
		assertEquals(RecoverActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(start, R.id.btnLogin2);
		assertEquals(LoginINActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void newUserBindsSeededAccountThroughTheScreens() {
		// As on Android 10 and later, the phone refuses its device id.
		phoneStatePermission(false);
		// follow waits for the intent started by this click and builds LoginINActivity from it.
		click(open(LoginActivity.class), R.id.btnLogin2);
		LoginINActivity login = follow(LoginINActivity.class);
		type(login, R.id.txtUid, "zhangsan");
		type(login, R.id.txtPassword, "secret123");
		click(login, R.id.btnLogin);

		BoundActivity bound = follow(BoundActivity.class);
		// After a good login, the account's phone is stored in LoginPhoneData. The binding screen
		// shows it masked: the first four and last three digits stay, and the middle four become
		// stars.
		assertEquals("13800138000", pref("LoginPhoneData", "phone"));
		assertEquals("1380****000", text(bound, R.id.txtNum));
		type(bound, R.id.verify, smsCode("13800138000"));
		click(bound, R.id.btnBound);

		SerialActivity serial = follow(SerialActivity.class);
		String number = pref("BoundData", "serial");
		String password = pref("BoundData", "password");
		// The serial must be 16 uppercase hex characters and the recovery password 8 digits. The
		// serial screen must show exactly the saved values.
		assertTrue(number.matches("[0-9A-F]{16}"));
		assertTrue(password.matches("[0-9]{8}"));
		assertEquals(number, text(serial, R.id.txtSerialNum));
		assertEquals(password, text(serial, R.id.txtRecoverNum));
		// The server must answer a count of "1" for the fresh pair. After unbinding,
		// MenuScreensTest expects "0" for the same call.
		assertEquals("1", UserService.recoverPassword(number, password).getReturnObj().getCount());

		click(serial, R.id.btnComplete2);
		follow(ShowTokenActivity.class);
	}

	@Test
	public void loginChecksLengthsAndReportsServerAnswers() {
		LoginINActivity login = open(LoginINActivity.class);
		// A one-letter uid fails the local length check, and a dialog appears at once without
		// waiting. The next case fixes the uid and shortens the password to five characters.
		type(login, R.id.txtUid, "z");
		type(login, R.id.txtPassword, "secret123");
		click(login, R.id.btnLogin);
		assertEquals("用户名位数不正确", dialogMessage());

		type(login, R.id.txtUid, "zhangsan");
		type(login, R.id.txtPassword, "12345");
		click(login, R.id.btnLogin);
		assertEquals("密码位数不正确", dialogMessage());

		// A password of valid length but wrong value goes to the server. The error comes back as a
		// toast, and the login button must be enabled again.
		type(login, R.id.txtPassword, "wrong-password");
		click(login, R.id.btnLogin);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

		// This account signs in but has no bound phone. A dialog is expected, and no next screen
		// is started and the activity is not finishing.
		type(login, R.id.txtUid, "wangwu");
		type(login, R.id.txtPassword, "wangwu2024");
		click(login, R.id.btnLogin);
		waitFor(() -> dialogMessage() != null && dialogMessage().contains("没有绑定手机号"));
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void loginTogglesPasswordAndLinksToReset() {
		LoginINActivity login = open(LoginINActivity.class);
		EditText password = login.findViewById(R.id.txtPassword);
		// btnHind toggles masking: the first click removes PasswordTransformationMethod and the
		// second click restores it.
		click(login, R.id.btnHind);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.btnHind);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		// The forgotten-password button opens HttpUrl.RESET_PASSWORD with ACTION_VIEW instead of
		// an app screen.
		click(login, R.id.btnForgetPass);
		Intent browse = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(HttpUrl.RESET_PASSWORD, browse.getDataString());
	}

	@Test
	public void bindingNeedsTheRightSixCharacterCode() {
		// Seeds the uid and phone directly, so BoundActivity requests a code as soon as it opens,
		// without going through login.
		prefs("LoginData", "uid", "10002");
		prefs("LoginPhoneData", "phone", "13900139000");
		BoundActivity bound = open(BoundActivity.class);
		String code = smsCode("13900139000");

		type(bound, R.id.verify, "12345");
		click(bound, R.id.btnBound);
		assertEquals("验证码位数不正确", dialogMessage());

		// Swaps only the first digit of the issued code: 9 becomes 0 and any other digit becomes
		// 9, so 482913 becomes 982913. The code keeps six characters but cannot match the issued
		// one, so the server refuses it, the button is re-enabled and no serial is saved.
		type(bound, R.id.verify, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		click(bound, R.id.btnBound);
		waitFor(() -> "短信验证码错误".equals(dialogMessage()));
		waitFor(() -> bound.findViewById(R.id.btnBound).isEnabled());
		assertEquals("", pref("BoundData", "serial"));
	}

	@Test
	public void serialScreenSavesScreenshotUnderDcimCamera() {
		// Mounts external storage and creates DCIM but not DCIM/Camera, so camera.list returns one
		// file only if the save creates that directory itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		prefs("BoundData", "serial", "0123456789ABCDEF");
		prefs("BoundData", "password", "12345678");
		SerialActivity serial = open(SerialActivity.class);
		click(serial, R.id.btnSave);
		// The list is read right after the click without waiting, so the file must already be
		// written when the click returns.
		String[] shots = camera.list();
		assertEquals(1, shots.length);
		assertTrue(shots[0].startsWith("Screen_ExampleSecurity_"));
		assertEquals("屏幕截图已保存,存储目录：DCIM/Camera", ShadowToast.getTextOfLatestToast());
	}
}
