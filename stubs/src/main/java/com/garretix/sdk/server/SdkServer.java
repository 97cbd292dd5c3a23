package com.garretix.sdk.server;

import com.garretix.sdk.utils.Sha1;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's account and billing server (the real service cannot be had): a small
 * working server on 127.0.0.1 at a port it picks, state in memory. It checks each request's
 * signature against the app key, hands out device identifies and tokens, keeps users, SMS codes,
 * recharge orders and pay logs, and answers {"code":..,"msg":..,"data":..} in the shapes the
 * SDK's protocols parse. Nothing is ever charged: only a test's own call of markPaid pays an
 * order, and setGold sets a user's gold.
 */
public class SdkServer {

	private final String appKey;
	private final HttpServer server;
	private final Random random = new Random();
	private int serial = 10000;

	/** imei -> the device identify given to it */
	private final Map<String, String> identifies = new HashMap<String, String>();
	/** device identify -> uid its tokens are logged in as ("0": none) */
	private final Map<String, String> devices = new HashMap<String, String>();
	/** token -> device identify */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** mobile -> user */
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	/** mobile -> last SMS code sent */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** order number -> recharge order */
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private final List<Map<String, String>> payLogs = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> notifications = new ArrayList<Map<String, String>>();

	public SdkServer(String appKey) throws IOException {
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** the base address, to be set as the system property garretix.server */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized void setGold(String mobile, String gold) {
		users.get(mobile).put("gold", gold);
	}

	public synchronized String lastOrderNumber() {
		String last = null;
		for (String number : orders.keySet()) {
			last = number;
		}
		return last;
	}

	/** marks the order paid and adds its amount to its user's gold */
	public synchronized void markPaid(String orderNumber) {
		Map<String, String> order = orders.get(orderNumber);
		order.put("order_status", "2");
		order.put("update_time", now());
		Map<String, String> user = userByUid(order.get("uid"));
		user.put("gold", add(user.get("gold"), order.get("amount")));
	}

	public synchronized List<Map<String, String>> notifications() {
		return new ArrayList<Map<String, String>>(notifications);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody())
				: exchange.getRequestURI().getRawQuery();
		List<String[]> pairs = new ArrayList<String[]>();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			String[] p = { URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8") };
			pairs.add(p);
			params.put(p[0], p[1]);
		}
		String body;
		try {
			synchronized (this) {
				body = answer(exchange.getRequestURI().getPath().substring(1), pairs, params,
						exchange.getRequestHeaders().getFirst("token")).toString();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject answer(String path, List<String[]> pairs, Map<String, String> p, String token)
			throws JSONException, IOException {
		if (!signature(pairs).equals(p.get("signature"))) {
			return result(100001, "签名错误", null);
		}
		if (path.equals("Auth/registerDevice")) {
			// a device registering again is the same device: it keeps its identify and session
			String identify = identifies.get(p.get("imei"));
			if (identify == null) {
				identify = "D" + (++serial) + Integer.toHexString(random.nextInt());
				identifies.put(p.get("imei"), identify);
				devices.put(identify, "0");
			}
			return result(0, "成功", new JSONObject().put("identify", identify));
		}
		if (path.equals("Auth/token")) {
			String identify = p.get("identify");
			if (!devices.containsKey(identify)) {
				return result(100003, "设备未注册", null);
			}
			String newToken = "T" + (++serial) + Integer.toHexString(random.nextInt());
			tokens.put(newToken, identify);
			return result(0, "成功", new JSONObject().put("token", newToken).put("expires", "7200")
					.put("uid", devices.get(identify)));
		}
		String identify = tokens.get(token);
		if (identify == null) {
			return result(100004, "token不存在", null);
		}
		String mobile = p.get("mobile");
		Map<String, String> user = users.get(mobile);
		String code = codes.get(mobile);
		if (path.equals("SmsCode/send")) {
			if ("0".equals(p.get("target")) && user != null) {
				return result(300002, "手机号已被注册", null);
			}
			if (!"0".equals(p.get("target")) && user == null) {
				return result(300010, "用户不存在", null);
			}
			code = String.format("%04d", random.nextInt(10000));
			codes.put(mobile, code);
			System.out.println("SdkServer: SMS code " + code + " sent to " + mobile);
			return result(0, "成功", null);
		}
		if (path.equals("Sdk/userRegister")) {
			if (user != null) {
				return result(300002, "手机号已被注册", null);
			}
			if (code == null || !code.equals(p.get("sms_code"))) {
				return result(300005, "验证码错误", null);
			}
			user = new HashMap<String, String>();
			user.put("uid", String.valueOf(++serial));
			user.put("mobile", mobile);
			user.put("nickname", p.get("nickname"));
			user.put("password", p.get("password"));
			user.put("create_time", now());
			user.put("score", "0");
			user.put("gold", "0");
			users.put(mobile, user);
			return logIn(identify, user);
		}
		if (path.equals("Sdk/userLogin")) {
			user = users.get(p.get("username"));
			if (user == null) {
				return result(300010, "用户不存在", null);
			}
			code = codes.get(p.get("username"));
			if (user.containsKey("need_code") && (code == null || !code.equals(p.get("sms_code")))) {
				return result(300016, "请输入短信验证码", null);
			}
			if (!user.get("password").equals(p.get("password"))) {
				user.put("need_code", "1");
				return result(300011, "密码错误", null);
			}
			user.remove("need_code");
			return logIn(identify, user);
		}
		if (path.equals("User/resetPassword")) {
			if (user == null) {
				return result(300010, "用户不存在", null);
			}
			if (code == null || !code.equals(p.get("sms_code"))) {
				return result(300005, "验证码错误", null);
			}
			user.put("password", p.get("password"));
			user.remove("need_code");
			return logIn(identify, user);
		}
		if (path.equals("Sdk/gameNotify")) {
			notifications.add(new HashMap<String, String>(p));
			return result(0, "成功", null);
		}
		if (path.equals("Payment/getOrderInfo")) {
			Map<String, String> order = orders.get(p.get("order_number"));
			if (order == null) {
				return result(300014, "订单不存在", null);
			}
			return result(0, "成功", new JSONObject().put("order_status", order.get("order_status")));
		}
		// every other call is the logged-in user's own
		user = userByUid(p.get("uid"));
		if (user == null || !user.get("uid").equals(devices.get(identify))) {
			return result(300013, "用户未登录", null);
		}
		if (path.equals("User/getUserInfo")) {
			return result(0, "成功", userData(user));
		}
		if (path.equals("User/getUserAccountInfo")) {
			return result(0, "成功", new JSONObject().put("uid", user.get("uid")).put("mobile", user.get("mobile"))
					.put("nickname", user.get("nickname")).put("gold", user.get("gold")).put("score", user.get("score")));
		}
		if (path.equals("User/changePassword")) {
			if (!user.get("password").equals(p.get("original"))) {
				return result(300012, "原密码错误", null);
			}
			user.put("password", p.get("password"));
			return result(0, "成功", null);
		}
		if (path.equals("User/logout")) {
			devices.put(identify, "0");
			return result(0, "成功", null);
		}
		if (path.equals("Sdk/userAddScore")) {
			user.put("score", add(user.get("score"), p.get("score")));
			return result(0, "成功", null);
		}
		if (path.equals("Sdk/paymentRecharge")) {
			Map<String, String> order = new HashMap<String, String>();
			order.put("uid", user.get("uid"));
			order.put("order_number", "R" + (++serial));
			order.put("amount", p.get("amount"));
			order.put("payment", p.get("payment"));
			order.put("order_status", "1");
			order.put("create_time", now());
			order.put("update_time", now());
			orders.put(order.get("order_number"), order);
			String trade = "order_number=" + order.get("order_number") + "&amount=" + p.get("amount")
					+ "&payment=" + p.get("payment") + "&game_code=" + p.get("game_code");
			return result(0, "成功", new JSONObject().put("trade", trade)
					.put("order_number", order.get("order_number")).put("amount", p.get("amount")));
		}
		if (path.equals("Sdk/paymentPay")) {
			JSONObject data = new JSONObject().put("uid", user.get("uid")).put("amount", p.get("amount"))
					.put("order_number", p.get("order_number")).put("time", now());
			BigDecimal gold = new BigDecimal(user.get("gold"));
			BigDecimal amount = new BigDecimal(p.get("amount"));
			if (gold.compareTo(amount) < 0) {
				return result(0, "余额不足", data.put("order_sn", "").put("status", "0"));
			}
			user.put("gold", gold.subtract(amount).toPlainString());
			Map<String, String> log = new HashMap<String, String>();
			log.put("id", String.valueOf(payLogs.size() + 1));
			log.put("uid", user.get("uid"));
			log.put("order_sn", "P" + (++serial));
			log.put("order_number", p.get("order_number"));
			log.put("amount", p.get("amount"));
			log.put("info", p.get("info"));
			log.put("source", p.get("notify_url"));
			log.put("create_time", now());
			payLogs.add(log);
			return result(0, "成功", data.put("order_sn", log.get("order_sn")).put("status", "1"));
		}
		if (path.equals("Sdk/paymentGetPayLog")) {
			return result(0, "成功", page(payLogs, user, p));
		}
		if (path.equals("Sdk/paymentGetRechargeLog")) {
			return result(0, "成功", page(new ArrayList<Map<String, String>>(orders.values()), user, p));
		}
		return result(100000, "接口不存在", null);
	}

	/** the parameters but signature, sorted by name then value, URL-encoded, then "@" and the app key */
	private String signature(List<String[]> pairs) throws IOException {
		List<String[]> sorted = new ArrayList<String[]>();
		for (String[] pair : pairs) {
			if (!pair[0].equals("signature")) {
				sorted.add(pair);
			}
		}
		sorted.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
		StringBuilder sb = new StringBuilder();
		for (String[] pair : sorted) {
			sb.append(sb.length() == 0 ? "" : "&").append(pair[0]).append("=").append(URLEncoder.encode(pair[1], "UTF-8"));
		}
		return Sha1.SHA1(sb.append("@").append(appKey).toString());
	}

	private JSONObject logIn(String identify, Map<String, String> user) throws JSONException {
		devices.put(identify, user.get("uid"));
		user.put("last_login_time", now());
		return result(0, "成功", userData(user));
	}

	private JSONObject userData(Map<String, String> user) throws JSONException {
		JSONObject data = new JSONObject();
		for (String key : new String[] { "uid", "mobile", "nickname", "create_time", "last_login_time", "score", "gold" }) {
			data.put(key, user.get(key));
		}
		return data.put("email", "").put("birthday", "").put("gender", "0").put("days", "1").put("status", "1");
	}

	/** the user's entries, skipping page of them and giving at most row */
	private JSONArray page(List<Map<String, String>> entries, Map<String, String> user, Map<String, String> p) {
		int skip = Integer.parseInt(p.get("page"));
		int row = Integer.parseInt(p.get("row"));
		JSONArray out = new JSONArray();
		for (Map<String, String> entry : entries) {
			if (entry.get("uid").equals(user.get("uid")) && skip-- <= 0 && out.length() < row) {
				out.put(new JSONObject(entry));
			}
		}
		return out;
	}

	private Map<String, String> userByUid(String uid) {
		for (Map<String, String> user : users.values()) {
			if (user.get("uid").equals(uid)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject result(int code, String msg, Object data) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data);
	}

	private static String add(String a, String b) {
		return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}
}
