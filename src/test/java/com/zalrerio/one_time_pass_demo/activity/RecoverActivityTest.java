/*
 * Tests RecoverActivity, which writes the serial and recovery password typed by the user back into
 * BoundData. One test binds an account, clears BoundData, and expects the typed pair to be saved
 * again and SerialActivity opened. The other test checks the local length messages, then checks
 * that a well-formed pair the server does not know leaves BoundData empty.
 */
package com.zalrerio.one_time_pass_demo.activity;

import static com.zalrerio.one_time_pass_demo.TestSupport.bind;
import static com.zalrerio.one_time_pass_demo.TestSupport.click;
import static com.zalrerio.one_time_pass_demo.TestSupport.follow;
import static com.zalrerio.one_time_pass_demo.TestSupport.open;
import static com.zalrerio.one_time_pass_demo.TestSupport.pref;
import static com.zalrerio.one_time_pass_demo.TestSupport.prefs;
import static com.zalrerio.one_time_pass_demo.TestSupport.type;
import static com.zalrerio.one_time_pass_demo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Restoring a binding from its serial and recovery password. */
@RunWith(RobolectricTestRunner.class)
public class RecoverActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	/**
	 * Fills both fields and presses the recover screen's submit button, which has the id btnLogin.
	 */
	private static void recover(RecoverActivity recover, String serial, String password) {
		type(recover, R.id.txtSerial, serial);
		type(recover, R.id.txtPassword, password);
		click(recover, R.id.btnLogin);
	}

	@Test
	public void issuedSerialAndPasswordRestoreTheBinding() {
		String serial = bind("10001", "13800138000");
		String password = pref("BoundData", "password");
		prefs("BoundData", "serial", "");
		prefs("BoundData", "password", "");

		recover(open(RecoverActivity.class), serial, password);
		follow(SerialActivity.class);
		assertEquals(serial, pref("BoundData", "serial"));
		assertEquals(password, pref("BoundData", "password"));
	}

	@Test
	public void badLengthsAndWrongPairKeepNothing() {
		RecoverActivity recover = open(RecoverActivity.class);
		// Serials of 11 and 18 characters and passwords of 5 and 11 digits fail the local checks.
		// Each message is read right after the click, so the toast must be shown synchronously.
		String[][] cases = { { "0123456789A", "12345678", "序列号位数不正确！" },
				{ "0123456789ABCDEF01", "12345678", "序列号位数不正确！" },
				{ "0123456789ABCDEF", "12345", "恢复密码位数不正确！" },
				{ "0123456789ABCDEF", "12345678901", "恢复密码位数不正确！" } };
		for (String[] c : cases) {
			recover(recover, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// This pair passes the length checks but is unknown to the server. The error toast arrives
		// later, and BoundData's serial stays empty.
		recover(recover, "0123456789ABCDEF", "12345678");
		waitFor(() -> "序列号或恢复密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", pref("BoundData", "serial"));
	}
}
