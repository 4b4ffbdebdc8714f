// Stand-in for the studio's game, notice and pay servers, which can't be had here: one in-memory JDK HttpServer on 127.0.0.1:80 and HttpsServer on :8001 (the
// key and certificate of the JVM's default key store, made by keytool in pom.xml) answering every endpoint the app calls from what it was sent and what it holds.
package com.evsara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.SSLContext;

/**
 * Routes by path (host ignored; doubled and trailing slashes normalised). Unparseable requests (missing params, bad JSON)
 * get 400 {"success":0,"error":...}; unknown paths 404. Every request is recorded (see {@link #requests()}).
 * Data files: stubs/server-data/notices.json and promotions.json.
 */
public class GameServer {
	private static final int[] PORTS = { 80, 8001 };
	private static final String STOP_KEY = "evsara.gameserver.stop";
	private static GameServer s_running;

	/** One recorded request: method, Host header, normalised path, query + form params (decoded, UTF-8). */
	public static final class Req {
		public final String method, host, path;
		public final Map<String, String> params;

		Req(String method, String host, String path, Map<String, String> params) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = Collections.unmodifiableMap(params);
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + params;
		}
	}

	private static final class Bad extends Exception {
		final int code;

		Bad(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Starts the server (idempotent) and returns the running instance. A copy running in another class loader (another Robolectric sandbox) is stopped first. */
	public static synchronized GameServer start() {
		if (s_running != null && !s_running.servers.isEmpty()) return s_running;
		Object other = System.getProperties().get(STOP_KEY);
		if (other instanceof Runnable) ((Runnable) other).run();
		final GameServer s = new GameServer();
		try {
			for (int port : PORTS) {
				InetSocketAddress at = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
				HttpServer h = port == 8001 ? HttpsServer.create(at, 0) : HttpServer.create(at, 0);
				if (h instanceof HttpsServer) ((HttpsServer) h).setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
				h.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange ex) throws IOException {
						s.handle(ex);
					}
				});
				h.setExecutor(s.pool);
				h.start();
				s.servers.add(h);
			}
		} catch (IOException | java.security.NoSuchAlgorithmException e) {
			s.shutdown();
			throw new IllegalStateException("GameServer cannot listen on 127.0.0.1:80 and :8001: " + e, e);
		}
		System.getProperties().put(STOP_KEY, s.stopper);
		s_running = s;
		return s;
	}

	public static synchronized void stop() {
		if (s_running != null) s_running.shutdown();
		s_running = null;
	}

	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GameServer");
			t.setDaemon(true);
			return t;
		}
	});
	private final Runnable stopper = new Runnable() {
		@Override
		public void run() {
			shutdown();
		}
	};
	private final List<Req> requests = new CopyOnWriteArrayList<>();

	private void shutdown() {
		for (HttpServer h : servers) h.stop(0);
		servers.clear();
		pool.shutdownNow();
		System.getProperties().remove(STOP_KEY, stopper);
	}

	// ---- state (guarded by this) ----
	private int seq = 0, uidSeq = 0;
	private JSONObject config = new JSONObject();
	private final Map<String, JSONObject> userConfig = new HashMap<>();
	private final Map<String, JSONObject> saves = new HashMap<>(), fbSaves = new HashMap<>(), orders = new LinkedHashMap<>(), gifts = new HashMap<>();
	private final Map<String, JSONObject> helps = new HashMap<>(), shares = new HashMap<>(), auths = new HashMap<>(), remote = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), fbBinds = new HashMap<>(), fbTokens = new HashMap<>(), friendData = new HashMap<>(), itemFiles = new LinkedHashMap<>(), devices = new HashMap<>();
	private final Map<String, Integer> groupBuys = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, List<JSONObject>> tickets = new HashMap<>();
	private final List<JSONObject> advises = new ArrayList<>(), errors = new ArrayList<>(), crashes = new ArrayList<>(), mails = new ArrayList<>(), notices = new ArrayList<>();
	private final Map<String, List<JSONObject>> smash = new HashMap<>();
	private final Map<String, String> nextAnswers = new HashMap<>();

	// ---- test hooks ----
	public List<Req> requests() {
		return new ArrayList<>(requests);
	}

	public List<Req> requests(String path) {
		List<Req> out = new ArrayList<>();
		for (Req r : requests) {
			if (r.path.equals(path))
				out.add(r);
		}
		return out;
	}

	/** The last request to path, or null. */
	public Req lastRequest(String path) {
		List<Req> l = requests(path);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Forgets everything (state and recorded requests). */
	public synchronized void reset() {
		requests.clear();
		seq = uidSeq = 0;
		config = new JSONObject();
		for (Map<?, ?> m : new Map<?, ?>[] { userConfig, saves, fbSaves, orders, gifts, helps, shares, auths, remote, sessions, fbBinds, fbTokens, friendData, itemFiles, devices, groupBuys, files, tickets, smash, nextAnswers }) {
			m.clear();
		}
		advises.clear();
		notices.clear();
		errors.clear();
		crashes.clear();
		mails.clear();
	}

	/** The body of the next answer to path (200), in place of what the server would make: a reply shape the real server sends, e.g. one without an optional field. */
	public synchronized void answerNext(String path, String body) {
		nextAnswers.put(path, body);
	}

	/** A key of the config status.php answers (null removes). */
	public synchronized void setConfig(String key, Object value) {
		config.remove(key);
		if (value != null)
			put(config, key, value);
	}

	/** A config key status.php answers to uid only (over setConfig); "loadSave" is one-shot: cleared once loadSave.php served uid's save. */
	public synchronized void setUserConfig(String uid, String key, Object value) {
		put(objectIn(userConfig, uid), key, value);
	}

	/** Keeps data as uid's save under the player's next save ID (1, 2, ...), as saveGame.php does; returns that ID. */
	public synchronized int putSave(String uid, String data) {
		int saveID = saves.containsKey(uid) ? saves.get(uid).optInt("saveID") + 1 : 1;
		saves.put(uid, obj("saveID", saveID, "data", data, "time", now()));
		return saveID;
	}

	/** {uid, data} of syncFB.php for fbid, or null. */
	public synchronized JSONObject getFBSave(String fbid) {
		return fbSaves.get(fbid);
	}

	/** Feedback posted to postAdvise.php: the posted params plus "id" (1, 2, ...) and "reply" once set. */
	public synchronized List<JSONObject> advises() {
		return new ArrayList<>(advises);
	}

	public synchronized void setAdviseReply(int id, int gold, int gem, String text) {
		for (JSONObject a : advises) {
			if (a.optInt("id") == id)
				put(a, "reply", obj("gold", gold, "gem", gem, "text", text));
		}
	}

	public synchronized List<JSONObject> errorReports() {
		return new ArrayList<>(errors);
	}

	public synchronized List<JSONObject> crashReports() {
		return new ArrayList<>(crashes);
	}

	/** Marks an unpaid order paid (SUCCESS); false when unknown or not unpaid. */
	public synchronized boolean payOrder(String id) {
		JSONObject o = orders.get(id);
		if (o == null || !o.optString("state").equals(unpaid(o))) return false;
		put(o, "state", "SUCCESS");
		return true;
	}

	/** {id, kind (wechat/alipay), uid, total, attach, body, state, nonce}, or null. */
	public synchronized JSONObject getOrder(String id) {
		return orders.get(id);
	}

	public synchronized List<JSONObject> orders() {
		return new ArrayList<>(orders.values());
	}

	/** A notice syncNotice.php hands out besides those of notices.json (e.g. a cross-game entry). */
	public synchronized void addNotice(JSONObject notice) {
		notices.add(notice);
	}

	/** A system mail for uid (null = everyone), answered by mail.php; returns its id. */
	public synchronized int addMail(String uid, String subject, String body, String attach, long startAt, long expireAt) {
		int id = ++seq;
		mails.add(obj("id", id, "uid", uid, "subject", subject, "body", body, "attach", attach, "start_at", startAt, "expire_at", expireAt));
		return id;
	}

	/** A gift code for gift.php (each uid may redeem it once). */
	public synchronized void addGiftCode(String code, int coin, int gem, String hint) {
		gifts.put(code, obj("coin", coin, "gem", gem, "hint", hint, "used", new JSONArray()));
	}

	/** A file items.php hands out (written by the app to its config path). */
	public synchronized void setItemFile(String name, String content) {
		itemFiles.put(name, content);
	}

	/** Bytes served at /item_files/<path> as application/octet-stream (a remote content pack, an offer image). */
	public synchronized void putFile(String path, byte[] bytes) {
		files.put(path.replaceAll("^/+", ""), bytes);
	}

	/** Value stored by remote update.php, or null. */
	public synchronized String getRemoteValue(String type, String uuid, String key) {
		JSONObject e = remote.get(type + "/" + uuid), v = e == null ? null : e.optJSONObject(key);
		return v == null ? null : v.optString("val");
	}

	/** The notice image served at imgRoot (a 4x4 PNG). */
	public static byte[] noticePng() {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 4; y++) {
				raw.write(0);
				for (int x = 0; x < 4; x++)
					raw.write(new byte[] { (byte) 0xe0, (byte) (x * 60), (byte) (y * 60) });
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			byte[] buf = new byte[256];
			byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0 });
			chunk(png, "IDAT", idat);
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object body;
		String path = "/";
		try {
			String s = ex.getRequestURI().toString();
			if (s.indexOf('#') >= 0)
				s = s.substring(0, s.indexOf('#'));
			if (s.matches("(?i)^https?://.*")) {
				int i = s.indexOf('/', s.indexOf("//") + 2);
				s = i < 0 ? "/" : s.substring(i);
			}
			int q = s.indexOf('?');
			path = decode(q < 0 ? s : s.substring(0, q)).replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			if (!path.startsWith("/")) path = "/" + path;
			Map<String, String> params = new LinkedHashMap<>();
			if (q >= 0) parseForm(s.substring(q + 1), params);
			byte[] in = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (in.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) parseForm(new String(in, StandardCharsets.UTF_8), params);
			String host = ex.getRequestHeaders().getFirst("Host");
			requests.add(new Req(ex.getRequestMethod(), host, path, params));
			synchronized (this) {
				body = route(path, params, host == null ? "localhost" : host);
			}
		} catch (Bad e) {
			code = e.code;
			body = obj("success", 0, "error", e.getMessage());
		} catch (Exception e) {
			code = 500;
			body = obj("success", 0, "error", e.toString());
		}
		byte[] out = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", !(body instanceof byte[]) ? "application/json; charset=utf-8" : path.startsWith("/img/") ? "image/png" : "application/octet-stream");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Percent-decoding as UTF-8; raw non-ASCII bytes of the request line (read as Latin-1) are taken as UTF-8 too. */
	private static String decode(String s) throws Bad {
		boolean high = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0xff) {
				high = false;
				break;
			}
			if (c > 0x7f)
				high = true;
		}
		if (high)
			s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Bad(400, "bad URL encoding: " + s);
		}
	}

	private static void parseForm(String s, Map<String, String> into) throws Bad {
		for (String part : s.split("&")) {
			if (part.isEmpty()) continue;
			int e = part.indexOf('=');
			into.put(decode(e < 0 ? part : part.substring(0, e)), e < 0 ? "" : decode(part.substring(e + 1)));
		}
	}

	private Object route(String path, Map<String, String> p, String host) throws Exception {
		if (nextAnswers.containsKey(path)) return nextAnswers.remove(path);
		if (path.startsWith("/item_files/")) {
			byte[] b = files.get(path.substring(12));
			if (b == null) throw new Bad(404, "no such file " + path);
			return b;
		}
		if (path.startsWith("/img/")) return noticeImage(path);
		switch (path) {
		case "/api/status.php": return status(p);
		case "/api/loadSave.php": return loadSave(p);
		case "/api/saveGame.php": return saveGame(p);
		case "/api/postCrash.php": return ok("id", keep(crashes, p, "log"));
		case "/api/items.php": return items();
		case "/api/gift.php": return gift(p);
		case "/api/syncFB.php":
			need(p, "uid");
			fbSaves.put(need(p, "fbid"), obj("uid", p.get("uid"), "data", need(p, "data")));
			return ok();
		case "/api/friend.php": return friend(p);
		case "/postAdvise.php": return ok("id", keep(advises, p, "message"));
		case "/postError.php": return ok("id", keep(errors, p, "message"));
		case "/queryAdvise.php": return queryAdvise(p);
		case "/syncNotice.php": return syncNotice(p, host);
		case "/api/mail.php": return mail(p);
		case "/api/smash.php": return smash("smash", p);
		case "/api/smash_copy.php": return smash("smash_copy", p);
		case "/api/bakery_help.php": return bakeryHelp(p);
		case "/api/bakery_buy.php": return bakeryBuy(p);
		case "/api/promotion.php": return promotions();
		case "/api/bakery_share.php": return bakeryShare(p);
		case "/api/payWechat.php": return pay("wechat", p);
		case "/api/payAlipay.php": return pay("alipay", p);
		case "/fb/auth/loginbyfacebook": return fbLogin(p);
		case "/fbBind.php": return fbBind(p);
		case "/ticketAdd.php": return ticketAdd(p);
		case "/ticketGet.php": return ticketGet(p);
		case "/remote/auth.php": return remoteAuth(p);
		case "/remote/update.php": return remoteUpdate(p);
		case "/remote/get.php": return remoteGet(p);
		default: throw new Bad(404, "unknown endpoint " + path);
		}
	}

	// ---- game server: save, status, items, gifts ----
	private JSONObject status(Map<String, String> p) throws Exception {
		JSONObject c = new JSONObject(config.toString());
		String uid = p.get("uid");
		if (uid == null || uid.isEmpty() || uid.equals("0")) {
			// A device the server knows (a new install) gets its account back, another a new one.
			uid = devices.get(p.get("udid"));
			if (uid == null) uid = String.valueOf(10000 + ++uidSeq);
			if (p.get("udid") != null) devices.put(p.get("udid"), uid);
			String key = md5("session-" + uid + "-" + System.nanoTime());
			sessions.put(key, uid);
			c.put("uid", uid);
			c.put("sessionKey", key);
		}
		JSONObject mine = userConfig.get(uid), save = saves.get(uid);
		for (Iterator<String> it = mine == null ? Collections.<String>emptyIterator() : mine.keys(); it.hasNext();) {
			String k = it.next();
			c.put(k, mine.get(k));
		}
		if (save != null) c.put("saveID", save.getInt("saveID"));
		return ok("config", c, "time", now());
	}

	private JSONObject loadSave(Map<String, String> p) throws Bad {
		String uid = need(p, "uid");
		rememberSession(p, uid);
		JSONObject save = saves.get(uid);
		if (save == null) return obj("success", 0, "error", "no save for uid " + uid);
		if (userConfig.containsKey(uid) && userConfig.get(uid).has("loadSave")) put(userConfig.get(uid), "loadSave", 0);
		return ok("saveID", save.optInt("saveID"), "data", save.optString("data"));
	}

	private JSONObject saveGame(Map<String, String> p) throws Bad {
		String uid = need(p, "uid");
		int saveID = putSave(uid, need(p, "data"));
		rememberSession(p, uid);
		return ok("saveID", saveID);
	}

	private void rememberSession(Map<String, String> p, String uid) {
		String key = p.get("sessionKey");
		if (key != null && !key.isEmpty() && !sessions.containsKey(key)) sessions.put(key, uid);
	}

	private JSONObject items() {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : itemFiles.entrySet()) a.put(obj("name", e.getKey(), "content", e.getValue()));
		return ok("files", a);
	}

	private JSONObject gift(Map<String, String> p) throws Bad {
		String uid = need(p, "uid"), code = need(p, "code");
		JSONObject g = gifts.get(code);
		if (g == null) return obj("success", 0, "error", "unknown code");
		JSONArray used = g.optJSONArray("used");
		for (int i = 0; i < used.length(); i++) {
			if (uid.equals(used.optString(i)))
				return obj("success", 0, "error", "code already used");
		}
		used.put(uid);
		return ok("coin", g.optInt("coin"), "gem", g.optInt("gem"), "hint", g.optString("hint"));
	}

	private JSONObject friend(Map<String, String> p) throws Bad {
		String type = need(p, "type"), key = p.get("uid") + "/" + type;
		if (p.get("ud") != null) friendData.put(key, p.get("ud"));
		return ok("type", type, "uid", p.get("uid"), "data", friendData.getOrDefault(key, ""));
	}

	// ---- notice server: feedback, notices ----
	private JSONObject queryAdvise(Map<String, String> p) throws Bad {
		String user = need(p, "userID"), ids = p.get("adviseID");
		Set<String> want = new HashSet<>();
		if (ids != null && !ids.trim().isEmpty()) {
			for (String id : ids.split("[^0-9]+")) {
				if (!id.isEmpty())
					want.add(id);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : advises) {
			if (!user.equals(a.optString("userID")) || (!want.isEmpty() && !want.contains(a.optString("id")))) continue;
			JSONObject o = obj("id", a.optInt("id"), "message", a.optString("message"));
			if (a.has("reply")) put(o, "reply", a.opt("reply"));
			list.put(o);
		}
		return ok("list", list);
	}

	private JSONObject syncNotice(Map<String, String> p, String host) throws Exception {
		int have = toInt(p.get("noticeVer"), 0), max = 0;
		boolean test = "1".equals(p.get("test"));
		JSONArray all = allNotices(), recs = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			int ver = toInt(n.optString("ver"), 0);
			max = Math.max(max, ver);
			if (ver > have && (test || !"1".equals(n.optString("test")))) recs.put(n);
		}
		return ok("recs", recs, "imgRoot", "http://" + host + "/img/", "noticeVer", String.valueOf(Math.max(max, have)));
	}

	/** /img/<picVer>/<id>_general_hd.png of a held notice. */
	private byte[] noticeImage(String path) throws Exception {
		String[] part = path.split("/");
		if (part.length == 4 && part[3].endsWith("_general_hd.png")) {
			String id = part[3].substring(0, part[3].length() - "_general_hd.png".length());
			JSONArray all = allNotices();
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				if (n.optString("id").equals(id) && n.optString("picVer").equals(part[2])) return noticePng();
			}
		}
		throw new Bad(404, "no such image " + path);
	}

	/** The notices of notices.json, then those a test added. */
	private JSONArray allNotices() throws Exception {
		JSONArray all = dataFile("notices.json").getJSONArray("recs");
		for (JSONObject n : notices) {
			all.put(n);
		}
		return all;
	}

	private static JSONObject dataFile(String name) throws Exception {
		File f = new File("stubs/server-data", name);
		if (!f.isFile()) {
			File classes = new File(GameServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			f = new File(classes.getParentFile().getParentFile(), "stubs/server-data/" + name);
		}
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	// ---- studio features ----
	private JSONObject mail(Map<String, String> p) throws Bad {
		String uid = need(p, "uid");
		int cursor = toInt(p.get("cursor"), 0), last = cursor;
		JSONArray list = new JSONArray();
		for (JSONObject m : mails) {
			int id = m.optInt("id");
			String to = m.isNull("uid") ? null : m.optString("uid");
			if (id <= cursor || (to != null && !to.equals(uid))) continue;
			list.put(obj("id", String.valueOf(id), "subject", m.optString("subject"), "body", m.optString("body"), "attach", m.optString("attach"),
					"start_at", m.optString("start_at"), "expire_at", m.optString("expire_at")));
			last = Math.max(last, id);
		}
		return ok("cursor", String.valueOf(last), "list", list);
	}

	/** smash / smash_copy: sync adds {itemID, data, itemNum, cdate} to the recent list (and the best list); both answer the lists, newest first. */
	private JSONObject smash(String kind, Map<String, String> p) throws Bad {
		List<JSONObject> recent = listIn(smash, kind), best = listIn(smash, kind + "/best");
		String action = p.get("action");
		if ("sync".equals(action)) {
			JSONObject r = obj("itemID", need(p, "itemID"), "data", p.getOrDefault("data", ""), "itemNum", needInt(p, "itemNum"), "cdate", now());
			recent.add(0, r);
			if (recent.size() > 20) recent.remove(20);
			String b = p.getOrDefault("isBestReward", "0");
			if (b.equals("1") || b.equalsIgnoreCase("true")) {
				best.add(0, r);
				if (best.size() > 20)
					best.remove(20);
			}
		} else if (action != null) {
			throw new Bad(400, "unknown action " + action);
		}
		return ok("smashRewardList", new JSONArray(recent), "bestData", new JSONArray(best));
	}

	private JSONObject bakeryHelp(Map<String, String> p) throws Bad {
		String action = need(p, "action");
		if (action.equals("request")) {
			int saveID = needInt(p, "saveID"), index = needInt(p, "helpIndex");
			helps.put(saveID + "/" + index, obj("helpIndex", index, "itemID", needInt(p, "itemID"), "itemCount", needInt(p, "itemCount"), "endTime", p.get("endTime"), "saveID", saveID));
			return ok("res", 0);
		}
		if (action.equals("query")) {
			int saveID = needInt(p, "saveID");
			JSONArray datas = new JSONArray();
			for (String idx : need(p, "helpIndexs").split("[^0-9-]+")) {
				JSONObject h = idx.isEmpty() ? null : helps.get(saveID + "/" + idx);
				if (h != null && h.has("helpSaveID")) datas.put(obj("helpIndex", h.optString("helpIndex"), "helpSaveID", h.optString("helpSaveID"),
						"helpIconID", h.optString("helpIconID"), "itemID", h.optString("itemID"), "itemCount", h.optString("itemCount")));
			}
			return ok("res", 0, "helpDatas", datas);
		}
		if (action.equals("help")) {
			int cur = needInt(p, "curSaveID"), tar = needInt(p, "tarSaveID");
			JSONObject h = helps.get(tar + "/" + needInt(p, "helpIndex"));
			int res = h == null ? 2 : cur == tar ? 3 : h.has("helpSaveID") ? 1 : 0;
			if (res == 0) {
				put(h, "helpSaveID", cur);
				put(h, "helpIconID", toInt(p.get("iconID"), 0));
				put(h, "helperName", p.get("name"));
			}
			return ok("res", res);
		}
		throw new Bad(400, "unknown action " + action);
	}

	private JSONObject bakeryBuy(Map<String, String> p) throws Bad {
		String action = need(p, "action");
		if (action.equals("query")) {
			JSONArray list = new JSONArray();
			for (String idx : need(p, "indexs").split("[^0-9-]+")) {
				if (!idx.isEmpty())
					list.put(obj("index", Integer.parseInt(idx), "num", groupBuys.getOrDefault(idx, 0)));
			}
			return ok("list", list);
		}
		if (action.equals("buy")) {
			String idx = String.valueOf(needInt(p, "index"));
			int count = needInt(p, "count");
			if (count <= 0) throw new Bad(400, "count must be positive");
			groupBuys.put(idx, groupBuys.getOrDefault(idx, 0) + count);
			return ok("res", 0, "num", groupBuys.get(idx));
		}
		throw new Bad(400, "unknown action " + action);
	}

	/** promotions.json entries active now (start_at <= now < expire_at). */
	private JSONObject promotions() throws Exception {
		JSONArray all = dataFile("promotions.json").optJSONArray("list"), list = new JSONArray();
		long now = now();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.optLong("start_at") <= now && now < o.optLong("expire_at")) list.put(o);
		}
		return ok("list", list);
	}

	/** Red boxes: sync makes/updates uid's box {uuid, piece, expire_at}; click by another uid (once each) counts toward total. */
	private JSONObject bakeryShare(Map<String, String> p) throws Bad {
		String action = need(p, "action");
		if (action.equals("sync")) {
			String uid = need(p, "uid");
			JSONObject s = shares.get(uid);
			if (s == null) shares.put(uid, s = obj("uuid", md5("share-" + uid + "-" + ++seq).substring(0, 16), "uid", uid, "total", 0, "marked_at", 0, "clickers", new JSONArray()));
			if (p.containsKey("piece")) put(s, "piece", toInt(p.get("piece"), 0));
			if (p.containsKey("expire")) put(s, "expire_at", toInt(p.get("expire"), 0));
			int piece = s.optInt("piece"), total = s.optInt("total");
			return ok("uuid", s.optString("uuid"), "piece", String.valueOf(piece), "now", now(), "expire_at", s.optInt("expire_at"),
					"marked_at", s.optLong("marked_at"), "total", String.valueOf(total), "pool", String.valueOf(Math.max(0, piece - total)));
		}
		if (action.equals("click")) {
			String uuid = need(p, "uuid"), uid = need(p, "uid");
			for (JSONObject s : shares.values()) {
				if (!s.optString("uuid").equals(uuid)) continue;
				JSONArray clickers = s.optJSONArray("clickers");
				boolean again = false;
				for (int i = 0; i < clickers.length(); i++) again |= uid.equals(clickers.optString(i));
				if (again || uid.equals(s.optString("uid"))) return ok("result", "0", "affected", 0);
				clickers.put(uid);
				put(s, "total", s.optInt("total") + 1);
				put(s, "marked_at", now());
				return ok("result", "1", "affected", 1);
			}
			return ok("result", "0", "affected", 0);
		}
		throw new Bad(400, "unknown action " + action);
	}

	// ---- pay servers ----
	private static String unpaid(JSONObject o) {
		return o.optString("kind").equals("wechat") ? "NOTPAY" : "WAIT_BUYER_PAY";
	}

	private JSONObject pay(String kind, Map<String, String> p) throws Bad {
		boolean wx = kind.equals("wechat");
		String action = need(p, "action"), totalKey = wx ? "total_fee" : "total_amount";
		if (action.equals("create")) {
			String id = (wx ? "WX" : "AP") + (100000 + ++seq), uid = need(p, "uid"), total = need(p, totalKey);
			JSONObject o = obj("id", id, "kind", kind, "uid", uid, "total", total, "attach", p.getOrDefault("attach", ""), "body", p.getOrDefault("body", ""), "nonce", "");
			put(o, "state", unpaid(o));
			orders.put(id, o);
			String result;
			if (wx) {
				String appid = p.getOrDefault("appid", ""), prepay = "wx" + md5(id).substring(0, 20), nonce = md5(id + System.nanoTime()).substring(0, 16), ts = String.valueOf(now());
				// WeChat Pay signs these fields with the merchant API key appended as &key=...,
				// but this MD5 has no key, so it cannot match a real merchant signature; partnerid
				// is also a fixed value here.
				String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase();
				result = obj("appid", appid, "partnerid", "1900000000", "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay", "sign", sign).toString();
			} else {
				String biz = obj("out_trade_no", id, "total_amount", total, "subject", p.getOrDefault("subject", ""), "body", p.getOrDefault("body", "")).toString();
				// For Alipay, sign_type=RSA2 names an RSA SHA-256 signature over the sorted,
				// URL-encoded parameters; here sign is the MD5 hex of biz_content alone, and the
				// values are left unencoded.
				result = "app_id=" + p.getOrDefault("app_id", "") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&out_trade_no=" + id + "&sign_type=RSA2&sign=" + md5(biz);
			}
			return ok("id", id, "result", result);
		}
		if (action.equals("clean")) {
			int n = 0;
			for (Iterator<JSONObject> it = orders.values().iterator(); it.hasNext();) {
				JSONObject o = it.next();
				if (o.optString("kind").equals(kind) && o.optString("state").equals("MARKED")) {
					it.remove();
					n++;
				}
			}
			return ok("removed", n);
		}
		String id = need(p, "id");
		JSONObject o = orders.get(id);
		if (o == null || !o.optString("kind").equals(kind)) throw new Bad(404, "no such order " + id);
		if (action.equals("query")) {
			if (p.get("nonce") != null) put(o, "nonce", p.get("nonce"));
			return ok("id", id, "nonce", o.optString("nonce"), "state", o.optString("state"), totalKey, o.optString("total"), "attach", o.optString("attach"), "uid", o.optString("uid"));
		}
		if (action.equals("mark")) {
			boolean paid = o.optString("state").equals("SUCCESS") || o.optString("state").equals("MARKED");
			if (paid) put(o, "state", "MARKED");
			return obj("success", paid ? 1 : 0, "state", o.optString("state"));
		}
		throw new Bad(400, "unknown action " + action);
	}

	// ---- Facebook-related endpoints ----
	private JSONObject fbLogin(Map<String, String> p) throws Bad {
		String accessToken = need(p, "access_token");
		String token = fbTokens.get(accessToken);
		if (token == null) {
			token = "fbt" + md5("fb-" + accessToken).substring(0, 24);
			fbTokens.put(accessToken, token);
		}
		return ok("token", token);
	}

	/** success 1 = bound now, -1 = already bound to this uid, -2 = bound to another uid (answered), 0 = unknown session. */
	private JSONObject fbBind(Map<String, String> p) throws Bad {
		String fbid = need(p, "fbid"), uid = sessions.get(need(p, "sessionKey"));
		if (uid == null) return obj("success", "0", "error", "unknown session");
		String bound = fbBinds.get(fbid);
		if (bound == null) {
			fbBinds.put(fbid, uid);
			return obj("success", "1", "uid", uid);
		}
		return obj("success", bound.equals(uid) ? "-1" : "-2", "uid", bound);
	}

	private JSONObject ticketAdd(Map<String, String> p) throws Bad {
		String gift = need(p, "gift"), time = need(p, "time"), uid = need(p, "uid");
		if (!md5(md5(gift) + "-TICKET_ADD_SALT-" + time).equals(need(p, "sig"))) throw new Bad(403, "bad sig");
		try {
			listIn(tickets, uid).add(new JSONObject(gift));
		} catch (JSONException e) {
			throw new Bad(400, "bad gift JSON");
		}
		return ok();
	}

	private JSONObject ticketGet(Map<String, String> p) throws Bad {
		String uid = need(p, "uid");
		if (!md5(uid + "-TICKET_GET_SALT-" + need(p, "time")).equals(need(p, "sig"))) throw new Bad(403, "bad sig");
		List<JSONObject> l = tickets.remove(uid);
		return ok("tickets", new JSONArray(l == null ? new ArrayList<JSONObject>() : l));
	}

	// ---- remote data store (kRemoteDataServiceRoot = http://<server>/remote/) ----
	private JSONObject remoteAuth(Map<String, String> p) throws Bad {
		String id = need(p, "type") + "/" + need(p, "uuid");
		JSONObject a = auths.get(id);
		if (a == null) {
			a = obj("id", id, "token", md5("token-" + id + System.nanoTime()), "secret", md5("secret-" + id + System.nanoTime()));
			auths.put(id, a);
			auths.put(a.optString("token"), a);
		}
		return obj("ret", 0, "token", a.optString("token"), "secret", a.optString("secret"));
	}

	private JSONObject remoteUpdate(Map<String, String> p) throws Bad {
		String token = need(p, "token"), key = need(p, "key"), data = need(p, "data");
		JSONObject a = auths.get(token);
		if (a == null) return obj("ret", 1001, "error", "bad token");
		if (!md5(token + "-" + key + "-" + data + "-" + a.optString("secret")).equals(need(p, "sig"))) return obj("ret", 1003, "error", "bad sig");
		JSONObject e = objectIn(remote, a.optString("id")), old = e.optJSONObject(key);
		int cas = old == null ? 0 : old.optInt("cas");
		if (p.get("cas") != null && toInt(p.get("cas"), -1) != cas) return obj("ret", 1002, "error", "cas mismatch", "cas", String.valueOf(cas));
		put(e, key, obj("val", data, "cas", cas + 1));
		return obj("ret", 0, "cas", String.valueOf(cas + 1));
	}

	private JSONObject remoteGet(Map<String, String> p) throws Bad {
		String token = need(p, "token"), type = need(p, "type"), uuids = need(p, "uuids"), keys = need(p, "keys");
		JSONObject a = auths.get(token);
		if (a == null) return obj("ret", 1001, "error", "bad token");
		if (!md5(token + "-" + type + "-" + uuids + "-" + keys + "-" + a.optString("secret")).equals(need(p, "sig"))) return obj("ret", 1003, "error", "bad sig");
		String[] u = uuids.split(","), k = keys.split(",");
		JSONArray entities = new JSONArray();
		for (int i = 0; i < u.length; i++) {
			String key = k[Math.min(i, k.length - 1)];
			JSONObject e = remote.get(type + "/" + u[i]), v = e == null ? null : e.optJSONObject(key);
			if (v != null) entities.put(obj("uuid", u[i], "type", type, "data", new JSONArray().put(obj("key", key, "val", v.optString("val")))));
		}
		return obj("ret", 0, "entities", entities);
	}

	// ---- helpers ----
	private static String need(Map<String, String> p, String key) throws Bad {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Bad(400, "missing parameter " + key);
		return v;
	}

	private static int needInt(Map<String, String> p, String key) throws Bad {
		String v = need(p, key);
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Bad(400, "parameter " + key + " is not an integer: " + v);
		}
	}

	private static int toInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Keeps the params (required key present) with "id" (1, 2, ... per list) and "time"; returns the id. */
	private static int keep(List<JSONObject> list, Map<String, String> p, String required) throws Bad {
		need(p, required);
		JSONObject o = new JSONObject(p);
		put(o, "id", list.size() + 1);
		put(o, "time", now());
		list.add(o);
		return list.size();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JSONObject ok(Object... kv) {
		JSONObject o = obj(kv);
		put(o, "success", 1);
		return o;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/** The object kept under key in m, made when absent. */
	private static JSONObject objectIn(Map<String, JSONObject> m, String key) {
		JSONObject o = m.get(key);
		if (o == null) {
			o = new JSONObject();
			m.put(key, o);
		}
		return o;
	}

	/** The list kept under key in m, made when absent. */
	private static List<JSONObject> listIn(Map<String, List<JSONObject>> m, String key) {
		List<JSONObject> l = m.get(key);
		if (l == null) {
			l = new ArrayList<>();
			m.put(key, l);
		}
		return l;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
