// Stand-in for the lending platform's API server (not the real one): answers the app's form
// POSTs (the `method` field picks the action) from in-memory state seeded by seed.json beside it,
// and serves its own pages, images and update APK. Start alone: see main().
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandIn implements HttpHandler {
	static final int PORT = 8383;
	static final String HOME = System.getProperty("standin.home", "stubs/server");
	static final String BASE = System.getProperty("standin.base", "http://api.service.example:" + PORT);
	static final String LOG = System.getProperty("standin.log", "target/stand-in.log");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final String COMMON = ",method,terminal,equipment_number,partner_id,add_ip,timestamp,sign,";
	static final String BORROW = "borrow_id,name,apr,borrow_type,time_limit,time_limit_day,borrow_time,borrow_schedule,"
			+ "account,account_yes,points,rating,get_time,buy_account,assessed_value,style,bankname,vouch";
	static final String NOTICE = "id,title,addtime,content";
	static final String AUTO = "status,min_money,max_money,min_time,max_time,borrow_type,style";
	static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
	static HttpServer server;
	static boolean tried;

	final Random rnd = new Random();
	JsonObject seed;
	List<JsonObject> users, loans, notices;
	List<JsonObject> tenders = new ArrayList<JsonObject>(), logs = new ArrayList<JsonObject>(),
			packets = new ArrayList<JsonObject>(), orders = new ArrayList<JsonObject>();
	Map<String, String[]> codes = new HashMap<String, String[]>(); // "phone|type" -> code, expiry
	Map<String, String> q; // fields of the request being answered
	String okMsg;
	int seq = 1000;

	/** A refused request: a non-"1" status and a message. */
	static class Fail extends RuntimeException {
		final String status;

		Fail(String status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static Fail no(String msg) {
		return new Fail("0", msg);
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Starts the server once per JVM; false if the port is taken (another stand-in is assumed). */
	public static synchronized boolean start() throws IOException {
		if (tried)
			return server != null;
		tried = true;
		StandIn s = new StandIn();
		s.load();
		// Listens where the hosts file sends the app's API host (127.0.0.1 in stubs/hosts).
		InetSocketAddress address = new InetSocketAddress(java.net.URI.create(BASE).getHost(), PORT);
		try {
			server = HttpServer.create(address, 0);
		} catch (BindException e) {
			log("stand-in: port " + PORT + " is taken, assuming a stand-in already runs there");
			return false;
		}
		server.createContext("/", s);
		server.start();
		log("stand-in API server listening on " + address + " as " + BASE + "/");
		return true;
	}

	/** Starts from a daemon thread, so the server's own threads don't keep a test JVM alive. */
	public static void startDaemon() throws InterruptedException {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					start();
				} catch (IOException e) {
					log("stand-in: " + e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		t.join();
	}

	static synchronized void log(String line) {
		System.out.println(line);
		try {
			Path p = Paths.get(LOG);
			if (p.getParent() != null)
				Files.createDirectories(p.getParent());
			Files.write(p, (line + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.out.println("stand-in log: " + e);
		}
	}

	// ---------------------------------------------------------------- seed

	void load() throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(HOME, "seed.json")), UTF_8)).getAsJsonObject();
		absolute(seed);
		users = list(seed, "users");
		loans = list(seed, "loans");
		notices = list(seed, "notices");
		for (JsonObject u : users) {
			u.addProperty("pwd", md5(s(u, "password")));
			u.addProperty("real_status", s(u, "real_name").isEmpty() ? "0" : "1");
			fill(u, defaults());
		}
		for (JsonObject l : loans) {
			fill(l, seed.getAsJsonObject("types").getAsJsonObject(s(l, "borrow_type")));
			boolean days = "2".equals(s(l, "borrow_type"));
			int term = Integer.parseInt(s(l, "term"));
			l.addProperty("time_limit", "" + (days ? (term + 29) / 30 : term));
			l.addProperty("time_limit_day", "" + (days ? term : term * 30));
			l.addProperty("borrow_time", term + (days ? "天" : "个月"));
			l.addProperty("account", m2(dec(l, "account")));
			l.addProperty("account_yes", "0.00");
			schedule(l);
			JsonObject d = l.getAsJsonObject("detail");
			for (String k : "bankname,points,rating,vouch".split(","))
				if (l.has(k) && !d.has(k))
					d.addProperty(k, s(l, k));
		}
		for (JsonObject n : notices) {
			n.addProperty("addtime", "" + ago(n));
			if (n.has("phone"))
				n.addProperty("user_id", s(byPhone(s(n, "phone")), "user_id"));
		}
		List<JsonObject> st = list(seed, "tenders");
		for (JsonObject u : users) { // a first top-up covering the balance and the seed tenders
			BigDecimal in = dec(u, "balance");
			long first = now() - 30 * 86400L;
			for (JsonObject t : st)
				if (s(t, "phone").equals(s(u, "phone"))) {
					in = in.add(dec(t, "money"));
					first = Math.min(first, ago(t) - 86400);
				}
			if (in.signum() > 0)
				credit(u, in, "网银充值", first);
		}
		for (JsonObject t : st)
			tender(byPhone(s(t, "phone")), find(loans, "borrow_id", s(t, "borrow_id")), dec(t, "money"), ago(t));
		for (JsonObject r : list(seed, "packets")) { // valid for 30 days from issue
			long end = now() + Long.parseLong(s(r, "days")) * 86400;
			packets.add(obj("user_id", s(byPhone(s(r, "phone")), "user_id"), "event", s(r, "event"), "value", s(r, "value"),
					"validtime", "" + end, "addtime", "" + (end - 30 * 86400L)));
		}
	}

	/** Paths "/files/…" and "/page/…" in the seed become URLs on this server. */
	static void absolute(JsonElement e) {
		if (e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				absolute(x);
		if (!e.isJsonObject())
			return;
		for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
			JsonElement v = x.getValue();
			if (v.isJsonPrimitive() && v.getAsString().matches("/(files|page)/.*"))
				x.setValue(new JsonPrimitive(BASE + v.getAsString()));
			else
				absolute(v);
		}
	}

	static JsonObject defaults() {
		return obj("use_money", "0.00", "no_use_money", "0.00", "check", "need", "check_status", "0", "check_times", "0",
				"trade_no", "", "card", "", "bankcode", "", "is_feel", "0", "feel_use_money", "0", "feel_collection", "0",
				"performance_status", "0");
	}

	static void fill(JsonObject o, JsonObject defaults) {
		for (Map.Entry<String, JsonElement> e : defaults.entrySet())
			if (!o.has(e.getKey()))
				o.add(e.getKey(), e.getValue().deepCopy());
	}

	long ago(JsonObject o) {
		return now() - (long) (Double.parseDouble(s(o, "ago")) * 86400);
	}

	// ---------------------------------------------------------------- helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static BigDecimal dec(JsonObject o, String k) {
		String v = s(o, k);
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static String m2(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static void add(JsonObject o, String k, BigDecimal d) {
		o.addProperty(k, m2(dec(o, k).add(d)));
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	static JsonObject pick(JsonObject src, String keys) {
		JsonObject o = new JsonObject();
		for (String k : keys.split(","))
			o.addProperty(k, s(src, k));
		return o;
	}

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : o.getAsJsonArray(k))
			r.add(e.getAsJsonObject());
		return r;
	}

	static JsonObject find(List<JsonObject> l, String k, String v) {
		for (JsonObject o : l)
			if (!v.isEmpty() && s(o, k).equals(v))
				return o;
		return null;
	}

	static List<JsonObject> where(List<JsonObject> l, String k, String v) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l)
			if (s(o, k).equals(v))
				r.add(o);
		return r;
	}

	static BigDecimal sum(List<JsonObject> l, String k) {
		BigDecimal r = BigDecimal.ZERO;
		for (JsonObject o : l)
			r = r.add(dec(o, k));
		return r;
	}

	/** Newest first (by addtime; later entries first among equal times). */
	static List<JsonObject> newest(List<JsonObject> l) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.reverse(r);
		Collections.sort(r, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(s(b, "addtime")), Long.parseLong(s(a, "addtime")));
			}
		});
		return r;
	}

	static String md5(String v) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 as the app sends it (Android's encoder may add line breaks); undecodable text is kept. */
	static String b64(String v) {
		try {
			return new String(Base64.getMimeDecoder().decode(v.replace('-', '+').replace('_', '/')), UTF_8).trim();
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	static String mask(String v) {
		return v.length() < 8 ? v : v.substring(0, v.length() > 11 ? 4 : 3) + "****" + v.substring(v.length() - 4);
	}

	String p(String k) {
		String v = q.get(k);
		return v == null ? "" : v.trim();
	}

	String need(String k) {
		String v = p(k);
		if (v.isEmpty())
			throw no("参数校验失败。");
		return v;
	}

	String phone(String k) {
		String v = b64(need(k));
		if (!v.matches("1\\d{10}"))
			throw no("手机号码格式错误");
		return v;
	}

	BigDecimal money(String k, String bad) {
		String v = need(k);
		try {
			BigDecimal m = new BigDecimal(v);
			if (m.signum() > 0 && m.scale() <= 2)
				return m;
		} catch (NumberFormatException e) {
			// falls through
		}
		throw no(bad);
	}

	/** The page asked for with `num` (or `limit`) and 1-based `page`; keys picks the reply keys. */
	JsonArray page(List<JsonObject> l, String keys) {
		int num = 10, pg = 1;
		try {
			num = Integer.parseInt(p(q.containsKey("num") ? "num" : "limit"));
		} catch (NumberFormatException e) {
			// default
		}
		try {
			pg = Integer.parseInt(p("page"));
		} catch (NumberFormatException e) {
			// default
		}
		num = num < 1 ? 10 : num;
		JsonArray a = new JsonArray();
		for (int i = Math.max(pg - 1, 0) * num; i < l.size() && i < Math.max(pg, 1) * num; i++)
			a.add(keys == null ? l.get(i) : pick(l.get(i), keys));
		return a;
	}

	JsonObject byPhone(String phone) {
		return find(users, "phone", phone);
	}

	JsonObject user() {
		JsonObject u = find(users, "user_id", p("user_id"));
		if (u == null)
			throw no("请先登录");
		return u;
	}

	JsonObject verified() {
		JsonObject u = user();
		if (!"1".equals(s(u, "real_status")))
			throw no("请先实名认证");
		return u;
	}

	JsonObject loan() {
		JsonObject l = find(loans, "borrow_id", p("borrow_id"));
		if (l == null)
			throw no("借款标不存在");
		return l;
	}

	JsonObject loanOf(JsonObject t) {
		return find(loans, "borrow_id", s(t, "borrow_id"));
	}

	static boolean full(JsonObject l) {
		return dec(l, "account_yes").compareTo(dec(l, "account")) >= 0;
	}

	static void schedule(JsonObject l) {
		BigDecimal pct = dec(l, "account_yes").multiply(HUNDRED).divide(dec(l, "account"), 1, RoundingMode.DOWN);
		l.addProperty("borrow_schedule", full(l) ? "100" : pct.stripTrailingZeros().toPlainString());
	}

	static JsonObject iresult(String text) {
		return obj("code", "success", "msg", text, "type", text);
	}

	/** Status of a period due at time t: "1" (repaid) once its time has passed, else "0". */
	static String repaid(long t) {
		return t <= now() ? "1" : "0";
	}

	/** Repayment plan of money m on loan l from time t: interest monthly and principal at the end (type 2: all at the end, by days). */
	List<JsonObject> plan(JsonObject l, BigDecimal m, long t) {
		BigDecimal apr = dec(l, "apr").movePointLeft(2);
		String deal = BASE + "/page/tender_deal?borrow_id=" + s(l, "borrow_id");
		List<JsonObject> r = new ArrayList<JsonObject>();
		if ("2".equals(s(l, "borrow_type"))) {
			int d = Integer.parseInt(s(l, "time_limit_day"));
			BigDecimal i = m.multiply(apr).multiply(BigDecimal.valueOf(d)).divide(BigDecimal.valueOf(365), 2, RoundingMode.HALF_UP);
			r.add(obj("order", "1", "repay_account", m2(m.add(i)), "interest", m2(i), "repay_time", "" + (t + d * 86400L),
					"status", repaid(t + d * 86400L), "tender_deal", deal));
			return r;
		}
		int n = Integer.parseInt(s(l, "time_limit"));
		BigDecimal i = m.multiply(apr).divide(BigDecimal.valueOf(12), 2, RoundingMode.HALF_UP);
		ZonedDateTime z = Instant.ofEpochSecond(t).atZone(ZONE);
		for (int k = 1; k <= n; k++) {
			long due = z.plusMonths(k).toEpochSecond();
			r.add(obj("order", "" + k, "repay_account", m2(k == n ? m.add(i) : i), "interest", m2(i),
					"repay_time", "" + due, "status", repaid(due), "tender_deal", deal));
		}
		return r;
	}

	List<JsonObject> planOf(JsonObject t) {
		return plan(loanOf(t), dec(t, "money"), Long.parseLong(s(t, "addtime")));
	}

	void entry(JsonObject u, String type, String name, BigDecimal amount, long t) {
		logs.add(obj("user_id", s(u, "user_id"), "type", type, "name", name, "addtime", "" + t,
				"money", (amount.signum() > 0 ? "+" : "") + m2(amount)));
	}

	void credit(JsonObject u, BigDecimal m, String name, long t) {
		add(u, "use_money", m);
		entry(u, "1", name, m, t);
	}

	JsonObject tender(JsonObject u, JsonObject l, BigDecimal m, long t) {
		JsonObject td = obj("id", "" + (++seq), "user_id", s(u, "user_id"), "borrow_id", s(l, "borrow_id"), "money", m2(m),
				"addtime", "" + t);
		tenders.add(td);
		add(l, "account_yes", m);
		schedule(l);
		add(u, "use_money", m.negate());
		entry(u, "3", "投资" + s(l, "name"), m.negate(), t);
		return td;
	}

	void message(JsonObject u, String title, String text) {
		notices.add(obj("id", "" + (++seq), "type", "3", "user_id", s(u, "user_id"), "title", title, "addtime", "" + now(),
				"content", "<p>" + text + "</p>"));
	}

	void code(String phone, String type) {
		String[] c = codes.get(phone + "|" + type);
		if (c == null || !c[0].equals(p("code")) || Long.parseLong(c[1]) < now())
			throw no("验证码错误或已过期");
		codes.remove(phone + "|" + type);
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			f.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") && !path.contains(".."))
				file(ex, Paths.get(HOME, "files", path.substring(7)));
			else if (path.startsWith("/page/"))
				page(ex, path.substring(6), f);
			else if (path.equals("/pay"))
				receipt(ex, f);
			else if (f.containsKey("method"))
				api(ex, f);
			else
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
		} catch (Exception e) {
			log("stand-in error: " + e);
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (body != null)
			for (String kv : body.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	static void html(HttpExchange ex, int code, String title, String body) throws IOException {
		send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(UTF_8));
	}

	static void file(HttpExchange ex, Path f) throws IOException {
		if (!Files.isRegularFile(f)) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
			return;
		}
		String n = f.toString();
		send(ex, 200, n.endsWith(".png") ? "image/png"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
				Files.readAllBytes(f));
	}

	synchronized void page(HttpExchange ex, String type, Map<String, String> f) throws IOException {
		JsonObject pg = seed.getAsJsonObject("pages").getAsJsonObject(type);
		if (pg == null) {
			html(ex, 404, "页面不存在", "");
			return;
		}
		JsonObject l = find(loans, "borrow_id", f.containsKey("borrow_id") ? f.get("borrow_id") : "");
		html(ex, 200, s(pg, "title"), (l == null ? "" : "<p>标的：" + s(l, "name") + "</p>") + s(pg, "body"));
	}

	synchronized void receipt(HttpExchange ex, Map<String, String> f) throws IOException {
		JsonObject o = find(orders, "id", f.containsKey("order") ? f.get("order") : "");
		if (o == null) {
			html(ex, 404, "订单不存在", "");
			return;
		}
		JsonObject u = find(users, "user_id", s(o, "user_id"));
		html(ex, 200, "网银充值", "<p>订单号：" + s(o, "id") + "</p><p>充值金额：" + s(o, "money") + "元，已到账</p><p>可用余额："
				+ s(u, "use_money") + "元</p><p><a href=\"http://" + s(o, "return_url") + "\">返回商户</a></p>");
	}

	synchronized void api(HttpExchange ex, Map<String, String> f) throws IOException {
		q = f;
		okMsg = "成功";
		JsonObject r = new JsonObject();
		try {
			JsonElement data = call(p("method"));
			r.addProperty("status", "1");
			r.addProperty("msg", okMsg);
			r.add("data", data);
		} catch (Fail e) {
			r.addProperty("status", e.status);
			r.addProperty("msg", e.getMessage());
			r.addProperty("data", e.getMessage());
		} catch (NumberFormatException e) {
			r.addProperty("status", "0");
			r.addProperty("msg", "参数校验失败。");
			r.addProperty("data", "参数校验失败。");
		}
		StringBuilder sb = new StringBuilder("[api] ").append(p("method"));
		for (Map.Entry<String, String> e : f.entrySet())
			if (!COMMON.contains("," + e.getKey() + ","))
				sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
		log(sb.append(" -> ").append(s(r, "status")).append(' ').append(s(r, "msg")).toString());
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
	}

	// ---------------------------------------------------------------- methods

	JsonElement call(String m) {
		switch (m) {
		case "user_login": return login();
		case "user_register": return register();
		case "sendmessage": return sendMessage();
		case "reset_password": return resetPassword();
		case "select_phone": return new JsonPrimitive(byPhone(phone("user_mobile")) == null ? "0" : "1");
		case "easy_real_name": return realName();
		case "user_info": return userInfo();
		case "user_card": return userCard();
		case "bank": return seed.get("banks");
		case "band_card": return bandCard();
		case "record_card": return recordCard();
		case "card_check": return cardCheck();
		case "withhold": return withhold();
		case "recharge": return recharge();
		case "cash_limit": return cashLimit();
		case "cash_add": return cashAdd();
		case "borrowlist": return borrowList();
		case "borrowone": return pick(loan(), BORROW);
		case "borrow_detail": return loan().get("detail");
		case "counter": return obj("account", m2(sum(plan(loan(), money("money", "请输入正确的投资金额"), now()), "interest")));
		case "user_tender": return userTender();
		case "borrowtender": return borrowTender();
		case "user_tenderlist": return tenderList();
		case "user_borrow_pay": return borrowPay();
		case "user_account_log": return page(newest(where(logs, "user_id", s(user(), "user_id"))), "type,name,addtime,money");
		case "next_pay": return nextPay();
		case "red_packet": return page(newest(where(packets, "user_id", s(user(), "user_id"))), "event,value,validtime");
		case "auto_tender": return autoTender();
		case "auto_tender_info": {
			JsonObject u = user();
			return u.has("auto") ? u.get("auto") : new JsonPrimitive("");
		}
		case "product_list": return seed.get("products");
		case "index_picture": return seed.get("ads");
		case "news_list": return newsList();
		case "news_one": return newsOne();
		case "html_url": {
			if (!seed.getAsJsonObject("pages").has(need("type")))
				throw no("页面不存在");
			return new JsonPrimitive(BASE + "/page/" + p("type"));
		}
		case "add_suggest": {
			if (p("content").isEmpty())
				throw no("请填写反馈内容");
			log("FEEDBACK from " + p("contact") + ": " + p("content"));
			okMsg = "感谢您的反馈，我们会尽快处理";
			return new JsonPrimitive("");
		}
		case "performance": return performance(null);
		case "product_performance": return performance(need("borrow_type"));
		case "version_number": {
			JsonObject v = seed.getAsJsonObject("version");
			if (s(v, "version_number").equals(p("version_number")))
				throw no("已是最新版本");
			return v;
		}
		default: throw no("未知的接口：" + m);
		}
	}

	JsonElement login() {
		JsonObject u = byPhone(b64(need("user_name")));
		if (u == null)
			throw no("该手机号未注册");
		if (!s(u, "pwd").equalsIgnoreCase(p("user_pwd")))
			throw no("密码错误");
		okMsg = "登录成功";
		return obj("user_id", s(u, "user_id"), "user_mobile", s(u, "phone"));
	}

	JsonElement register() {
		String ph = phone("user_mobile");
		if (byPhone(ph) != null)
			throw no("该手机号已注册");
		String pwd = need("user_pwd");
		code(ph, "register");
		JsonObject u = obj("user_id", "" + (++seq), "phone", ph, "pwd", pwd, "real_status", "0", "service_code", p("service_code"));
		fill(u, defaults());
		users.add(u);
		packets.add(obj("user_id", s(u, "user_id"), "event", "注册红包", "value", "50", "validtime", "" + (now() + 30 * 86400L),
				"addtime", "" + now()));
		message(u, "欢迎加入", "欢迎您注册成为平台用户，50元注册红包已发放到您的账户。");
		okMsg = "注册成功";
		return obj("user_id", s(u, "user_id"), "user_mobile", ph);
	}

	JsonElement sendMessage() {
		String ph = phone("user_mobile"), type = need("type");
		if ("register".equals(type) && byPhone(ph) != null)
			throw no("该手机号已注册");
		if (!"register".equals(type) && byPhone(ph) == null)
			throw no("该手机号未注册");
		String c = String.format("%06d", rnd.nextInt(1000000));
		codes.put(ph + "|" + type, new String[] { c, "" + (now() + 600) });
		log("SMS to " + ph + " [" + type + "]: 验证码 " + c + "，10分钟内有效");
		okMsg = "验证码已发送";
		return new JsonPrimitive("");
	}

	JsonElement resetPassword() {
		String ph = phone("user_mobile");
		JsonObject u = byPhone(ph);
		if (u == null)
			throw no("该手机号未注册");
		String pwd = need("password");
		code(ph, "reset_password");
		u.addProperty("pwd", pwd);
		okMsg = "密码重置成功";
		return new JsonPrimitive("");
	}

	JsonElement realName() {
		JsonObject u = user();
		if ("1".equals(s(u, "real_status")))
			throw no("您已通过实名认证");
		String name = need("real_name"), id = b64(need("card_id")).toUpperCase(), ph = b64(p("user_mobile"));
		if (!id.matches("\\d{17}[\\dX]|\\d{15}"))
			throw no("身份证号码格式错误");
		if (!ph.isEmpty() && !ph.equals(s(u, "phone")))
			throw no("手机号码与注册手机号不一致");
		u.addProperty("real_name", name);
		u.addProperty("card_id", id);
		u.addProperty("sex", p("sex"));
		u.addProperty("real_status", "1");
		message(u, "实名认证成功", "您已通过实名认证。");
		return iresult("实名认证成功");
	}

	JsonElement userInfo() {
		JsonObject u = user();
		List<JsonObject> mine = where(tenders, "user_id", s(u, "user_id"));
		BigDecimal capital = sum(mine, "money"), interest = BigDecimal.ZERO, got = BigDecimal.ZERO, back = BigDecimal.ZERO;
		for (JsonObject t : mine) {
			List<JsonObject> pl = planOf(t), paid = where(pl, "status", "1");
			interest = interest.add(sum(pl, "interest"));
			got = got.add(sum(paid, "interest"));
			back = back.add(sum(paid, "repay_account"));
		}
		int red = 0;
		for (JsonObject r : where(packets, "user_id", s(u, "user_id")))
			red += Long.parseLong(s(r, "validtime")) > now() ? 1 : 0;
		boolean feel = "1".equals(s(u, "is_feel"));
		return obj("all_usemoney", m2(dec(u, "use_money").add(dec(u, "no_use_money"))),
				"phone", Base64.getEncoder().encodeToString(s(u, "phone").getBytes(UTF_8)),
				"use_money", s(u, "use_money"), "no_use_money", s(u, "no_use_money"), "wait_capital", m2(capital.subtract(back.subtract(got))),
				"wait_interest", m2(interest.subtract(got)), "add_capital", m2(capital), "add_account", m2(got),
				"feel_use_money", s(u, "feel_use_money"), "feel_collection", s(u, "feel_collection"), "is_feel", feel ? "1" : "0",
				"tender_num", "" + mine.size(), "red_num", "" + red,
				"performance_status", "1".equals(s(u, "performance_status")) ? "1" : "0", "total", m2(interest),
				"feel_url", feel ? BASE + "/page/feel" : "");
	}

	JsonElement userCard() {
		JsonObject u = user();
		String card = s(u, "card");
		return obj("TradeNo", s(u, "trade_no"), "CardNo", card.isEmpty() ? "" : mask(card), "BankCode", s(u, "bankcode"),
				"bandcard", card.isEmpty() ? "0" : "1", "real_status", s(u, "real_status"), "check_status", s(u, "check_status"),
				"check_times", s(u, "check_times"), "check", s(u, "check"));
	}

	/** The card fields of band_card / record_card, checked. */
	JsonObject cardForm(JsonObject u) {
		if (!s(u, "card").isEmpty())
			throw no("您已绑定银行卡");
		String card = b64(need("cardno")).replaceAll("\\s", "");
		if (!card.matches("\\d{16,19}"))
			throw no("银行卡号格式错误");
		JsonObject b = find(list(seed, "banks"), "bankcode", p("bankcode"));
		if (b == null)
			throw no("请选择开户银行");
		if (p("province").isEmpty() || p("city").isEmpty())
			throw no("请填写开户省份和城市");
		return obj("card", card, "bankcode", s(b, "bankcode"), "bankname", s(b, "bankname"), "province", p("province"),
				"city", p("city"));
	}

	void bind(JsonObject u, JsonObject c) {
		for (String k : "card,bankcode,bankname,province,city".split(","))
			u.addProperty(k, s(c, k));
		u.addProperty("trade_no", "");
		u.addProperty("check_status", "2");
		u.remove("pending");
		message(u, "银行卡绑定成功", "您已绑定" + s(c, "bankname") + "尾号" + s(c, "card").substring(s(c, "card").length() - 4) + "的银行卡。");
	}

	JsonElement bandCard() {
		JsonObject u = verified();
		bind(u, cardForm(u));
		return obj("code", "success", "type", "银行卡绑定成功");
	}

	/** Starts a deposit check: a small amount "paid" to the card, shown in the log as the bank statement. */
	JsonElement recordCard() {
		JsonObject u = verified();
		JsonObject c = cardForm(u);
		String amount = "0." + String.format("%02d", 1 + rnd.nextInt(99)), trade = "T" + now() + (++seq);
		c.addProperty("money", amount);
		u.add("pending", c);
		u.addProperty("trade_no", trade);
		u.addProperty("check_times", "0");
		u.addProperty("check_status", "1");
		log("DEPOSIT " + amount + "元 to card " + mask(s(c, "card")) + " of " + s(u, "phone") + " [TradeNo " + trade + "]");
		return obj("code", "success", "type", "已向您的银行卡打入一笔小额验证款，请查收后填写金额");
	}

	JsonElement cardCheck() {
		JsonObject u = user();
		if (s(u, "trade_no").isEmpty() || !s(u, "trade_no").equals(p("TradeNo")))
			throw no("没有待验证的打款记录");
		JsonObject c = u.getAsJsonObject("pending");
		boolean right;
		try {
			right = new BigDecimal(p("money")).compareTo(dec(c, "money")) == 0;
		} catch (NumberFormatException e) {
			right = false;
		}
		if (right) {
			bind(u, c);
			return obj("code", "success", "type", "绑卡成功");
		}
		int times = Integer.parseInt(s(u, "check_times")) + 1;
		u.addProperty("check_times", "" + times);
		if (times < 3)
			throw new Fail("-140", "金额不正确，还可尝试" + (3 - times) + "次");
		u.addProperty("trade_no", ""); // the check is used up; a new record_card starts another
		u.addProperty("check_status", "0");
		u.remove("pending");
		throw new Fail("-140", "金额不正确，验卡次数已用完，请重新绑卡");
	}

	JsonElement withhold() {
		JsonObject u = user();
		BigDecimal m = money("money", "请输入正确的充值金额");
		verified();
		String card = s(u, "card"), given = b64(need("bankcard")).replaceAll("\\s", "");
		if (card.isEmpty())
			throw no("请先绑定银行卡");
		if (given.length() < 4 || !card.endsWith(given.substring(given.length() - 4))
				|| !p("bankcode").isEmpty() && !p("bankcode").equals(s(u, "bankcode")))
			throw no("银行卡信息与绑定卡不符");
		credit(u, m, "快捷充值", now());
		message(u, "充值成功", "快捷充值" + m2(m) + "元已到账。");
		return iresult("充值成功，" + m2(m) + "元已到账");
	}

	/** Top-up through online banking: credited at once; the data URL is the bank's receipt page. */
	JsonElement recharge() {
		JsonObject u = user();
		BigDecimal m = money("money", "请输入正确的充值金额");
		verified();
		credit(u, m, "网银充值", now());
		String id = "" + (++seq);
		orders.add(obj("id", id, "user_id", s(u, "user_id"), "money", m2(m), "return_url", p("return_url")));
		message(u, "充值成功", "网银充值" + m2(m) + "元已到账。");
		return new JsonPrimitive(BASE + "/pay?order=" + id);
	}

	JsonElement cashLimit() {
		JsonObject u = user(), c = seed.getAsJsonObject("cash");
		BigDecimal free = dec(c, "free").add(sum(where(where(logs, "user_id", s(u, "user_id")), "type", "2"), "money"));
		return obj("min", s(c, "min"), "max", s(c, "max"), "freeaccount", m2(free.max(BigDecimal.ZERO)),
				"CardNo", s(u, "card").isEmpty() ? "*****" : mask(s(u, "card")));
	}

	/** Withdrawal: the amount leaves the balance and stays frozen until the bank transfer. */
	JsonElement cashAdd() {
		JsonObject u = user(), c = seed.getAsJsonObject("cash");
		BigDecimal m = money("money", "请输入正确的提现金额");
		if (s(u, "card").isEmpty())
			throw no("请先绑定银行卡");
		if (m.compareTo(dec(c, "min")) < 0)
			throw no("最小提现金额为" + s(c, "min") + "元");
		if (m.compareTo(dec(c, "max")) > 0)
			throw no("最大提现金额为" + s(c, "max") + "元");
		if (m.compareTo(dec(u, "use_money")) > 0)
			throw no("可用余额不足");
		add(u, "use_money", m.negate());
		add(u, "no_use_money", m);
		entry(u, "2", "提现冻结", m.negate(), now());
		message(u, "提现申请已提交", "提现" + m2(m) + "元已提交，预计1-3个工作日到账。");
		return iresult("提现申请已提交，预计1-3个工作日到账");
	}

	JsonElement borrowList() {
		String type = p("borrow_type");
		List<JsonObject> open = new ArrayList<JsonObject>(), done = new ArrayList<JsonObject>();
		for (JsonObject l : loans)
			if (type.isEmpty() || "0".equals(type) || type.equals(s(l, "borrow_type")))
				(full(l) ? done : open).add(l);
		open.addAll(done);
		return page(open, BORROW);
	}

	JsonElement userTender() {
		JsonObject u = user(), l = loan();
		BigDecimal m;
		try {
			m = new BigDecimal(p("money"));
		} catch (NumberFormatException e) {
			m = BigDecimal.ZERO;
		}
		if (m.signum() <= 0 || m.remainder(HUNDRED).signum() != 0)
			throw no("投资金额必须为100的整数倍。");
		verified();
		if (full(l))
			throw no("该标已满，请选择其他标的");
		BigDecimal left = dec(l, "account").subtract(dec(l, "account_yes"));
		if (m.compareTo(left) > 0)
			throw no("投资金额超过剩余可投金额" + m2(left) + "元");
		if (m.compareTo(dec(u, "use_money")) > 0)
			throw no("可用余额不足，请先充值");
		JsonObject t = tender(u, l, m, now());
		message(u, "投资成功", "您已投资" + s(l, "name") + " " + m2(m) + "元，预期收益" + m2(sum(planOf(t), "interest")) + "元。");
		okMsg = "投资成功";
		return new JsonPrimitive(s(t, "id"));
	}

	JsonElement borrowTender() {
		JsonObject l = loan();
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject t : newest(where(tenders, "borrow_id", s(l, "borrow_id"))))
			r.add(obj("username", mask(s(find(users, "user_id", s(t, "user_id")), "phone")), "money", s(t, "money"),
					"addtime", s(t, "addtime")));
		return page(r, null);
	}

	JsonElement tenderList() {
		JsonObject u = user();
		String type = p("borrow_type");
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject t : newest(where(tenders, "user_id", s(u, "user_id")))) {
			JsonObject l = loanOf(t);
			if (!type.isEmpty() && !type.equals(s(l, "borrow_type")))
				continue;
			List<JsonObject> pl = planOf(t);
			r.add(obj("borrow_id", s(l, "borrow_id"), "name", s(l, "name"), "borrow_status", full(l) ? "还款中" : "投标中",
					"account", s(t, "money"), "repayment_yesaccount", m2(sum(where(pl, "status", "1"), "repay_account")),
					"wait_account", m2(sum(where(pl, "status", "0"), "repay_account")),
					"end_time", s(pl.get(pl.size() - 1), "repay_time"), "addtime", s(t, "addtime")));
		}
		return page(r, null);
	}

	/** The user's tenders on one loan, as one plan from the first tender's time. */
	List<JsonObject> holding(JsonObject u, JsonObject l) {
		List<JsonObject> mine = where(where(tenders, "user_id", s(u, "user_id")), "borrow_id", s(l, "borrow_id"));
		if (mine.isEmpty())
			return mine;
		long first = Long.MAX_VALUE;
		for (JsonObject t : mine)
			first = Math.min(first, Long.parseLong(s(t, "addtime")));
		return plan(l, sum(mine, "money"), first);
	}

	JsonElement borrowPay() {
		JsonObject u = user(), l = loan();
		List<JsonObject> pl = holding(u, l);
		if (pl.isEmpty())
			throw no("您没有投资该标");
		BigDecimal all = sum(pl, "repay_account"), paid = sum(where(pl, "status", "1"), "repay_account");
		JsonObject r = obj("name", s(l, "name"), "pay_status", full(l) ? "3" : "1", "wait_account", m2(all.subtract(paid)),
				"account", m2(all.subtract(sum(pl, "interest"))), "repayment_yesaccount", m2(paid));
		JsonArray a = new JsonArray(); // the whole plan: the screen asks for page 1 only
		for (JsonObject o : pl)
			a.add(pick(o, "order,repay_account,tender_deal,repay_time,status"));
		r.add("order", a);
		return r;
	}

	JsonElement nextPay() {
		JsonObject u = user();
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject l : loans)
			for (JsonObject o : holding(u, l))
				if (Long.parseLong(s(o, "repay_time")) > now()) {
					r.add(obj("name", s(l, "name"), "repay_time", s(o, "repay_time"), "borrow_id", s(l, "borrow_id"),
							"repay_account", s(o, "repay_account")));
					break;
				}
		Collections.sort(r, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(s(a, "repay_time")), Long.parseLong(s(b, "repay_time")));
			}
		});
		return page(r, null);
	}

	JsonElement autoTender() {
		JsonObject u = user();
		if ("1".equals(need("status"))) {
			BigDecimal a = money("min_money", "请填写正确的投资金额"), b = money("max_money", "请填写正确的投资金额");
			int x = Integer.parseInt(need("min_time")), y = Integer.parseInt(need("max_time"));
			if (a.compareTo(b) > 0 || x > y || x < 0)
				throw no("最小值不能大于最大值");
			if (!p("borrow_type").matches("[123](,[123])*"))
				throw no("请选择投资产品");
			if (!p("style").matches("\\d(,\\d)*"))
				throw no("请选择还款方式");
		}
		JsonObject a = new JsonObject();
		for (String k : AUTO.split(","))
			a.addProperty(k, p(k));
		u.add("auto", a);
		return iresult("1".equals(p("status")) ? "自动投标已开启" : "自动投标已关闭");
	}

	JsonElement newsList() {
		String type = need("type"), uid = "3".equals(type) ? s(user(), "user_id") : "";
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject n : newest(notices))
			if (type.equals(s(n, "type")) && uid.equals(s(n, "user_id")))
				r.add(n);
		return page(r, NOTICE);
	}

	JsonElement newsOne() {
		JsonObject n = find(notices, "id", need("id"));
		if (n == null || !s(n, "user_id").isEmpty() && !s(n, "user_id").equals(p("user_id")))
			throw no("内容不存在");
		return pick(n, NOTICE);
	}

	/** Sales report: a share (seed share_rate) of the tenders of the user and of users who registered with the user's phone as service code. */
	JsonElement performance(String type) {
		JsonObject u = user();
		int year = Integer.parseInt(need("year")), month = p("month").isEmpty() ? 0 : Integer.parseInt(p("month"));
		BigDecimal rate = dec(seed, "share_rate"), hole = BigDecimal.ZERO, inMonth = BigDecimal.ZERO;
		List<JsonObject> detail = new ArrayList<>();
		for (JsonObject t : newest(tenders)) {
			JsonObject l = loanOf(t), owner = find(users, "user_id", s(t, "user_id"));
			if (type != null && !type.equals(s(l, "borrow_type")) || owner != u && !s(u, "phone").equals(s(owner, "service_code")))
				continue;
			BigDecimal share = dec(t, "money").multiply(rate);
			hole = hole.add(share);
			ZonedDateTime z = Instant.ofEpochSecond(Long.parseLong(s(t, "addtime"))).atZone(ZONE);
			if (z.getYear() == year && (month == 0 || z.getMonthValue() == month)) {
				inMonth = inMonth.add(share);
				detail.add(obj("name", s(l, "name"), "account", s(t, "money"), "performance", m2(share), "addtime", s(t, "addtime")));
			}
		}
		JsonObject r = obj("hole_performance", m2(hole), "month_performance", m2(inMonth));
		r.add("detail", page(detail, null));
		return r;
	}
}
