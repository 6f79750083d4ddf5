/*
 * Stand-in for the game's account, OAuth, SMS, security-token and WebSocket servers, which
 * can't be had here. It serves the app's own addresses on this machine: HTTPS for
 * login.service.example and oauthapp.service.example on 127.0.0.1:443, WSS for ws1.example and
 * ws2.example on 127.0.0.2:443 (the build's hosts file maps the names, its key store holds the
 * certificate). Accounts come from accounts.txt beside this file; SMS codes are printed and
 * kept per phone. Its game side (requestLogin, cancelLogin, answerOf) is called by tests and
 * runs, and its clock can be moved to show time calibration.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	static class Account {
		String name, password, uid, phone;
	}

	static class Binding {
		String password;
		final List<Account> accounts = new ArrayList<Account>();
	}

	static class LoginRequest {
		String rnd, source, location;
		long time, deadline;
	}

	private static boolean started;
	private static SSLContext sslContext;
	private static final SecureRandom random = new SecureRandom();
	private static final List<Account> accounts = new ArrayList<Account>();
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static final Map<String, Account> authCodes = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Binding> bindings = new ConcurrentHashMap<String, Binding>();
	private static final Map<String, LoginRequest> pending = new ConcurrentHashMap<String, LoginRequest>();
	private static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private static final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<String, List<WebSocket>>();
	private static volatile long clockOffset;

	/** Starts the servers once per JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		loadAccounts(new File("stubs/server/standin/accounts.txt"));
		String dir = System.getProperty("test.net.dir", "target/test-net");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		https.createContext("/", StandInServer::handle);
		https.start();

		final CountDownLatch wsStarted = new CountDownLatch(1);
		WebSocketServer wss = new WebSocketServer(new InetSocketAddress("127.0.0.2", 443)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				for (List<WebSocket> list : sockets.values()) {
					list.remove(conn);
				}
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				onSocketMessage(conn, message);
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				wsStarted.countDown();
			}
		};
		wss.setReuseAddr(true);
		wss.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
		wss.start();
		wsStarted.await();
		started = true;
	}

	/** The TLS context of the servers, for a test that serves replies of its own. */
	public static SSLContext sslContext() {
		return sslContext;
	}

	private static void loadAccounts(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			Account a = new Account();
			a.name = f[0];
			a.password = f[1];
			a.uid = f[2];
			a.phone = f[3].equals("-") ? null : f[3];
			accounts.add(a);
		}
	}

	// ---- game side, clock and SMS, for tests and runs ----

	/** The server's clock in epoch seconds, moved by the settable offset. */
	public static long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	public static void setClockOffset(long seconds) {
		clockOffset = seconds;
	}

	/** The last SMS code sent to phone, or null. */
	public static String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public static boolean isRegistered(String serial) {
		List<WebSocket> list = sockets.get(serial);
		return list != null && !list.isEmpty();
	}

	/** A game asks serial's owner to approve a login; pushes it and returns its pin. */
	public static String requestLogin(String serial, String source, String location, int seconds) {
		LoginRequest r = new LoginRequest();
		r.rnd = String.format("%06d", random.nextInt(1000000));
		r.source = source;
		r.location = location;
		r.time = now();
		r.deadline = r.time + seconds;
		pending.put(serial, r);
		answers.remove(serial);
		push(serial, new JSONObject(Map.of("msgtype", "login", "rnd", r.rnd, "source", source,
				"location", location, "time", r.deadline)));
		return r.rnd;
	}

	/** The game withdraws serial's pending request. */
	public static void cancelLogin(String serial) {
		pending.remove(serial);
		push(serial, new JSONObject(Map.of("msgtype", "login_cancel")));
	}

	/** The answer given through loginnotify: "1" accept, "2" decline, null none. */
	public static String answerOf(String serial) {
		return answers.get(serial);
	}

	private static void push(String serial, JSONObject data) {
		String message = reply(1, null, data).toString();
		for (WebSocket conn : sockets.getOrDefault(serial, new ArrayList<WebSocket>())) {
			conn.send(message);
		}
	}

	private static void onSocketMessage(WebSocket conn, String message) {
		try {
			JSONObject json = new JSONObject(message);
			String serial = json.optString("serial");
			if ("reg".equals(json.optString("action"))) {
				sockets.computeIfAbsent(serial, k -> new java.util.concurrent.CopyOnWriteArrayList<WebSocket>()).add(conn);
			} else if ("heartbeat".equals(json.optString("action"))) {
				conn.send(reply(1, null, new JSONObject(Map.of("msgtype", "heartbeat"))).toString());
			}
		} catch (JSONException e) {
			conn.send(reply(0, "bad message", null).toString());
		}
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		JSONObject answer;
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer = route(host + ex.getRequestURI().getPath(), p, ex.getRequestHeaders().getFirst("Authorization"));
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static JSONObject reply(int status, String message, JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			if (message != null) {
				json.put("message", message);
			}
			if (data != null) {
				json.put("data", data);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static JSONObject oauthError(String error, String description) {
		return new JSONObject(Map.of("error", error, "error_description", description));
	}

	private static Account find(String key, String value) {
		for (Account a : accounts) {
			String field = key.equals("name") ? a.name : key.equals("uid") ? a.uid : a.phone;
			if (value != null && value.equals(field)) {
				return a;
			}
		}
		return null;
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static void sendSms(String phone, String message) {
		String code = digits(6);
		smsCodes.put(phone, code);
		System.out.println("[stand-in SMS to " + phone + "] " + message + code);
	}

	/** A phone's last code is used up when it matches. */
	private static boolean takeSmsCode(String phone, String code) {
		return phone != null && code != null && smsCodes.remove(phone, code);
	}

	private static JSONObject route(String target, Map<String, String> p, String authorization) throws JSONException {
		switch (target) {
		case "login.service.example/app/apiNewlogin": {
			Account a = find("name", p.get("username"));
			if (a == null || !a.password.equals(p.get("password"))) {
				return reply(0, "用户名或密码错误", null);
			}
			return reply(1, null, new JSONObject(Map.of("uid", a.uid, "uname", a.name)));
		}
		case "login.service.example/app/getphone": {
			Account a = find("uid", p.get("uid"));
			if (a == null) {
				return reply(0, "用户不存在", null);
			}
			JSONObject data = new JSONObject().put("uid", a.uid).put("phone", a.phone == null ? JSONObject.NULL : a.phone);
			return reply(1, null, data);
		}
		case "login.service.example/securityphone/loginhappend": {
			LoginRequest r = pending.get(p.getOrDefault("serial", ""));
			if (r == null) {
				return reply(0, "没有登录请求", null);
			}
			return reply(1, null, new JSONObject(Map.of("source", r.source, "location", r.location,
					"source_code", r.rnd, "allow", "0", "time", r.time)));
		}
		case "login.service.example/securityphone/loginnotify": {
			String serial = p.getOrDefault("serial", "");
			LoginRequest r = pending.get(serial);
			if (r == null || !r.rnd.equals(p.get("rnd")) || now() > r.deadline) {
				return reply(401, "登录请求不存在或已过期", null);
			}
			if (!totpMatches(serial, p.get("totp_code"))) {
				return reply(401, "动态口令错误", null);
			}
			String allow = p.get("allow");
			if (!"1".equals(allow) && !"2".equals(allow)) {
				return reply(401, "应答无效", null);
			}
			pending.remove(serial);
			answers.put(serial, allow);
			return reply(1, "1".equals(allow) ? "已同意登录" : "已拒绝登录", null);
		}
		case "oauthapp.service.example/index": {
			String name = p.get("username");
			Account a = find("name", name);
			a = a != null ? a : find("uid", name);
			a = a != null ? a : find("phone", name);
			if (a == null) {
				return oauthError("invalid_request", "用户不存在");
			}
			String code = new BigInteger(80, random).toString(16);
			authCodes.put(code, a);
			return new JSONObject(Map.of("code", code, "state", p.getOrDefault("state", "")));
		}
		case "oauthapp.service.example/index/getaccesstoken": {
			Account a = p.get("code") == null ? null : authCodes.remove(p.get("code"));
			if (a == null) {
				return oauthError("invalid_grant", "授权码无效");
			}
			String token = new BigInteger(128, random).toString(16);
			tokens.put(token, a);
			return new JSONObject(Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3600));
		}
		case "oauthapp.service.example/msg/sendmessage": {
			String phone = p.get("phone");
			if (find("phone", phone) == null) {
				return reply(0, "手机号未注册", null);
			}
			sendSms(phone, p.getOrDefault("message", ""));
			return reply(1, null, new JSONObject(Map.of("phone", phone)));
		}
		case "oauthapp.service.example/msg/validate": {
			String phone = p.get("phone");
			String code = p.get("phonecode");
			boolean ok = code != null && code.equals(smsCodes.get(phone));
			return ok ? reply(1, null, null) : reply(0, "验证码错误", null);
		}
		case "oauthapp.service.example/newsecurity/create": {
			String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
			Account a = token == null ? null : tokens.get(token);
			if (a == null) {
				return reply(0, "访问令牌无效", null);
			}
			if (!a.uid.equals(p.get("uid")) || a.phone == null || !a.phone.equals(p.get("phone"))) {
				return reply(0, "账号信息不符", null);
			}
			if (!takeSmsCode(a.phone, p.get("code"))) {
				return reply(0, "短信验证码错误", null);
			}
			String serial = String.format("%016X", random.nextLong());
			Binding b = new Binding();
			b.password = digits(8);
			b.accounts.add(a);
			bindings.put(serial, b);
			return reply(1, null, new JSONObject(Map.of("serial", serial, "password", b.password)));
		}
		case "oauthapp.service.example/newsecurity/recovery": {
			Binding b = bindings.get(p.getOrDefault("serial", ""));
			if (b == null || !b.password.equals(p.get("password"))) {
				return reply(0, "序列号或恢复密码错误", null);
			}
			return reply(1, null, new JSONObject(Map.of("count", String.valueOf(b.accounts.size()))));
		}
		case "oauthapp.service.example/newsecurity/unbindallrequest": {
			Binding b = bindings.get(p.getOrDefault("serial", ""));
			if (b == null || b.accounts.isEmpty()) {
				return reply(0, "此安全令没有绑定账号", null);
			}
			String phone = b.accounts.get(0).phone;
			sendSms(phone, "这是您解绑安全令的验证码：");
			return reply(1, null, new JSONObject(Map.of("phone", phone)));
		}
		case "oauthapp.service.example/newsecurity/unbindallconfirm": {
			Binding b = bindings.get(p.getOrDefault("serial", ""));
			if (b == null || !b.password.equals(p.get("password"))) {
				return reply(0, "序列号或恢复密码错误", null);
			}
			if (!takeSmsCode(p.get("phone"), p.get("code"))) {
				return reply(0, "短信验证码错误", null);
			}
			b.accounts.clear();
			return reply(1, null, null);
		}
		case "oauthapp.service.example/newsecurity/time":
			return reply(1, null, new JSONObject(Map.of("time", String.valueOf(now()))));
		default:
			return null;
		}
	}

	// ---- TOTP, as the app computes it: RFC 6238, HmacSHA1, 8 digits, 40-second steps ----

	/** The serial reversed, then each adjacent pair of characters swapped. */
	static String keyOf(String serial) {
		char[] c = new StringBuilder(serial).reverse().toString().toCharArray();
		for (int i = 0; i + 1 < c.length; i += 2) {
			char t = c[i];
			c[i] = c[i + 1];
			c[i + 1] = t;
		}
		return new String(c);
	}

	/** The code of serial at step (epoch seconds / 40). */
	public static String totp(String serial, long step) {
		try {
			byte[] key = new BigInteger("10" + keyOf(serial), 16).toByteArray();
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, 1, key.length - 1, "RAW"));
			byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
			int o = h[h.length - 1] & 0xf;
			int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
			return String.format("%08d", bin % 100000000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** serial's code now, on the server's clock. */
	public static String currentTotp(String serial) {
		return totp(serial, now() / 40);
	}

	private static boolean totpMatches(String serial, String code) {
		long step = now() / 40;
		for (long s = step - 1; s <= step + 1; s++) {
			if (totp(serial, s).equals(code)) {
				return true;
			}
		}
		return false;
	}
}
