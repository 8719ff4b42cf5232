// Replacement for the app's server, http://service.example (not to be had here); a small working one.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the app's server, http://service.example (not to be had), reached through the
 * JVM proxy setting (http.proxyHost/http.proxyPort = 127.0.0.1 and port()). Every request is a POST
 * of {"platform","pv","timestamp","versionCode","data":{...}}; the token comes as the cookie
 * "token". Every reply is {"code","codeDesc","timestamp"} plus "data" where the app reads it:
 * <ul>
 * <li>/client/install: issues a new client id; data {clientId}.</li>
 * <li>/user/login (clientId, platform, openid, unionid): finds or creates the user of
 * (platform, openid) and gives a new token; data {userId, rememberToken, expires (seconds)}.</li>
 * <li>/user/queryAsset: data {remainScore, totalScore}.</li>
 * <li>/user/checkin: adds FREE_SCORE to both scores once a day, data {freeScore}; 2001 (no data)
 * the second time the same day.</li>
 * <li>/user/share (platform) and /user/feedback (content, contactInfo, as the app URL-encoded
 * them): recorded, code 0. Feedback needs only a known client.</li>
 * <li>/user/logout: ends the token.</li>
 * </ul>
 * Codes: 1 a body that is not JSON or lacks a needed field, 3 an unknown clientId, 4 an unknown
 * userId, 5 a token that is ended or not the user's (checked by queryAsset, checkin, share,
 * logout). Unknown paths get HTTP 404.
 * <p>
 * State, in memory, readable by tests:
 * {@link #clients} clientId to the install data; {@link #users} userId to {@link User} (platform,
 * openid, unionid, clientId, remainScore, totalScore); {@link #checkins} userId to the days it
 * checked in; {@link #shares} and {@link #feedbacks} the data of each recorded request (with
 * "userId"); {@link #tokens} live token to userId.
 */
public class AppServer {

	public static final int FREE_SCORE = 10;
	public static final long EXPIRES_SECONDS = 30L * 24 * 3600;

	public static class User {
		public final String userId, platform, openid, unionid, clientId;
		public volatile long remainScore, totalScore;

		User(String userId, String platform, String openid, String unionid, String clientId) {
			this.userId = userId;
			this.platform = platform;
			this.openid = openid;
			this.unionid = unionid;
			this.clientId = clientId;
		}
	}

	public final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
	public final Map<String, User> users = new ConcurrentHashMap<>();
	public final Map<String, Set<LocalDate>> checkins = new ConcurrentHashMap<>();
	public final List<JSONObject> shares = new CopyOnWriteArrayList<>();
	public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
	public final Map<String, String> tokens = new ConcurrentHashMap<>();

	private final HttpServer server;

	private AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static AppServer start(int port) throws IOException {
		return new AppServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("AppServer listening on port " + appServer.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String token = cookie(exchange.getRequestHeaders().getFirst("Cookie"), "token");
		JSONObject reply;
		try {
			reply = answer(path, readAll(exchange.getRequestBody()), token);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reply for a path, null for an unknown path. */
	private synchronized JSONObject answer(String path, String body, String token) throws JSONException {
		if (!path.matches("/client/install|/user/(login|queryAsset|checkin|share|feedback|logout)")) {
			return null;
		}
		JSONObject data;
		try {
			data = new JSONObject(body).getJSONObject("data");
		} catch (JSONException e) {
			return reply(1, "bad request");
		}
		if (path.equals("/client/install")) {
			String clientId = UUID.randomUUID().toString();
			clients.put(clientId, data);
			return reply(0, "ok").put("data", new JSONObject().put("clientId", clientId));
		}
		String clientId = text(data, "clientId");
		if (!clients.containsKey(clientId)) {
			return reply(3, "unknown client");
		}
		if (path.equals("/user/login")) {
			return login(clientId, data);
		}
		String userId = text(data, "userId");
		if (path.equals("/user/feedback")) {
			data.put("userId", userId);
			feedbacks.add(data);
			return reply(0, "ok");
		}
		User user = users.get(userId);
		if (user == null) {
			return reply(4, "unknown user");
		}
		if (token == null || !userId.equals(tokens.get(token))) {
			return reply(5, "login expired");
		}
		switch (path) {
		case "/user/queryAsset":
			return reply(0, "ok").put("data", new JSONObject().put("remainScore", user.remainScore)
					.put("totalScore", user.totalScore));
		case "/user/checkin":
			Set<LocalDate> days = checkins.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
			if (!days.add(LocalDate.now())) {
				return reply(2001, "checked in today");
			}
			user.remainScore += FREE_SCORE;
			user.totalScore += FREE_SCORE;
			return reply(0, "ok").put("data", new JSONObject().put("freeScore", FREE_SCORE));
		case "/user/share":
			shares.add(data);
			return reply(0, "ok");
		default: // /user/logout
			tokens.remove(token);
			return reply(0, "ok");
		}
	}

	private JSONObject login(String clientId, JSONObject data) throws JSONException {
		String platform = text(data, "platform");
		String openid = text(data, "openid");
		if (platform.isEmpty() || openid.isEmpty()) {
			return reply(1, "bad request");
		}
		User user = null;
		for (User u : users.values()) {
			if (u.platform.equals(platform) && u.openid.equals(openid)) {
				user = u;
			}
		}
		if (user == null) {
			user = new User(UUID.randomUUID().toString(), platform, openid, text(data, "unionid"), clientId);
			users.put(user.userId, user);
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.userId);
		return reply(0, "ok").put("data", new JSONObject().put("userId", user.userId)
				.put("rememberToken", token).put("expires", EXPIRES_SECONDS));
	}

	private static JSONObject reply(int code, String codeDesc) throws JSONException {
		return new JSONObject().put("code", code).put("codeDesc", codeDesc)
				.put("timestamp", System.currentTimeMillis());
	}

	/** A data field as text; "" when missing or null. */
	private static String text(JSONObject data, String key) {
		return data.isNull(key) ? "" : data.optString(key);
	}

	private static String cookie(String header, String name) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
