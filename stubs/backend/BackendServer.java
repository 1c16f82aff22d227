/*
 * Stand-in for the app's servers: web.drivetest.example, web.drivingapp.example, api.example,
 * web.exam-api.example, feedback.example, feedback-host.example and the maps.google.cn reverse
 * geocoder. The app keeps its URLs unchanged and reaches this server through the JVM's
 * http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort (useAsProxy() sets them, and
 * has HttpsURLConnection trust this server's certificate): a plain request arrives with the whole
 * URL as request URI; an https one comes as a CONNECT through the same port and is answered over
 * TLS with a self-signed certificate for those host names, made with the JDK's keytool at start.
 * Each is answered by its path only, whatever the host. All state (users, reset
 * codes, feedback, each user's synced rows, the question list) lives in memory while it runs.
 *
 * PROTOCOL. Requests are POSTs with an application/x-www-form-urlencoded body (a leading "&" is
 * fine); values are URL-decoded as UTF-8, so clients should send text values through
 * UrlUtils.encode (required for anything non-ASCII or holding & % + =, e.g. nickname, password,
 * the JSON "data" of readClientData). Replies are {"status":1|0,"info":"...","data":...}, plain
 * JSON (non-ASCII escaped as \\uXXXX, so any charset reads it), except the two URL-encoded ones
 * noted below. On status 0 "info" says why and "data" is "".
 *
 * The three paths that take a password (doUserLogin, doAddUser, doResetPwd) answer only over
 * https; over plain http they give status 0, "https only".
 *
 * /Api/User/doUserLogin    account, password
 *     -> data {"user_id":"3","user_name":nickname,"account":account}; status 0 if the account is
 *        unknown or the password wrong.
 * /Api/User/doAddUser      account, password, nickname
 *     -> data as doUserLogin (the new user); status 0 if account or password is empty, or the
 *        account is already registered.
 * /Api/User/sendVerifiCode account
 *     -> stores a fresh 6-digit code for that account; data {"code":"123456"}. No mail or SMS can
 *        go out from here, so the code is printed with its account on this server's standard
 *        output (and returned in the reply). Status 0 for an unknown account.
 * /Api/User/doResetPwd     account, code, password
 *     -> sets the password (code is used up); data as doUserLogin. Status 0 for an unknown
 *        account, a wrong/unsent code or an empty password.
 * /Api/User/addFeedback    feed_content, email_phone, con_from
 *     -> stores it; data {"id":n}. Status 0 for empty feed_content.
 * /Api/Update/getUpdateTime  user_id, tables ("ques_finished,ques_wrong,...")
 *     -> data {table:"yyyy-MM-dd HH:mm:ss",...}: the last change of that user's table, only for
 *        tables that have one (a table never changed is absent). Status 0 without user_id.
 * /Api/Update/readClientData time, table, data, user_id
 *     table is one of ques_finished, ques_wrong, ques_collects, exam_record, answer_record; data
 *     is a JSON array of the client's rows for it (columns as in the t_<table> SQLite table; "id"
 *     is ignored; user_id / create_uid are set to the request's user_id). Merging: ques_finished,
 *     ques_wrong and ques_collects keep one row per (ques_id, autocar_type); for ques_finished the
 *     right_count, wrong_count, outline_right_count, outline_wrong_count of a repeated row are
 *     added up. exam_record and answer_record rows are appended (exact repeats dropped).
 *     -> data {"table":table,"time":new table time,"rows":[the user's rows of that table changed
 *        after "time", plus every row this request touched]}. Rows carry no "id"; a client should
 *        replace its rows by ques_id for the three keyed tables. Status 0 for an unknown table,
 *        missing user_id or unparsable data.
 * /Api/Update/sendQuesToClient  ques_id
 *     -> data [question objects with id > ques_id] from the file named by the system property
 *        backend.questions (the seed's format), else src/main/assets/seed/questions.json (keys as FetchQuestionsTask reads them: id,
 *        autocar_type, ques_title, option_num1..4, ques_option1..4, ques_answer, answer_exp,
 *        ques_type, media_id, ques_pic, chapter_id, update_time, create_time, strength_type,
 *        difficulty, knowledge_type, ...). Whole reply URL-encoded (UTF-8).
 * /Api/Update/getClientVersion  from
 *     -> data is a JSON *string* holding {"versionName":"7"} (the system property backend.version,
 *        else the app's versionCode from src/main/AndroidManifest.xml; or setClientVersion).
 *        Whole reply URL-encoded (UTF-8).
 * /Api/Jikao/addCollectQues  user_id, q_id, q_t (the subject, km_id), car_type
 * /Api/Jikao/delCollectQues  user_id, q_id
 *     -> data {"ques_collects":"12,40,7"}: the user's collected q_ids after the change (kept in
 *        the same ques_collects rows readClientData syncs). Status 0 without user_id or q_id.
 * /Api/Jikao/addQuesFinished user_id, q_id, km_id, car_type, r_or_w ("1" right, "0" wrong)
 *     -> counts it into the user's ques_finished row, and keeps a wrong answer in the user's
 *        ques_wrong rows; data {"right_count":n,"wrong_count":m}.
 * /Api/Jikao/rankList        km_id, car_type, t ("" today, "w" this week, "m" this month,
 *                            "a" all time)
 *     -> data [{"right_num","spend_time" (URL-encoded),"user_id","user_info" (URL-encoded
 *        nickname)}], each user's best stored exam_record of that subject and car type in the
 *        period, ranked by right_num (or score) desc, then spend_time asc; at most 50.
 * /maps/api/geocode/json?latlng=lat,lng (GET)
 *     -> Google geocoder shape for the nearest known city: {"status":"OK","results":[{
 *        "address_components":[{"long_name":"广州市","short_name":..,"types":["locality",
 *        "political"]},{"long_name":"广东省",..,"types":["administrative_area_level_1",
 *        "political"]},{"long_name":"中国",..,"types":["country","political"]}],
 *        "formatted_address":"中国广东省广州市","geometry":{"location":{"lat":..,"lng":..}}}]};
 *        {"status":"INVALID_REQUEST","results":[]} without a usable latlng.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	static final List<String> TABLES = Arrays.asList("ques_finished", "ques_wrong", "ques_collects", "exam_record", "answer_record");
	static final String[] COUNTS = { "right_count", "wrong_count", "outline_right_count", "outline_wrong_count" };

	static class User {
		int id;
		String account, password, nickname;

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("user_id", String.valueOf(id)).put("user_name", nickname).put("account", account);
		}
	}

	static class Row {
		JSONObject data;
		String changed;

		Row(JSONObject data, String changed) {
			this.data = data;
			this.changed = changed;
		}
	}

	static final String[] HOSTS = { "web.drivetest.example", "web.drivingapp.example", "api.example", "web.exam-api.example",
			"feedback.example", "feedback-host.example", "maps.google.cn" };
	static final List<String> PASSWORD_PATHS = Arrays.asList("/Api/User/doUserLogin", "/Api/User/doAddUser", "/Api/User/doResetPwd");
	private static SSLContext tls;
	private final ServerSocket front;
	private final HttpServer server;
	private final HttpsServer secure;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private final Map<String, List<Row>> rows = new HashMap<>(); // "user_id/table" -> rows
	private final Map<String, String> tableTimes = new HashMap<>(); // "user_id/table" -> time
	private final Random random = new Random();
	private JSONArray questions = new JSONArray();
	private String clientVersion;
	private int nextUserId = 1;

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", this);
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		clientVersion = System.getProperty("backend.version", QuestionSeed.manifestVersionCode(new File("src/main/AndroidManifest.xml")));
		questions = QuestionSeed.load(new File(System.getProperty("backend.questions", "src/main/assets/seed/questions.json")));
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.server.start();
		s.secure.start();
		daemon(s::accept);
		return s;
	}

	/** One certificate (self-signed, for HOSTS) per JVM; the context both serves and trusts it. */
	static synchronized SSLContext tls() throws IOException {
		try {
			if (tls == null) {
				char[] pass = "backend".toCharArray();
				File store = File.createTempFile("backend", ".p12");
				store.delete();
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
						"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "backend", "-alias", "backend",
						"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=backend", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS))
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				keytool.waitFor();
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, pass);
				}
				store.delete();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init(keys, pass);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
				tmf.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				tls = context;
			}
			return tls;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** The proxy port: CONNECT goes to the TLS server, anything else to the plain one. */
	private void accept() {
		while (true) {
			try {
				Socket client = front.accept();
				daemon(() -> route(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void route(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0)
					return;
				head.write(b);
			}
			boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
			try (Socket up = new Socket("127.0.0.1", (connect ? secure : server).getAddress().getPort())) {
				if (connect)
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				else
					up.getOutputStream().write(head.toByteArray());
				Thread back = new Thread(() -> pipe(up, c));
				back.start();
				pipe(c, up);
				back.join();
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
		secure.stop(0);
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	public synchronized void setQuestions(JSONArray questions) {
		this.questions = questions;
	}

	public synchronized void setClientVersion(String versionName) {
		clientVersion = versionName;
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("BackendServer listening on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), form);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
		int code = 200;
		String reply;
		try {
			if (PASSWORD_PATHS.contains(path) && !(ex instanceof HttpsExchange))
				reply = result(0, "https only", null);
			else synchronized (this) {
				reply = dispatch(path, form);
			}
			if (reply == null) {
				code = 404;
				reply = result(0, "unknown path " + path, null);
			}
		} catch (Exception e) {
			code = 500;
			reply = "{\"status\":0,\"info\":\"" + e.toString().replace("\\", "/").replace("\"", "'") + "\",\"data\":\"\"}";
		}
		reply = ascii(reply);
		if (path.endsWith("/sendQuesToClient") || path.endsWith("/getClientVersion")) {
			reply = URLEncoder.encode(reply, "UTF-8");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String dispatch(String path, Map<String, String> f) throws Exception {
		switch (path) {
		case "/Api/User/doUserLogin": {
			User u = users.get(v(f, "account"));
			if (u == null)
				return result(0, "账号不存在", null);
			if (!u.password.equals(v(f, "password")))
				return result(0, "密码错误", null);
			return result(1, "登录成功", u.toJson());
		}
		case "/Api/User/doAddUser": {
			String account = v(f, "account");
			if (account.equals("") || v(f, "password").equals(""))
				return result(0, "账号和密码不能为空", null);
			if (users.containsKey(account))
				return result(0, "该账号已被注册", null);
			User u = new User();
			u.id = nextUserId++;
			u.account = account;
			u.password = v(f, "password");
			u.nickname = v(f, "nickname").equals("") ? account : v(f, "nickname");
			users.put(account, u);
			return result(1, "注册成功", u.toJson());
		}
		case "/Api/User/sendVerifiCode": {
			String account = v(f, "account");
			if (!users.containsKey(account))
				return result(0, "账号不存在", null);
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(account, code);
			System.out.println("verification code for " + account + ": " + code);
			return result(1, "验证码已发送", new JSONObject().put("code", code));
		}
		case "/Api/User/doResetPwd": {
			User u = users.get(v(f, "account"));
			if (u == null)
				return result(0, "账号不存在", null);
			if (v(f, "code").equals("") || !v(f, "code").equals(codes.get(u.account)))
				return result(0, "验证码错误", null);
			if (v(f, "password").equals(""))
				return result(0, "密码不能为空", null);
			u.password = v(f, "password");
			codes.remove(u.account);
			return result(1, "密码修改成功", u.toJson());
		}
		case "/Api/User/addFeedback": {
			if (v(f, "feed_content").equals(""))
				return result(0, "反馈内容不能为空", null);
			JSONObject item = new JSONObject().put("id", feedback.size() + 1).put("feed_content", v(f, "feed_content"))
					.put("email_phone", v(f, "email_phone")).put("con_from", v(f, "con_from")).put("create_time", now());
			feedback.add(item);
			return result(1, "反馈已提交", new JSONObject().put("id", item.getInt("id")));
		}
		case "/Api/Update/getUpdateTime": {
			String user = v(f, "user_id");
			if (user.equals(""))
				return result(0, "缺少user_id", null);
			JSONObject times = new JSONObject();
			for (String table : v(f, "tables").split(",")) {
				String time = tableTimes.get(user + "/" + table.trim());
				if (time != null)
					times.put(table.trim(), time);
			}
			return result(1, "ok", times);
		}
		case "/Api/Update/readClientData":
			return readClientData(v(f, "user_id"), v(f, "table"), v(f, "time"), v(f, "data"));
		case "/Api/Update/sendQuesToClient": {
			int since = toInt(v(f, "ques_id"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				if (q.optInt("id") > since)
					list.put(q);
			}
			return result(1, list.length() + " new questions", list);
		}
		case "/Api/Update/getClientVersion":
			return result(1, "ok", new JSONObject().put("versionName", clientVersion).toString());
		case "/Api/Jikao/addCollectQues":
		case "/Api/Jikao/delCollectQues": {
			String user = v(f, "user_id"), q = v(f, "q_id");
			if (user.equals("") || user.equals("0") || q.equals(""))
				return result(0, "参数错误", null);
			String time = now();
			boolean add = path.endsWith("/addCollectQues");
			if (add) {
				merge(user, "ques_collects", new JSONObject().put("ques_id", q).put("km_id", v(f, "q_t"))
						.put("autocar_type", v(f, "car_type")).put("create_time", time), time);
			} else {
				rows(user, "ques_collects").removeIf(r -> r.data.optString("ques_id").equals(q));
			}
			tableTimes.put(user + "/ques_collects", time);
			Set<String> ids = new LinkedHashSet<>();
			for (Row r : rows(user, "ques_collects"))
				ids.add(r.data.optString("ques_id"));
			return result(1, add ? "收藏成功" : "已取消收藏", new JSONObject().put("ques_collects", String.join(",", ids)));
		}
		case "/Api/Jikao/addQuesFinished": {
			String user = v(f, "user_id");
			if (user.equals("") || user.equals("0") || v(f, "q_id").equals(""))
				return result(0, "参数错误", null);
			boolean right = v(f, "r_or_w").equals("1");
			String time = now();
			Row r = merge(user, "ques_finished", new JSONObject().put("ques_id", v(f, "q_id")).put("km_id", v(f, "km_id"))
					.put("autocar_type", v(f, "car_type")).put("create_time", time).put("right_count", right ? 1 : 0)
					.put("wrong_count", right ? 0 : 1), time);
			tableTimes.put(user + "/ques_finished", time);
			if (!right) {
				merge(user, "ques_wrong", new JSONObject().put("ques_id", v(f, "q_id")).put("km_id", v(f, "km_id"))
						.put("autocar_type", v(f, "car_type")).put("create_time", time), time);
				tableTimes.put(user + "/ques_wrong", time);
			}
			return result(1, "ok", new JSONObject().put("right_count", r.data.optInt("right_count")).put("wrong_count", r.data.optInt("wrong_count")));
		}
		case "/Api/Jikao/rankList":
			return rankList(v(f, "km_id"), v(f, "car_type"), v(f, "t"));
		case "/maps/api/geocode/json":
			return Cities.geocode(v(f, "latlng"));
		default:
			return null;
		}
	}

	private String readClientData(String user, String table, String since, String data) throws JSONException {
		if (user.equals("") || user.equals("0") || !TABLES.contains(table))
			return result(0, "参数错误", null);
		JSONArray incoming;
		try {
			incoming = data.equals("") ? new JSONArray() : new JSONArray(data);
		} catch (JSONException e) {
			return result(0, "数据格式错误", null);
		}
		String time = now();
		Set<Row> touched = new HashSet<>();
		for (int i = 0; i < incoming.length(); i++) {
			JSONObject row = incoming.optJSONObject(i);
			if (row != null)
				touched.add(merge(user, table, row, time));
		}
		tableTimes.put(user + "/" + table, time);
		JSONArray out = new JSONArray();
		for (Row r : rows(user, table)) {
			if (touched.contains(r) || r.changed.compareTo(since) > 0)
				out.put(r.data);
		}
		return result(1, "同步成功", new JSONObject().put("table", table).put("time", time).put("rows", out));
	}

	private List<Row> rows(String user, String table) {
		return rows.computeIfAbsent(user + "/" + table, k -> new ArrayList<>());
	}

	/** Adds a row to the user's table by the merging rules above; returns the stored row. */
	private Row merge(String user, String table, JSONObject in, String time) throws JSONException {
		in.remove("id");
		in.put(table.equals("ques_finished") || table.equals("answer_record") ? "create_uid" : "user_id", user);
		boolean keyed = table.startsWith("ques_");
		String key = in.optString("ques_id") + "/" + in.optString("autocar_type");
		for (Row r : rows(user, table)) {
			if (keyed ? key.equals(r.data.optString("ques_id") + "/" + r.data.optString("autocar_type")) : r.data.toString().equals(in.toString())) {
				if (table.equals("ques_finished")) {
					for (String c : COUNTS) {
						if (in.has(c) || r.data.has(c))
							r.data.put(c, r.data.optInt(c) + in.optInt(c));
					}
					r.changed = time;
				}
				return r;
			}
		}
		Row r = new Row(in, time);
		rows(user, table).add(r);
		return r;
	}

	private String rankList(String km, String car, String t) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		if (t.equals("w")) {
			from.setFirstDayOfWeek(Calendar.MONDAY);
			from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (t.equals("m")) {
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		String start = t.equals("a") ? "" : format.format(from.getTime());
		Map<String, JSONObject> best = new LinkedHashMap<>();
		for (Map.Entry<String, List<Row>> e : rows.entrySet()) {
			if (!e.getKey().endsWith("/exam_record"))
				continue;
			for (Row r : e.getValue()) {
				JSONObject rec = r.data;
				String created = rec.optString("create_time", r.changed);
				if ((!km.equals("") && !km.equals(rec.optString("km_id"))) || (!car.equals("") && !car.equals(rec.optString("autocar_type")))
						|| created.compareTo(start) < 0)
					continue;
				String user = rec.optString("user_id");
				JSONObject old = best.get(user);
				if (old == null || compareRecords(rec, old) < 0)
					best.put(user, rec);
			}
		}
		List<JSONObject> ranked = new ArrayList<>(best.values());
		ranked.sort(BackendServer::compareRecords);
		JSONArray list = new JSONArray();
		for (JSONObject rec : ranked.subList(0, Math.min(50, ranked.size()))) {
			String user = rec.optString("user_id");
			String name = "用户" + user;
			for (User u : users.values()) {
				if (String.valueOf(u.id).equals(user))
					name = u.nickname;
			}
			list.put(new JSONObject().put("right_num", String.valueOf(rightNum(rec))).put("spend_time", URLEncoder.encode(rec.optString("spend_time"), "UTF-8"))
					.put("user_id", user).put("user_info", URLEncoder.encode(name, "UTF-8")));
		}
		return result(1, list.length() + " records", list);
	}

	static int rightNum(JSONObject rec) {
		return rec.has("right_num") ? rec.optInt("right_num") : rec.optInt("score");
	}

	/** Better record first: more right answers, then less time. */
	static int compareRecords(JSONObject a, JSONObject b) {
		int c = Integer.compare(rightNum(b), rightNum(a));
		return c != 0 ? c : Long.compare(seconds(a.optString("spend_time")), seconds(b.optString("spend_time")));
	}

	/** "12:30" (minutes:seconds, as the app writes spend_time) in seconds; anything else sorts last. */
	static long seconds(String s) {
		String[] parts = s.split(":");
		try {
			return Long.parseLong(parts[0].trim()) * 60 + Long.parseLong(parts[1].trim());
		} catch (RuntimeException e) {
			return Long.MAX_VALUE;
		}
	}

	static String result(int status, String info, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("info", info).put("data", data == null ? "" : data).toString();
	}

	static String now() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	static String v(Map<String, String> f, String key) {
		String value = f.get(key);
		return value == null ? "" : value.trim();
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Lenient form parsing: empty pairs skipped, a value that fails URL-decoding kept as sent. */
	static void parseForm(String body, Map<String, String> form) {
		if (body == null)
			return;
		for (String pair : body.split("&")) {
			if (pair.trim().equals(""))
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(key).trim(), decode(value));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** JSON with every non-ASCII char written as a \\uXXXX escape (they occur only inside strings). */
	static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 0x80)
				b.append(c);
			else
				b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}
}
