// Stands in for the game's HTTP services: the notice page (notice.action), the UC SDK sign-in service (host, si, register, login) and billing (unpaid).
package kingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
	static String base;
	/** Billing never says paid: nothing passes a purchase check (Shop's 19458 reads this too). */
	static final boolean paid = false;
	/** UC accounts: {nickname, password}; the UC number is the place in the list + 1. */
	static final java.util.List<String[]> ucUsers = new java.util.ArrayList<String[]>();
	/** UC sessions: sid -> the game account it signs in to (4098 type 3): "uc" + UC number, or a checked game account. */
	static final Map<String, String> sessions = new HashMap<String, String>();
	static int nextSid = 1;

	static String session(String user) {
		String sid = "sid" + (nextSid++);
		sessions.put(sid, user);
		return sid;
	}

	static String sessionUser(String sid) {
		synchronized (ucUsers) {
			return sid == null ? null : sessions.get(sid);
		}
	}

	/** The UC number of an account given by its number or its nickname, 0 when none. */
	static int ucid(String name) {
		for (int k = 0; k < ucUsers.size(); k++)
			if (ucUsers.get(k)[0].equals(name) || String.valueOf(k + 1).equals(name))
				return k + 1;
		return 0;
	}

	static String signedIn(String sid, String ucid, String gameName, String nickName) {
		return "{\"sid\":\"" + sid + "\",\"timeout\":3600,\"ucid\":\"" + ucid + "\",\"gameName\":\"" + gameName + "\",\"nickName\":\"" + nickName + "\"}";
	}

	static void start(String host, int port) throws IOException {
		base = "http://" + host + ":" + port;
		HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
		s.createContext("/notice.action", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				reply(x, 200, notice().getBytes(StandardCharsets.UTF_8));
			}
		});
		HttpHandler sdk = new HttpHandler() {          // the UC SDK's host, sign-in and pay services
			public void handle(HttpExchange x) throws IOException {
				sdk(x);
			}
		};
		for (String path : new String[] { "/cs/", "/ucid", "/pay" })
			s.createContext(path, sdk);
		s.createContext("/ChargeCenter/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				billing(x);
			}
		});
		s.createContext("/notice/post", new HttpHandler() {   // posts a notice (title, text): the page lists it, 4111 tells who signs in later
			public void handle(HttpExchange x) throws IOException {
				String q = new String(body(x), StandardCharsets.UTF_8);
				if (x.getRequestURI().getRawQuery() != null)
					q = x.getRequestURI().getRawQuery() + "&" + q;
				String title = param(q, "title"), text = param(q, "text");
				if (title == null || text == null) {
					reply(x, 400, "title and text".getBytes(StandardCharsets.UTF_8));
					return;
				}
				synchronized (notices) {
					notices.add(new String[] { String.valueOf(System.currentTimeMillis()), title, text });
				}
				reply(x, 200, ("notices=" + notices.size()).getBytes(StandardCharsets.UTF_8));
			}
		});
		s.createContext("/", new HttpHandler() {       // the resource update's files (4371), NetUtil's reachability probe and anything else
			public void handle(HttpExchange x) throws IOException {
				String path = x.getRequestURI().getPath().substring(1);
				if (Login.updated(path)) {
					InputStream in = Http.class.getResourceAsStream("/" + path);
					if (in != null) {
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0)
							b.write(buf, 0, n);
						in.close();
						Main.log("update file " + path);
						reply(x, 200, b.toByteArray());
						return;
					}
				}
				reply(x, 200, "ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		s.start();
	}

	/** The notices: {time posted, title, text}; the page's first part links each (<id=N|title>) to its own part N. */
	static final java.util.List<String[]> notices = new java.util.ArrayList<String[]>();
	static {
		notices.add(new String[] { "0", "【公告】测试服开放", "欢迎来到君王测试服。本服务器为本地测试服，账号与角色只保存在服务器内存中，服务器重启后数据不再保留。" });
		notices.add(new String[] { "0", "【活动】新手礼包", "等级达到1级即可在奖励界面领取新手礼包，内含小还魂丹五个。" });
	}

	static java.util.List<String[]> notices() {
		synchronized (notices) {
			return new java.util.ArrayList<String[]>(notices);
		}
	}

	/** Notice pages: the file named by king.notice (UTF-8, pages as $page$), else the list and a page for each notice. */
	static String notice() {
		String file = System.getProperty("king.notice");
		if (file != null)
			try {
				return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			} catch (IOException e) {
				Main.log("notice file " + file + ": " + e);
			}
		StringBuilder list = new StringBuilder("$"), pages = new StringBuilder();
		java.util.List<String[]> all = notices();
		for (int k = 0; k < all.size(); k++) {
			list.append("<id=").append(k + 1).append('|').append(all.get(k)[1]).append("><br>");
			pages.append('$').append(all.get(k)[1]).append("<br>").append(all.get(k)[2]).append('$');
		}
		return list.append("点击标题查看详情$").append(pages).toString();
	}

	static String param(String query, String key) {
		for (String kv : query.split("&"))
			if (kv.startsWith(key + "="))
				try {
					return java.net.URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					return null;
				}
		return null;
	}

	static void reply(HttpExchange x, int code, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		x.sendResponseHeaders(code, body.length);
		OutputStream o = x.getResponseBody();
		o.write(body);
		o.close();
	}

	static byte[] body(HttpExchange x) throws IOException {
		InputStream in = x.getRequestBody();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	// ---- UC SDK: JSON {"":id,"service":..,"game":..,"client":..,"data":{..}} sealed as StringCipher does ----
	static void sdk(HttpExchange x) throws IOException {
		String req = open(body(x));
		String service = field(req, "service");
		String id = top(req, "id");
		String data;
		int code = 1;
		String msg = "";
		if ("host.query".equals(service)) {
			data = "[{\"scope\":\"ucid\",\"url\":\"" + base + "/ucid\"},{\"scope\":\"pay\",\"url\":\"" + base + "/pay\"}]";
		} else if ("si.apply".equals(service)) {
			data = "{\"si\":\"si" + Long.toHexString(System.nanoTime()) + "\"}";
		} else if ("ucid.user.register".equals(service)) {            // a new UC account by nickname; its UC number is its place in the list
			String name = field(req, "nickName"), pwd = field(req, "password");
			synchronized (ucUsers) {
				if (name == null || name.length() == 0 || ucid(name) > 0) {
					code = 2;
					msg = "昵称已被使用";
					data = "{}";
				} else {
					ucUsers.add(new String[] { name, pwd == null ? "" : pwd });
					int ucid = ucUsers.size();
					data = "{\"ucid\":\"" + ucid + "\",\"sid\":\"" + session("uc" + ucid) + "\",\"nickName\":\"" + name + "\"}";
				}
			}
		} else if ("ucid.user.login".equals(service)) {               // UC number (or nickname) and password
			String name = field(req, "userName"), pwd = field(req, "password");
			synchronized (ucUsers) {
				int ucid = name == null ? 0 : ucid(name);
				if (ucid == 0) {
					code = 2;
					msg = "账号不存在";
					data = "{}";
				} else if (!ucUsers.get(ucid - 1)[1].equals(pwd == null ? "" : pwd)) {
					code = 3;
					msg = "密码错误";
					data = "{}";
				} else
					data = signedIn(session("uc" + ucid), String.valueOf(ucid), "uc" + ucid, ucUsers.get(ucid - 1)[0]);
			}
		} else if ("ucid.user.gameLogin".equals(service)) {           // a game account the game server has just checked (4146 -> 4149)
			String name = field(req, "gameUser");
			synchronized (ucUsers) {
				if (name == null || !Store.accounts.containsKey(name)) {
					code = 2;
					msg = "游戏帐号未通过验证";
					data = "{}";
				} else
					data = signedIn(session(name), "0", name, name);
			}
		} else if ("ucid.user.refreshLogin".equals(service)) {         // a new sid for the same account
			String user = sessionUser(field(req, "sid"));
			synchronized (ucUsers) {
				if (user == null) {
					code = 2;
					msg = "登录已失效，请重新登录";
					data = "{}";
				} else
					data = "{\"sid\":\"" + session(user) + "\",\"timeout\":3600}";
			}
		} else if ("pay.charge.config.payway".equals(service)) {       // the pay ways: card pay and U points
			data = "[{\"tpcode\":1,\"tpname\":\"充值卡\",\"way\":[{\"id\":1001,\"name\":\"移动充值卡\",\"upd\":\"\",\"service\":\"pay.charge.card.pay\"}]},"
					+ "{\"tpcode\":2,\"tpname\":\"U点\",\"way\":[{\"id\":1022,\"name\":\"U点支付\",\"upd\":\"\",\"service\":\"pay.upiont.up.pay\"}]}]";
		} else if ("pay.charge.config.paywayUsage".equals(service)) {  // how one pay way is filled in
			String way = number(req, "payway");
			data = "{\"id\":" + (way == null ? "1001" : way) + ",\"ptype\":{\"code\":1},\"tips\":{\"head\":\"请输入充值卡信息\",\"foot\":\"\"},"
					+ "\"amt\":{\"label\":\"金额\",\"unit\":\"元\",\"default\":10,\"value\":[10,20,50,100]},"
					+ "\"acc\":{\"label\":\"卡号\",\"isnum\":1,\"regx\":\"\",\"width\":[17]},"
					+ "\"pwd\":{\"label\":\"密码\",\"isnum\":1,\"regx\":\"\",\"width\":[18]}}";
		} else if ("pay.upiont.up.queryBalance".equals(service)) {     // U points: none
			data = "{\"balance\":0,\"sid\":\"sid0\",\"timeout\":3600}";
		} else {                                                        // pay.*: billing leaves the order unpaid
			code = 0;
			msg = "未支付";
			data = "{\"orderId\":\"" + System.nanoTime() + "\",\"balance\":0,\"sid\":\"sid0\",\"timeout\":3600}";
		}
		Main.log("sdk " + service + " -> " + code);
		String res = "{\"id\":" + (id == null ? "0" : id) + ",\"state\":{\"code\":" + code + ",\"msg\":\"" + msg + "\"},\"data\":" + data + "}";
		reply(x, 200, seal(res));
	}

	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** A number of the outer object only (the request's id; "data" may hold an "id" of its own). */
	static String top(String json, String key) {
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (quoted) {
				if (c == '\\')
					i++;
				else if (c == '"')
					quoted = false;
			} else if (c == '"') {
				if (depth == 1 && json.startsWith("\"" + key + "\"", i)) {
					Matcher m = Pattern.compile("\\s*:\\s*(-?\\d+)").matcher(json).region(i + key.length() + 2, json.length());
					if (m.lookingAt())
						return m.group(1);
				}
				quoted = true;
			} else if (c == '{' || c == '[')
				depth++;
			else if (c == '}' || c == ']')
				depth--;
		}
		return null;
	}

	static String number(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(-?\\d+)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** StringCipher's stream with the key tables the client ships (all zero): "m90\5", 4 seed bytes, text ^ key, 2 check bytes. */
	static byte[] seal(String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] r = new byte[t.length + 10];
		r[0] = 'm';
		r[1] = '9';
		r[2] = '0';
		r[3] = 5;
		byte[] seed = seed(new byte[] { 1, 2, 3, 4 });
		System.arraycopy(seed, 0, r, 4, 4);
		int[] k1 = new int[8];
		int sum = 0;
		for (int i = 0; i < t.length; i++) {
			if (i % 8 == 0)
				step(k1, seed);
			r[i + 8] = (byte) ((t[i] & 0xFF) ^ k1[i % 8]);
			sum ^= t[i] & 0xFF;
		}
		r[t.length + 8] = (byte) (sum ^ k1[0]);
		r[t.length + 9] = (byte) (sum ^ k1[1]);
		return r;
	}

	static String open(byte[] d) {
		if (d.length >= 10 && d[0] == 'm' && d[1] == '9' && d[2] == '0') {
			byte[] seed = seed(new byte[] { d[4], d[5], d[6], d[7] });
			int[] k1 = new int[8];
			for (int i = 8; i < d.length - 2; i++) {
				if (i % 8 == 0)
					step(k1, seed);
				d[i] ^= k1[i % 8];
			}
			return new String(d, 8, d.length - 10, StandardCharsets.UTF_8);
		}
		return new String(d, StandardCharsets.UTF_8);
	}

	static byte[] seed(byte[] b) {
		return new byte[] { b[0], b[1], b[2], b[3], (byte) ((b[0] + 87) % 256), (byte) ((b[1] + 29) % 256), (byte) ((b[2] + 171) % 256),
				(byte) ((b[3] + 148) % 256) };
	}

	static void step(int[] k1, byte[] seed) {
		for (int j = 0; j < 8; j++)
			k1[j] = (k1[j] + 0 + seed[j]) % 256;
	}

	// ---- billing (PaymentClient): always unpaid ----
	static void billing(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Main.log("billing " + x.getRequestURI() + " paid=" + paid);
		String page;
		if (path.endsWith("order.do"))
			page = "<a href=\"" + base + "/ChargeCenter/confirm.do\">确认支付</a>";
		else
			page = "1|未支付";
		reply(x, 200, page.getBytes(StandardCharsets.UTF_8));
	}
}
