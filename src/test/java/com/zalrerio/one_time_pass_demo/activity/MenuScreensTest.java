/*
 * Checks the menu screen and the screens reached from it, with StandInServer and the splash
 * started by setUp. The menu test clicks each list entry and matches the intent it starts. The
 * unbinding test binds an account through TestSupport.bind, then drives the warning and unbind
 * screens with a wrong and then the right SMS code. It checks the saved binding, the token screen
 * and the recovery count the server reports. The remaining tests cover the switch-account warning,
 * the about screen's texts and link mask, and the help topics with their back buttons.
 */
package com.zalrerio.one_time_pass_demo.activity;

import static com.zalrerio.one_time_pass_demo.TestSupport.bind;
import static com.zalrerio.one_time_pass_demo.TestSupport.click;
import static com.zalrerio.one_time_pass_demo.TestSupport.follow;
import static com.zalrerio.one_time_pass_demo.TestSupport.open;
import static com.zalrerio.one_time_pass_demo.TestSupport.pref;
import static com.zalrerio.one_time_pass_demo.TestSupport.text;
import static com.zalrerio.one_time_pass_demo.TestSupport.type;
import static com.zalrerio.one_time_pass_demo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.util.Linkify;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.TestSupport;
import com.zalrerio.one_time_pass_demo.model.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	@Test
	public void menuListsSixEntriesThatOpenTheirScreens() {
		MenuActivity menu = open(MenuActivity.class);
		ListView list = menu.findViewById(R.id.list_menu);
		// The adapter must hold six rows, and row 1 must carry the unbinding title.
		assertEquals(6, list.getAdapter().getCount());
		TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.cell_title);
		assertEquals("账号解绑", title.getText().toString());

		Class<?>[] screens = { SerialActivity.class, UnbindWarningActivity.class, WarningActivity.class, null,
				InfoActivity.class, HelpActivity.class };
		// Positions are clicked from last to first. Position 3 has no screen in the table and is
		// skipped; TokenScreensTest clicks it for time calibration. After these clicks the menu
		// must be finishing.
		for (int i = 5; i >= 0; i--) {
			if (screens[i] != null) {
				shadowOf(list).performItemClick(i);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
		assertTrue(menu.isFinishing());
	}

	@Test
	public void unbindSendsACodeAndClearsTheBinding() {
		String serial = bind("10002", "13900139000");
		String password = pref("BoundData", "password");
		// The token screen is opened before unbinding so the test can check that a finished unbind
		// also finishes it.
		Activity token = open(ShowTokenActivity.class);
		UnbindWarningActivity warning = open(UnbindWarningActivity.class);
		assertEquals(warning.getString(R.string.unbind_warning_txt), text(warning, R.id.txtWarning));
		click(warning, R.id.btnConfirm);

		UnbindActivity unbind = follow(UnbindActivity.class);
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = StandInServer.lastSmsCode("13900139000");
		// Uses the same first-digit swap as AccountFlowTest. A wrong code of the right length must
		// bring the error toast and leave the saved serial unchanged.
		type(unbind, R.id.txtVerify, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		click(unbind, R.id.btnUnbind);
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(serial, pref("BoundData", "serial"));

		type(unbind, R.id.txtVerify, code);
		click(unbind, R.id.btnUnbind);
		follow(LoginActivity.class);
		assertEquals("", pref("BoundData", "serial"));
		assertEquals("", pref("BoundData", "password"));
		assertTrue(token.isFinishing());
		// After unbinding, the server reports a count of "0" for the old pair, where a fresh
		// binding gives "1".
		assertEquals("0", UserService.recoverPassword(serial, password).getReturnObj().getCount());
	}

	@Test
	public void switchAccountClearsTheBindingOrGoesBack() {
		TestSupport.prefs("BoundData", "serial", "0123456789ABCDEF");
		WarningActivity back = open(WarningActivity.class);
		// Back only finishes the warning and keeps the serial. Confirm on a second instance clears
		// the serial and opens LoginActivity.
		click(back, R.id.btnBack);
		assertTrue(back.isFinishing());
		assertEquals("0123456789ABCDEF", pref("BoundData", "serial"));

		click(open(WarningActivity.class), R.id.btnConfirm);
		follow(LoginActivity.class);
		assertEquals("", pref("BoundData", "serial"));
	}

	@Test
	public void aboutShowsVersionNameAndPhoneLink() {
		InfoActivity info = open(InfoActivity.class);
		assertEquals("1.2 版 Build : 15", text(info, R.id.txtNotify2));
		assertEquals("安全令", text(info, R.id.txtNotify4));
		TextView phone = info.findViewById(R.id.txtPhone);
		// The phone text ends with a newline, and autoLink is set to Linkify.ALL so the number can
		// be tapped.
		assertEquals("010-55501234\n", phone.getText().toString());
		assertEquals(Linkify.ALL, phone.getAutoLinkMask());
	}

	@Test
	public void helpTopicsOpenTheirContent() {
		HelpActivity help = open(HelpActivity.class);
		int[] buttons = { R.id.btnH1, R.id.btnH2, R.id.btnH3, R.id.btnH5 };
		String[] titles = { "什么是青松令?", "什么是恢复密码?", "无法绑定青松令?", "如何解绑青松令?" };
		// Each button must open HelpContentActivity with the title at the same index. Its back
		// button finishes only that content screen, and the help screen stays open until btnBack5
		// is pressed.
		for (int i = 0; i < buttons.length; i++) {
			click(help, buttons[i]);
			HelpContentActivity content = follow(HelpContentActivity.class);
			assertEquals(titles[i], text(content, R.id.tt));
			click(content, R.id.btnBack8);
			assertTrue(content.isFinishing());
		}
		assertFalse(help.isFinishing());
		click(help, R.id.btnBack5);
		assertTrue(help.isFinishing());
	}
}
