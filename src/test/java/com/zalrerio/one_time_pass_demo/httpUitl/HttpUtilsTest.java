/*
 * Calls HttpUtils' public request helpers against a local HTTPS server whose paths each answer
 * with one fixed status and body. The first setUp creates the server, which all tests share
 * through static fields and which is stopped after the class. setUp still starts the app and opens
 * LoginActivity before every test. Requests go to a host name on the server's port, so they arrive
 * only if that name resolves to this machine and the client accepts the certificate of
 * StandInServer's TLS context.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalrerio.one_time_pass_demo.TestSupport;
import com.zalrerio.one_time_pass_demo.activity.LoginActivity;
import com.zalrerio.one_time_pass_demo.model.AuthCode;
import com.zalrerio.one_time_pass_demo.model.User;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** HttpUtils' public calls through HttpClient and HttpResponse, against replies served here. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private static HttpsServer server;
	private static String base;
	/**
	 * Sent with every call; downFile names its file from filename, giving report.json.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
		TestSupport.open(LoginActivity.class);
		params.put("filename", "report");
		if (server == null) {
			// Port 0 lets the system pick a free port; base is built after start from the port
			// actually bound.
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(StandInServer.sslContext()));
			serve("/list", 200, "{\"status\":1,\"token\":\"t-1\",\"users\":[{\"uid\":\"1\",\"uname\":\"a\"},{\"uid\":\"2\"}],\"admins\":[{\"uid\":\"9\"}]}");
			serve("/ok", 200, "{\"status\":1,\"message\":\"done\"}");
			serve("/plain", 200, "{\"status\":1,\"data\":\"12:30\"}");
			serve("/created", 201, "");
			serve("/broken", 500, "{\"status\":1}");
			serve("/file", 200, "file body");
			serve("/oauth-error", 200, "{\"error\":\"invalid_request\",\"error_description\":\"no such user\"}");
			// Answers 302 with a Location holding both %20 and +, so the redirect test can check
			// that both decode to spaces; length -1 sends no body.
			server.createContext("/moved", ex -> {
				ex.getResponseHeaders().set("Location", base + "/ok?name=a%20b+c");
				ex.sendResponseHeaders(302, -1);
				ex.close();
			});
			server.start();
			base = "https://login.service.example:" + server.getAddress().getPort();
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static void serve(String path, int status, String body) {
		server.createContext(path, (HttpExchange ex) -> {
			ex.getRequestBody().readAllBytes();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// With HttpServer, -1 means no body and 0 would mean chunked, so the empty 201 reply
			// is sent with -1.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		});
	}

	@Test
	public void postListReadsOneFieldOrSeveral() {
		// Parses the users array; as a side effect, the reply's token lands in LocalUserService.
		Result<List<User>> one = HttpUtils.postList(User.class, base + "/list", params, "users");
		assertTrue(one.isSuccess());
		assertEquals("2", one.getReturnObj().get(1).getUserId());
		assertEquals("a", one.getReturnObj().get(0).getUserName());
		assertEquals("t-1", LocalUserService.getToken());

		Result<HashMap<String, List<User>>> several = HttpUtils.postList(User.class, base + "/list", params,
				Arrays.asList("users", "admins"));
		assertTrue(several.isSuccess());
		assertEquals(2, several.getReturnObj().get("users").size());
		assertEquals("9", several.getReturnObj().get("admins").get(0).getUserId());

		// One missing field fails the whole call, and no map is returned.
		Result<HashMap<String, List<User>>> missing = HttpUtils.postList(User.class, base + "/list", params,
				Arrays.asList("users", "guests"));
		assertFalse(missing.isSuccess());
		assertNull(missing.getReturnObj());
	}

	@Test
	public void putCountsTwoHundredAndTwoHundredOneAsSuccess() {
		assertTrue(HttpUtils.putJsonWithoutRet(base + "/ok", params, new HashMap<String, List<String>>()).isSuccess());
		assertTrue(HttpUtils.putJsonWithoutRet(base + "/created", params, new HashMap<String, List<String>>()).isSuccess());
		// A 500 fails with the network error message even though its body says status 1, so the
		// HTTP code decides.
		Result<Void> broken = HttpUtils.putJsonWithoutRet(base + "/broken", params, new HashMap<String, List<String>>());
		assertFalse(broken.isSuccess());
		assertEquals("网络出现异常", broken.getMsg());
	}

	@Test
	public void downFileWritesThePayloadUnderExternalStorage() throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "safecampus/report.json");
		assertEquals(file, HttpUtils.downFile(base + "/file", params));
		assertEquals("file body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void redirectIsFollowedAndDecoded() {
		Result<String> moved = HttpUtils.getRedirectUrl(base + "/moved");
		assertTrue(moved.isSuccess());
		assertEquals(base + "/ok?name=a b c", moved.getReturnObj());
		// Nothing listens on port 1, so the connection fails and the link error message is given.
		Result<String> unreachable = HttpUtils.getRedirectUrl("https://login.service.example:1/");
		assertFalse(unreachable.isSuccess());
		assertEquals("链接错误", unreachable.getMsg());
	}

	@Test
	public void parseParamsSplitsPairs() {
		// Trace: a=1 gives a:1, b gives b with an empty value, =x gives an empty key with x, c=1=2
		// keeps only 1, the empty pair between && is skipped, and d= gives d with an empty value.
		Map<String, String> map = HttpUtils.parseParams("a=1&b&=x&c=1=2&&d=");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "");
		expected.put("", "x");
		expected.put("c", "1");
		expected.put("d", "");
		assertEquals(expected, map);
	}

	@Test
	public void objectCallsReadStatusMessageOrOAuthError() {
		Result<User> ok = HttpUtils.postJsonRetObj4(User.class, base + "/ok", params);
		assertTrue(ok.isSuccess());
		assertEquals("done", ok.getMsg());

		// The OAuth variant reports error_description as the message; a reply without error counts
		// as success.
		Result<AuthCode> refused = HttpUtils.postJsonRetObj_OAuth(AuthCode.class, base + "/oauth-error", params);
		assertFalse(refused.isSuccess());
		assertEquals("no such user", refused.getMsg());
		assertTrue(HttpUtils.postJsonRetObj_OAuth(AuthCode.class, base + "/ok", params).isSuccess());
	}

	@Test
	public void attributeThatIsPlainTextGivesNoObject() {
		String url = base + "/plain";
		// data holds the plain text 12:30, not an object, so all four variants succeed with no
		// object.
		List<Result<User>> results = Arrays.asList(HttpUtils.postJsonRetObj(User.class, url, params, "data"),
				HttpUtils.postJsonRetObj1(User.class, url, params, new HashMap<String, List<String>>(), "data"),
				HttpUtils.postJsonRetObj2(User.class, url, params, "data"),
				HttpUtils.postJsonRetObj3(User.class, url, params, "data"));
		for (Result<User> result : results) {
			assertTrue(result.isSuccess());
			assertNull(result.getReturnObj());
		}
	}

	@Test
	public void failedRequestsGiveStatusFour() throws Exception {
		// postRequest reports failure as status 4 in its JSON for an HTTP 500 and for an
		// unreachable host alike, the latter with the network error description.
		JSONObject broken = HttpUtils.postRequest(base + "/broken", params);
		assertEquals(4, broken.getInt(HttpUtils.CODE));
		JSONObject unreachable = HttpUtils.postRequest("https://login.service.example:1/", params);
		assertEquals(4, unreachable.getInt(HttpUtils.CODE));
		assertEquals("网络出现异常", unreachable.getString(HttpUtils.ERROR_DESCRIPTION));
	}
}
