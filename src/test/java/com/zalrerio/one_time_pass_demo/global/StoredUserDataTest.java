/*
 * Covers stored user data: LocalUserService's separate store, get and clear calls for each field,
 * and GlobalConfig's cached user list through refreshRecentUser, save, load and clear. setUp
 * creates MainActivity before each test. The last test writes the stored list straight into
 * preferences through MainActivity.context.
 */
package com.zalrerio.one_time_pass_demo.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalrerio.one_time_pass_demo.MainActivity;
import com.zalrerio.one_time_pass_demo.httpUitl.LocalUserService;
import com.zalrerio.one_time_pass_demo.model.CacheUser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LocalUserService and GlobalConfig's cached user list. */
@RunWith(RobolectricTestRunner.class)
public class StoredUserDataTest {

	@Before
	public void setUp() {
		Robolectric.buildActivity(MainActivity.class).create();
	}

	private static CacheUser user(String id) throws Exception {
		CacheUser user = new CacheUser();
		user.readFrom(new JSONObject().put("user_id", id));
		return user;
	}

	private static ArrayList<String> ids(GlobalConfig config) {
		ArrayList<String> ids = new ArrayList<String>();
		for (CacheUser user : config.getCacheUserList()) {
			ids.add(user.getUserId());
		}
		return ids;
	}

	@Test
	public void localUserServiceStoresReadsAndClears() {
		LocalUserService.storeUid("10001");
		LocalUserService.storeUname("zhangsan");
		LocalUserService.storeToken("t-1");
		LocalUserService.storeUpassword("secret123");
		assertEquals("10001", LocalUserService.getUid());
		assertEquals("zhangsan", LocalUserService.getUname());
		assertEquals("t-1", LocalUserService.getToken());
		assertEquals("secret123", LocalUserService.getUpassword());
		LocalUserService.clearUid();
		LocalUserService.clearUname();
		LocalUserService.clearToken();
		LocalUserService.clearUpassword();
		// After clearing, each getter gives null, not an empty string.
		assertNull(LocalUserService.getUid());
		assertNull(LocalUserService.getUname());
		assertNull(LocalUserService.getToken());
		assertNull(LocalUserService.getUpassword());
	}

	@Test
	public void cachedUsersSaveLoadRefreshAndClear() throws Exception {
		GlobalConfig config = GlobalConfig.getInstance();
		config.setCacheUserList(new ArrayList<CacheUser>());
		config.getCacheUserList().add(user("a"));
		config.getCacheUserList().add(user("b"));
		config.getCacheUserList().add(user("c"));
		// Refreshing b moves it to the front and keeps the others in order: a, b, c becomes b, a,
		// c.
		config.refreshRecentUser(user("b"));
		config.save();
		// Nulling the list in memory makes the check below prove that load rebuilt it from what
		// save stored.
		config.setCacheUserList(null);
		config.load();
		assertEquals("[b, a, c]", ids(config).toString());

		config.clear();
		// After clear, load gives an empty list rather than null.
		config.load();
		assertEquals(0, config.getCacheUserList().size());
	}

	@Test
	public void loadReadsFiveEntriesAtMostAndSkipsBadOnes() {
		// Six entries, the second without user_id: load reads only the first five, drops the bad
		// one and keeps 1, 3, 4, 5, so entry 6 lies past the limit.
		MainActivity.context.getSharedPreferences(GlobalConstant.SERVICE_STRING, Context.MODE_PRIVATE).edit()
				.putString("cacheUserList", "[{\"user_id\":\"1\"},{\"name\":\"x\"},{\"user_id\":\"3\"},"
						+ "{\"user_id\":\"4\"},{\"user_id\":\"5\"},{\"user_id\":\"6\"}]").commit();
		GlobalConfig config = GlobalConfig.getInstance();
		config.load();
		assertEquals("[1, 3, 4, 5]", ids(config).toString());
	}
}
