// Stand-in for the school backend that the app reaches under its *.example hosts (POST /api, field "params"):
// HTTP on 127.0.0.1:80 and HTTPS on 443, a JSON store seeded from stubs/backend-data.json, uploads served at /f/.
package standin.backend;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.net.ssl.*;
import org.json.*;

public class Backend {
	static final Charset U = StandardCharsets.UTF_8, L = StandardCharsets.ISO_8859_1;
	static final char[] PW = "standin".toCharArray();
	static final String FILES = "http://photos.example/f/";
	static final String[] WEEK = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
	static final String[] SHOW = {"student", "cls_id", "term", "term_number"};
	static final List<String> SKIP = Arrays.asList("usr_token", "usr_id", "uac_id", "sch_id", "gra_id", "cls_id", "term_number", "id");
	static final Map<String, Fn> biz = new HashMap<>();
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
	static JSONObject db;
	static int seq = 1000;
	static final Map<String, Integer> lastId = new HashMap<>(); // per table, the highest id given: a deleted record's id is not given again

	interface Fn { Object run(JSONObject d, List<Part> f) throws Exception; }
	static class Part { String name, file; byte[] data; }
	static class Fail extends RuntimeException {
		final String code;
		Fail(String code, String m) { super(m); this.code = code; }
		Fail(String m) { this("1", m); }
	}

	public static void main(String[] a) throws Exception { start(); Thread.currentThread().join(); }

	/** Starts the server once per JVM; the app's JVM then trusts its certificate. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("standin.backend") != null) return;
		// Robolectric puts Conscrypt first among the providers; the JDK's TLS classes must initialise without it.
		java.security.Provider[] providers = java.security.Security.getProviders();
		for (java.security.Provider p : providers) java.security.Security.removeProvider(p.getName());
		try {
			for (java.security.Provider p : providers) if (!p.getClass().getName().startsWith("org.conscrypt")) java.security.Security.addProvider(p);
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(null, null, null);
			tls.getSocketFactory().createSocket().close();
		} finally {
			for (java.security.Provider p : providers) java.security.Security.removeProvider(p.getName());
			for (java.security.Provider p : providers) java.security.Security.addProvider(p);
		}
		// The whole store is this one JSON object, read once per JVM from the data file. Every
		// create, change and delete edits it in memory only, and nothing is written back, so a
		// restart returns to the seeded data.
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/backend-data.json"))), U));
		// The three APK downloads are a few bytes of plain text naming the file, not installable
		// Android packages, so only the download step itself can be exercised against them.
		for (String n : new String[] {"wk.apk", "twcamera.apk", "mobile_cc.apk"}) files.put(n, ("stand-in package " + n).getBytes(U));
		for (String n : keys(db.optJSONObject("files"))) files.put(n, Base64.getDecoder().decode(db.optJSONObject("files").optString(n)));
		Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")), dir = buildDir();
		// Volley's RequestQueue.start() interrupts dispatchers mid-lookup, and the hosts file then reads as empty: resolve all once, for good.
		java.security.Security.setProperty("networkaddress.cache.ttl", "-1");
		for (String n : new String(Files.readAllBytes(hosts), U).trim().split("\\s+")) InetAddress.getAllByName(n);
		Path ks = dir.resolve("standin-backend.p12"), ts = dir.resolve("standin-trust.p12");
		if (!Files.exists(ts) || Files.getLastModifiedTime(ts).compareTo(Files.getLastModifiedTime(hosts)) < 0) cert(new String(Files.readAllBytes(hosts), U).trim().split("\\s+"), ks, ts);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(load(ks), PW);
		SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
		server.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		listen(new ServerSocket(80, 50, lo));
		listen(server.getServerSocketFactory().createServerSocket(443, 50, lo));
		System.setProperty("javax.net.ssl.trustStore", ts.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(load(ts));
		SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
		client.init(null, tmf.getTrustManagers(), null);
		// The app's HTTPS calls succeed only because the JVM-wide default context, set here and on
		// the next line, trusts this one certificate. Any other HTTPS host reached from the same
		// JVM will then fail its certificate check.
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		if (System.getProperty("wk.plugin.host") == null) System.setProperty("wk.plugin.host", "127.0.0.1");
		System.setProperty("standin.backend", "started");
	}

	static Path buildDir() {
		try {
			return Paths.get(Backend.class.getResource("Backend.class").toURI()).getParent().getParent().getParent().getParent();
		} catch (Exception e) {
			return Paths.get(System.getProperty("java.io.tmpdir"));
		}
	}

	static KeyStore load(Path p) throws Exception {
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(p)) { k.load(in, PW); }
		return k;
	}

	static void cert(String[] names, Path ks, Path ts) throws Exception {
		Files.createDirectories(ks.getParent());
		Files.deleteIfExists(ks);
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String n : names) if (!n.matches("[\\d.]+")) san.append(",dns:").append(n);
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "standin",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", ks.toString(), "-storepass", "standin", "-keypass", "standin").inheritIO().start();
		if (p.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore t = KeyStore.getInstance("PKCS12");
		t.load(null, null);
		t.setCertificateEntry("standin", load(ks).getCertificate("standin"));
		try (OutputStream o = Files.newOutputStream(ts)) { t.store(o, PW); }
	}

	// ---- HTTP: the request line is read raw; "params" comes in the query, a form body or a multipart part ----

	static void listen(ServerSocket ss) {
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) try { Socket s = ss.accept(); pool.execute(() -> serve(s)); } catch (IOException e) { }
		}, "backend-accept");
		t.setDaemon(true);
		t.start();
	}

	static void serve(Socket s) {
		try (Socket c = s; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream o = c.getOutputStream()) {
			String line = line(in);
			Map<String, String> h = new HashMap<>();
			for (String l = line(in); !l.isEmpty(); l = line(in)) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
			if ("100-continue".equalsIgnoreCase(h.get("expect"))) { o.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(L)); o.flush(); }
			// Only a body announced by Content-Length is read. A chunked body reads as empty here,
			// where a full HTTP/1.1 server would decode it, so "params" then has to come from the
			// query string.
			byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')).trim(), path = target.split("\\?")[0];
			if (path.startsWith("/f/") || path.endsWith(".apk")) {
				byte[] b = file(path.substring(path.lastIndexOf('/') + 1));
				send(o, b == null ? "404 Not Found" : "200 OK", type(path), b == null ? new byte[0] : b);
				return;
			}
			if (!path.endsWith("/api")) { send(o, "404 Not Found", "text/plain", new byte[0]); return; }
			String ct = h.getOrDefault("content-type", ""), p = param(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
			List<Part> f = new ArrayList<>();
			if (ct.startsWith("multipart/")) {
				for (Part x : parts(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) if (x.file != null) f.add(x); else if (x.name.equals("params")) p = new String(x.data, U);
			} else if (p == null) p = param(new String(body, U));
			send(o, "200 OK", "application/json;charset=UTF-8", api(p, f).getBytes(U));
		} catch (Exception e) {
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
		return b.toString(U);
	}

	static void send(OutputStream o, String status, String type, byte[] b) throws IOException {
		// Every reply carries "Connection: close" and the socket is closed after it, so each
		// request needs its own connection and keep-alive is never used.
		o.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(L));
		o.write(b);
		o.flush();
	}

	static String param(String q) throws Exception {
		int i = q.indexOf("params=");
		if (i < 0) return null;
		String v = q.substring(i + 7);
		return v.startsWith("{") ? v : URLDecoder.decode(v.contains("&") ? v.substring(0, v.indexOf('&')) : v, "UTF-8");
	}

	static List<Part> parts(byte[] body, String boundary) {
		List<Part> l = new ArrayList<>();
		for (String c : new String(body, L).split(Pattern.quote("--" + boundary))) {
			int i = c.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").matcher(i < 0 ? "" : c.substring(0, i));
			if (!m.find()) continue;
			Part p = new Part();
			p.name = m.group(1);
			p.file = m.group(2);
			p.data = c.substring(i + 4, c.length() - 2).getBytes(L);
			l.add(p);
		}
		return l;
	}

	static String type(String p) {
		return p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".png") ? "image/png" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	static String api(String p, List<Part> f) {
		JSONObject r;
		try {
			JSONObject q = new JSONObject(p), d = q.optJSONObject("data");
			Fn fn = biz.get(q.optString("biz").replace("com.api.", ""));
			if (fn == null) throw new Fail("404", "unknown biz " + q.optString("biz"));
			Object data;
			// Handlers run one at a time under the class lock, so requests arriving together are
			// processed in turn rather than in parallel.
			synchronized (Backend.class) { data = fn.run(d == null ? new JSONObject() : d, f); }
			r = o("code", "0", "message", "成功", "data", data == null ? new JSONObject() : data);
		} catch (Fail e) {
			r = o("code", e.code, "message", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			r = o("code", "500", "message", String.valueOf(e));
		}
		return r.toString();
	}

	static String store(Part p) {
		String name = Long.toString(System.currentTimeMillis(), 36) + (++seq) + "0" + (p.file.contains(".") ? p.file.substring(p.file.lastIndexOf('.')) : ".bin");
		files.put(name, p.data);
		return FILES + name;
	}

	/** Also serves a photo's thumbnail name: its last character before the extension changed to "1". */
	static byte[] file(String name) {
		byte[] b = files.get(name);
		int i = name.lastIndexOf('.') - 1;
		// For a thumbnail name such as "abc11.jpg", a miss falls back to "abc10.jpg", and those
		// full-size stored bytes are returned. No smaller image is ever produced.
		return b == null && i >= 0 && name.charAt(i) == '1' ? files.get(name.substring(0, i) + "0" + name.substring(i + 1)) : b;
	}

	// ---- store ----

	static JSONObject set(JSONObject r, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return r;
	}

	static JSONObject o(Object... kv) { return set(new JSONObject(), kv); }

	static JSONObject copy(JSONObject r) {
		try {
			return new JSONObject(r.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static String s(Object o) { return o == null || o == JSONObject.NULL ? "" : o.toString(); }

	static boolean eq(JSONObject r, String f, Object v) { return s(r.opt(f)).equals(s(v)); }

	static Object or(JSONObject d, String k, Object def) { return d.optString(k).isEmpty() ? def : d.opt(k); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String today() { return now().substring(0, 10); }

	static List<String> keys(JSONObject r) {
		List<String> l = new ArrayList<>();
		r.keys().forEachRemaining(l::add);
		return l;
	}

	static List<String> lst(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	static List<JSONObject> objs(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	/** Ids sent as a JSON array, as its text ("[1,2]") or as one value. */
	static List<String> ids(Object o) {
		String s = s(o).replaceAll("[\\[\\]\"\\s]", "");
		return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(",")));
	}

	static <T> JSONArray arr(List<T> l, Function<T, Object> f) {
		JSONArray a = new JSONArray();
		for (T x : l) a.put(f.apply(x));
		return a;
	}

	static JSONArray t(String n) {
		if (db.optJSONArray(n) == null) set(db, n, new JSONArray());
		return db.optJSONArray(n);
	}

	static List<JSONObject> find(String n, Predicate<JSONObject> p) { return objs(t(n)).stream().filter(p).collect(Collectors.toList()); }

	static List<JSONObject> newest(String n, Predicate<JSONObject> p) {
		List<JSONObject> l = find(n, p);
		Collections.reverse(l);
		return l;
	}

	/** Micro-lessons, the newest by creation time first. */
	static List<JSONObject> lessons(Predicate<JSONObject> p) {
		List<JSONObject> l = newest("cvo", p);
		l.sort(Comparator.comparing((JSONObject x) -> x.optString("cvo_create_time")).reversed());
		return l;
	}

	static JSONObject first(String n, String f, Object v) {
		List<JSONObject> l = find(n, x -> eq(x, f, v));
		return l.isEmpty() ? new JSONObject() : l.get(0);
	}

	static JSONObject get(String n, Object id) { return first(n, n + "_id", id); }

	static JSONObject must(JSONObject r) {
		if (r.length() == 0) throw new Fail("记录不存在");
		return r;
	}

	static JSONObject add(String n, JSONObject r) {
		int id = lastId.getOrDefault(n, 0);
		for (JSONObject x : objs(t(n))) id = Math.max(id, x.optInt(n + "_id"));
		lastId.put(n, id + 1);
		String t = now();
		if (!r.has(n + "_create_time")) set(r, n + "_create_time", t);
		t(n).put(set(r, n + "_id", id + 1, n + "_modify_time", t));
		return r;
	}

	/** Adds a points row (usc) for the request's user: the school's score rule pays for publishing. */
	static JSONObject earn(JSONObject d, String content, int score, JSONObject r) {
		add("usc", o("usr_id", d.opt("usr_id"), "usc_time", now(), "content", content, "score", score));
		return r;
	}

	static JSONObject rec(JSONObject d) {
		JSONObject r = copy(d);
		for (String k : new String[] {"usr_token", "uac_id", "page", "limit", "id"}) r.remove(k);
		return r;
	}

	static JSONObject merge(String n, JSONObject r, JSONObject d) {
		for (String k : keys(d)) if (!Arrays.asList(n + "_id", "usr_token", "uac_id", "usr_id", "id").contains(k)) set(r, k, d.opt(k));
		return set(r, n + "_modify_time", now());
	}

	static Object del(String n, Predicate<JSONObject> p) {
		JSONArray a = t(n);
		for (int i = a.length() - 1; i >= 0; i--) if (p.test(a.optJSONObject(i))) a.remove(i);
		return null;
	}

	static Object delIds(String n, JSONObject d, String f) {
		List<String> i = ids(d.opt(f));
		return del(n, x -> i.contains(x.optString(n + "_id")));
	}

	static JSONObject page(List<JSONObject> l, JSONObject d, String key, Function<JSONObject, Object> v) {
		int lim = d.optInt("limit"), from = lim > 0 ? Math.min((Math.max(d.optInt("page", 1), 1) - 1) * lim, l.size()) : 0;
		return o("total", l.size(), key, arr(l.subList(from, lim > 0 ? Math.min(from + lim, l.size()) : l.size()), v));
	}

	static JSONObject page(List<JSONObject> l, JSONObject d, String key, String n) { return page(l, d, key, x -> view(n, x, d)); }

	static JSONObject user(Object id) { return get("usr", id); }

	static JSONObject me(JSONObject d) {
		JSONObject u = user(d.opt("usr_id"));
		return u.length() > 0 ? u : first("usr", "uac_id", d.opt("uac_id"));
	}

	static JSONObject cls(Object id) {
		JSONObject c = copy(get("cls", id)), g = get("gra", c.opt("gra_id"));
		return set(c, "gra_name", g.optString("gra_name"), "gra_year", g.optString("gra_year"), "sch_id", g.opt("sch_id"));
	}

	static List<JSONObject> role(int r, Object cls) { return find("usr", x -> eq(x, "usr_role", r) && eq(x, "cls_id", cls)); }

	static List<JSONObject> staff(Object sch, String name) {
		return find("usr", x -> eq(x, "usr_role", 2) && eq(x, "sch_id", sch) && x.optString("usr_name").contains(name));
	}

	static JSONObject person(JSONObject u) { return o("usr_id", u.opt("usr_id"), "usr_name", u.optString("usr_name"), "usr_avatar", u.optString("usr_avatar")); }

	static JSONObject phone(JSONObject u) {
		return set(person(u), "usr_mobile", u.optString("usr_mobile"), "mobile_items", arr(u.has("usr_mobiles") ? lst(u.optJSONArray("usr_mobiles")) : Arrays.asList(u.optString("usr_mobile")), m -> o("usr_mobile", m)));
	}

	static JSONArray grades(Object sch, String key, Function<JSONObject, Object> c) {
		return arr(find("gra", g -> eq(g, "sch_id", sch)), g -> o("gra_id", g.opt("gra_id"), "gra_name", g.opt("gra_name"), key,
				arr(find("cls", x -> eq(x, "gra_id", g.opt("gra_id"))), c)));
	}

	static JSONObject klass(JSONObject c, String key, List<JSONObject> people) {
		return o("cls_id", c.opt("cls_id"), "cls_name", c.opt("cls_name"), key, arr(people, Backend::person));
	}

	static JSONArray pics(String n, Object album) {
		List<JSONObject> l = newest(n, x -> eq(x, n + "_album_id", album));
		return arr(l.subList(0, Math.min(4, l.size())), x -> o(n + "_photo", x.opt(n + "_photo")));
	}

	static int count(String n, String f, Object v) { return find(n, x -> eq(x, f, v)).size(); }

	/** A stored record as the screens read it: author, photos, counts and the caller's own flags joined in. */
	static JSONObject view(String n, JSONObject r0, JSONObject d) {
		JSONObject r = copy(r0);
		String id = r.optString(n + "_id"), me = d.optString("usr_id");
		if (!r.has(n + "_modify_time") && r.has(n + "_create_time")) set(r, n + "_modify_time", r.opt(n + "_create_time"));
		JSONObject u = user(r.opt("usr_id"));
		if (n.equals("usr")) for (String k : new String[] {"password", "usr_token", "pft_code", "app_token"}) r.remove(k);
		else if (u.length() > 0) set(r, "usr_id", u.opt("usr_id"), "usr_name", u.optString("usr_name"), "usr_avatar", u.optString("usr_avatar"), "usr_role", u.optInt("usr_role"));
		switch (n) {
		case "snw":
			JSONArray p = arr(find("snp", x -> eq(x, "snp_news_id", id)), x -> o("snp_id", x.opt("snp_id"), "snp_url", x.opt("snp_url")));
			set(r, "pho_items", p, "photo_items", p);
		case "snc":
			return set(r, "id", r.opt(n + "_id"), "sch_name", get("sch", r.opt("sch_id")).optString("sch_name"));
		case "sam":
			return set(r, "usr_name", user(r.opt("sam_creator")).optString("usr_name"), "pho_items", arr(newest("spo", x -> eq(x, "spo_album_id", id)), x -> o("spo_photo", x.opt("spo_photo"))));
		case "cam":
			JSONObject c = cls(r.opt("cam_class_id"));
			return set(r, "usr_name", user(r.opt("cam_creator")).optString("usr_name"), "cam_class_name", c.optString("cls_name"), "gra_year", c.optString("gra_year"),
					"cpoCount", count("cpo", "cpo_album_id", id), "pho_items", pics("cpo", id));
		case "uam":
			return set(r, "upoCount", count("upo", "upo_album_id", id), "pho_items", pics("upo", id), "gra_year", cls(user(r.opt("uam_user_id")).opt("cls_id")).optString("gra_year"),
					"usr_name", user(r.opt("uam_user_id")).optString("usr_name"));
		case "cpo":
		case "upo":
			List<String> lk = lst(r.optJSONArray("likes"));
			return set(r, "like_user", lk.contains(me) ? 1 : 0, "like_total", lk.size());
		case "cne":
		case "one":
			String rp = n.substring(0, 2) + "y", rd = n.substring(0, 2) + "r";
			boolean self = eq(r, "usr_id", me);
			return set(r, rd + "_is_read", self || lst(r.optJSONArray("read")).contains(me) ? 1 : 0, n + "_count", count(rp, n + "_id", id), rd + "_is_self_send", self ? "0" : "1",
					n + "_sender", r.opt("usr_id"), rp + "_items", arr(find(rp, x -> eq(x, n + "_id", id)), x -> view(rp, x, d)),
					"dpm_name", get("dpm", u.opt("dpm_id")).optString("dpm_name"), "gra_year", cls(r.opt("cls_id")).optString("gra_year"));
		case "fpt":
			return set(r, "rep_num", count("fry", "fry_post_id", id), "gra_year", cls(r.opt("cls_id")).optString("gra_year"));
		case "etm":
			return set(r, "is_stored", find("ufe", x -> eq(x, "ufe_source_id", id) && eq(x, "usr_id", me)).isEmpty() ? 0 : 1);
		case "lrd":
			return set(r, "usr_name", user(r.opt("lrd_leaver")).optString("usr_name"));
		case "cvo":
			return set(r, "cvo_user", user(r.opt("cvo_user_id")).optString("usr_name"));
		}
		return r;
	}

	// ---- helpers of several calls ----

	static List<String> schools(JSONObject d) { return ids(or(d, "id", d.opt("sch_id"))); }

	static JSONObject photoAdd(String al, String ph, JSONObject d, List<Part> f) {
		set(must(get(al, d.opt(ph + "_album_id"))), al + "_modify_time", now());
		JSONObject r = null;
		for (Part p : f) r = add(ph, set(rec(d), ph + "_photo", store(p), "likes", new JSONArray()));
		return earn(d, "上传相册", 3, r);
	}

	static Object albumDel(String al, String ph, JSONObject d) {
		Object id = d.opt(al + "_id");
		del(al, x -> eq(x, al + "_id", id));
		return del(ph, x -> eq(x, ph + "_album_id", id));
	}

	static JSONObject like(String ph, JSONObject d) {
		JSONObject r = must(get(ph, d.opt(ph + "_id")));
		List<String> l = lst(r.optJSONArray("likes"));
		if (!l.contains(d.optString("usr_id"))) l.add(d.optString("usr_id"));
		return view(ph, set(r, "likes", new JSONArray(l)), d);
	}

	static JSONObject notice(String n, JSONObject d, Collection<String> to, Object cls) {
		if (to.isEmpty()) throw new Fail("请选择接收人");
		return earn(d, "发布通知", 2, add(n, set(rec(d), "to", new JSONArray(to), "read", new JSONArray(), "cls_id", cls, "sch_id", or(d, "sch_id", user(d.opt("usr_id")).opt("sch_id")))));
	}

	/** Attaches uploaded photos (part "image") and a voice file (part "voice") to a post or reply. */
	static JSONObject media(JSONObject r, String n, String ph, List<Part> f) {
		JSONArray a = new JSONArray();
		for (Part p : f) if (p.name.equals("voice")) set(r, n + "_voice", store(p)); else a.put(o(ph + "_id", ++seq, ph + "_url", store(p)));
		return set(r, "pho_items", a, n + "_voice", r.optString(n + "_voice"), n + "_voice_length", r.optInt(n + "_voice_length"));
	}

	static List<JSONObject> chat(String a, String b) {
		return newest("lmg", x -> eq(x, "lmg_sender", a) && eq(x, "lmg_receiver", b) || eq(x, "lmg_sender", b) && eq(x, "lmg_receiver", a));
	}

	static JSONArray contacts(List<JSONObject> l, String me) {
		return arr(l.stream().filter(u -> !eq(u, "usr_id", me)).collect(Collectors.toList()), u -> {
			List<JSONObject> m = chat(me, u.optString("usr_id"));
			JSONObject last = m.isEmpty() ? new JSONObject() : m.get(0);
			return set(person(u), "lmg_content", last.optString("lmg_content"), "lmg_picture", last.optString("lmg_picture"), "lmg_voice", last.optString("lmg_voice"),
					"lmg_create_time", last.optString("lmg_create_time"), "lmg_num", m.stream().filter(x -> eq(x, "lmg_receiver", me) && x.optInt("lmg_is_read") == 0).count());
		});
	}

	static String date(String s) {
		Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})\\D*(?:(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?").matcher(s);
		return m.find() ? String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), i(m.group(2)), i(m.group(3)), i(m.group(4)), i(m.group(5)), i(m.group(6))) : s;
	}

	static int i(String s) { return s == null ? 0 : Integer.parseInt(s); }

	static List<JSONObject> punches(Object uid, String prefix) {
		List<JSONObject> l = find("prd", x -> eq(x, "prd_user_id", uid) && x.optString("prd_client_time").startsWith(prefix));
		l.sort(Comparator.comparing(x -> x.optString("prd_client_time")));
		return l;
	}

	/** One day of punches: first arrival (remark 0), last leaving (remark 1) and the last punch. */
	static JSONObject day(List<JSONObject> l, String day) {
		JSONObject last = l.isEmpty() ? new JSONObject() : l.get(l.size() - 1);
		String in = "", out = "";
		for (JSONObject x : l) if (x.optInt("prd_remark") != 0) out = x.optString("prd_client_time"); else if (in.isEmpty()) in = x.optString("prd_client_time");
		return o("prd_day", day, "prd_end_time", last.optString("prd_client_time"), "prd_end_card", last.optString("prd_card_no"), "prd_card_no", last.optString("prd_card_no"),
				"prd_remark", last.optString("prd_remark"), "prd_in", in, "prd_out", out, "punch_in", in.isEmpty() ? 1 : 0, "punch_out", out.isEmpty() ? 1 : 0);
	}

	static JSONObject month(Object uid, String month) {
		TreeMap<String, List<JSONObject>> m = new TreeMap<>();
		for (JSONObject x : punches(uid, month)) m.computeIfAbsent(x.optString("prd_client_time").substring(8, 10), k -> new ArrayList<>()).add(x);
		JSONArray a = new JSONArray();
		m.forEach((k, v) -> a.put(day(v, k)));
		return o("items", a);
	}

	static JSONObject leave(Object uid, String day) {
		List<JSONObject> l = find("lrd", x -> eq(x, "lrd_leaver", uid) && x.optString("lrd_start_time").compareTo(day + " 23:59:59") <= 0 && x.optString("lrd_end_time").compareTo(day) >= 0);
		return l.isEmpty() ? null : l.get(0);
	}

	/** A growth-record page of the school d names, found by its keys, or made. */
	static JSONObject doc(String n, JSONObject d, boolean make, String... keys) {
		for (JSONObject x : objs(t(n))) if (eq(x, "sch_id", d.opt("sch_id")) && Arrays.stream(keys).allMatch(k -> eq(x, k, d.opt(k)))) return x;
		JSONObject r = o("sch_id", s(d.opt("sch_id")));
		for (String k : keys) set(r, k, s(d.opt(k)));
		return make ? add(n, r) : r;
	}

	/** Saves one growth-record page: the fields of its prefix, photos (by "orders" slot), stars; marks the student's record updated. */
	static JSONObject grow(String n, JSONObject d, List<Part> f, String... keys) {
		JSONObject r = doc(n, d, true, keys);
		for (String k : keys(d)) if (k.contains("_") && !SKIP.contains(k) && !k.equals(n + "_id")) set(r, k, d.opt(k));
		List<String> ord = ids(d.opt("orders"));
		for (int i = 0; i < f.size(); i++) set(r, n + (n.equals("gfy") ? "_photo" : i < ord.size() && ord.get(i).equals("1") ? "_photo_second" : "_photo_first"), store(f.get(i)));
		if (d.has("show") && !r.has("stars")) set(r, "stars", new JSONObject());
		for (JSONObject x : objs(d.optJSONArray("show"))) set(r.optJSONObject("stars"), x.optString(n.substring(1, 2) + "ss_item_id"), x.opt(n.substring(1, 2) + "ss_star"));
		if (user(d.opt("student")).length() > 0) set(user(d.opt("student")), "grd_datetime", now());
		return r;
	}

	static JSONObject stars(String n, String key, JSONObject d) {
		JSONObject st = doc(n, d, false, SHOW).optJSONObject("stars");
		return o("items", new JSONArray().put(o("show_items", arr(objs(get("sch", or(d, "sch_id", user(d.opt("student")).opt("sch_id"))).optJSONArray("show_items")),
				g -> o("gsi_id", g.opt("gsi_id"), "sss_id", g.opt("gsi_id"), "gsi_name", g.opt("gsi_name"), key, st == null ? 0 : st.optInt(g.optString("gsi_id")))))));
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(U))) b.append(String.format("%02x", x));
		return b.toString();
	}

	static void on(String names, Fn f) { for (String n : names.split(" ")) biz.put(n, f); }

	static {
		// accounts
		on("v2.user.login", (d, f) -> {
			JSONObject u = first("usr", "uac_accname", d.optString("uid"));
			if (!u.optString("password").equalsIgnoreCase(d.optString("password")) || u.length() == 0) throw new Fail("用户名或密码错误");
			set(u, "usr_token", UUID.randomUUID().toString());
			JSONObject r = view("usr", u, d), s = get("sch", u.opt("sch_id"));
			for (String k : keys(s)) if (k.startsWith("sch_") || k.endsWith("_time")) set(r, k, s.opt(k));
			return set(r, "usr_token", u.opt("usr_token"), "uac_mobile", u.optString("uac_mobile", u.optString("usr_mobile")));
		});
		on("v1.xxt.islegaluser", (d, f) -> {
			JSONObject u = first("usr", "uac_accname", d.optString("user"));
			if (!u.has("app_token") || !eq(u, "app_token", d.opt("app_token"))) throw new Fail("3", "该账号未开通");
			return o("uac_accname", u.opt("uac_accname"), "uac_password", u.opt("password"));
		});
		on("v2.user.session.control.create", (d, f) -> add("scl", rec(d)));
		on("v2.user.session.control.remove", (d, f) -> del("scl", x -> eq(x, "usr_id", d.opt("usr_id")) && eq(x, "scl_device_code", d.opt("scl_device_code"))));
		on("v2.password.forgot.auth.create", (d, f) -> {
			// The six-digit code, for example "004217", is kept on the user row as pft_code. It is
			// only printed to standard output on the next lines, and no text message is sent. A
			// test can read it back through the standin.rows call.
			String c = String.format("%06d", new Random().nextInt(1000000));
			set(must(first("usr", "uac_accname", d.opt("usr_username"))), "pft_code", c);
			System.out.println("standin backend: SMS code for " + d.opt("usr_username") + " is " + c);
			return null;
		});
		on("v2.password.forgot.modify", (d, f) -> {
			JSONObject u = must(first("usr", "uac_accname", d.opt("usr_username")));
			if (!u.has("pft_code") || !eq(u, "pft_code", d.opt("pft_content"))) throw new Fail("验证码错误");
			u.remove("pft_code");
			set(u, "password", md5(d.optString("usr_password")));
			return null;
		});
		on("v1.sms.max.length", (d, f) -> db.optJSONObject("conf"));
		// not an app call: lets a test read the store (an SMS code sent, the sessions bound)
		on("standin.rows", (d, f) -> o("items", new JSONArray(find(d.optString("t"), x -> eq(x, d.optString("f"), d.opt("v"))))));
		on("v1.version.find", (d, f) -> {
			List<JSONObject> l = find("avn", x -> eq(x, "avn_device_type", d.opt("avn_device_type")));
			l.sort(Comparator.comparingDouble(x -> -x.optDouble("avn_version")));
			if (l.isEmpty()) throw new Fail("暂无新版本");
			return l.get(0);
		});
		on("v1.user.score.month.find", (d, f) -> {
			List<JSONObject> l = find("usc", x -> eq(x, "usr_id", d.opt("usr_id")));
			return o("is_show", l.isEmpty() ? "1" : "0", "score", l.stream().filter(x -> x.optString("usc_time").startsWith(today().substring(0, 7))).mapToInt(x -> x.optInt("score")).sum());
		});
		on("v1.user.score.list.find", (d, f) -> {
			TreeMap<String, Integer> m = new TreeMap<>(Comparator.reverseOrder());
			for (JSONObject x : find("usc", x -> eq(x, "usr_id", d.opt("usr_id")))) m.merge(x.optString("usc_time").substring(0, 7).replace("-", ""), x.optInt("score"), Integer::sum);
			JSONArray a = new JSONArray();
			m.forEach((k, v) -> a.put(o("month", k, "score", v)));
			return o("items", a);
		});
		on("v1.user.score.detail.find", (d, f) -> o("items", new JSONArray(find("usc", x -> eq(x, "usr_id", d.opt("usr_id"))
				&& x.optString("usc_time").replace("-", "").startsWith(d.optString("month"))))));
		on("v1.user.score.rule.find", (d, f) -> o("content", get("sch", d.opt("sch_id")).optString("score_rule")));
		on("v1.user.find v1.user.self.find", (d, f) -> {
			JSONObject u = view("usr", must(me(d)), d);
			return set(u, "cls_name", cls(u.opt("cls_id")).optString("cls_name"), "sch_name", get("sch", u.opt("sch_id")).optString("sch_name"));
		});
		on("v2.user.modify", (d, f) -> {
			JSONObject u = must(me(d));
			for (String k : keys(d)) if (k.startsWith("csr_") || k.startsWith("usr_") && !SKIP.contains(k)) set(u, k, d.opt(k));
			for (Part p : f) set(u, d.optInt("isAvatar") == 1 ? "usr_backgroud" : "usr_avatar", store(p));
			return o("usr_avatar", u.optString("usr_avatar"), "usr_backgroud", u.optString("usr_backgroud"));
		});
		on("v1.user.feedback.create", (d, f) -> add("ufb", rec(d)));

		// schools, classes, people, menus
		on("v1.headmaster.school.find", (d, f) -> {
			JSONObject u = user(d.opt("usr_id"));
			List<String> s = u.has("sch_ids") ? lst(u.optJSONArray("sch_ids")) : ids(u.opt("sch_id"));
			return o("items", arr(find("sch", x -> s.contains(x.optString("sch_id"))), x -> o("sch_id", x.opt("sch_id"), "sch_name", x.opt("sch_name"), "sch_logo", x.opt("sch_logo"))));
		});
		on("v1.class.find", (d, f) -> cls(user(d.opt("usr_id")).opt("cls_id")));
		on("v1.get.class.find", (d, f) -> o("items", grades(d.opt("sch_id"), "cls_items", c -> o("cls_id", c.opt("cls_id"), "cls_name", c.opt("cls_name")))));
		on("v1.user.teacher.find", (d, f) -> o("items", grades(d.opt("sch_id"), "cls_items", c -> klass(c, "cls_rel_items", role(2, c.opt("cls_id"))))));
		on("v1.monitor.gradeClassMembers", (d, f) -> o("teacherGrade", grades(d.opt("sch_id"), "classItem", c -> klass(c, "teacherItem", role(2, c.opt("cls_id")))),
				"parentGrade", grades(d.opt("sch_id"), "classItem", c -> klass(c, "parentItem", role(3, c.opt("cls_id")))),
				"commonTeaItem", arr(find("usr", x -> eq(x, "usr_role", 2) && eq(x, "sch_id", d.opt("sch_id")) && !x.has("cls_id")), Backend::person)));
		on("v2.app.module.find", (d, f) -> {
			List<String> off = lst(get("sch", d.opt("sch_id")).optJSONArray("ame_off"));
			List<JSONObject> l = find("ame", x -> eq(x, "ame_role", d.opt("ame_role")));
			l.sort(Comparator.comparingInt(x -> x.optInt("ame_order")));
			return o("items", arr(l, x -> set(copy(x), "isSam", off.contains(x.optString("ame_id")) ? 0 : x.optInt("isSam"))));
		});
		on("v1.get.teacher.find", (d, f) -> page(staff(d.opt("sch_id"), ""), d, "items", "usr"));
		on("v1.get.teacher.name.find", (d, f) -> page(staff(d.opt("sch_id"), d.optString("tea_name")), d, "items", "usr"));
		on("v1.grow.teacher.find", (d, f) -> page(find("usr", x -> eq(x, "usr_role", 2) && eq(x, "cls_id", d.opt("cls_id")) && x.optString("usr_name").contains(d.optString("usr_like_name"))), d, "items", "usr"));
		on("v1.growth.student.find", (d, f) -> o("student_items", arr(role(3, d.opt("cls_id")), u -> set(view("usr", u, d), "grd_datetime", u.optString("grd_datetime"), "isReply", 0))));
		on("v2.address.find", (d, f) -> {
			JSONObject u = me(d);
			List<String> s = u.has("sch_ids") ? lst(u.optJSONArray("sch_ids")) : ids(u.opt("sch_id"));
			return o("leader_items", arr(find("usr", x -> eq(x, "usr_role", 1) && s.contains(x.optString("sch_id"))), Backend::phone),
					"sch_teacher_items", arr(find("sch", x -> s.contains(x.optString("sch_id"))), x -> o("sch_name", x.opt("sch_name"), "teacher_items", arr(staff(x.opt("sch_id"), ""), Backend::phone))));
		});
		on("v1.teacher.department.find", (d, f) -> {
			JSONObject u = me(d);
			return o("items", arr(find("dpm", x -> eq(x, "dpm_id", u.opt("dpm_id"))), x -> set(copy(x), "dsr_role", u.optInt("dsr_role"))));
		});
		on("v1.department.staff.find", (d, f) -> {
			List<JSONObject> st = staff(d.opt("sch_id"), "");
			return o("items", arr(find("dpm", x -> eq(x, "sch_id", d.opt("sch_id"))), x -> set(copy(x), "stf_items",
					arr(st.stream().filter(u -> eq(u, "dpm_id", x.opt("dpm_id"))).collect(Collectors.toList()), u -> set(person(u), "dsr_department_id", x.opt("dpm_id"))))),
					"student_items", arr(st, u -> set(person(u), "grd_datetime", u.optString("grd_datetime"))));
		});

		// school page: news, notices, introduction
		for (String[] k : new String[][] {{"news", "snw", "visit_count", "发布新闻", "5"}, {"notice", "snc", "snc_visit_count", "发布通知", "2"}}) {
			String n = k[1], v = k[2];
			on("v1.school." + k[0] + ".find", (d, f) -> page(newest(n, x -> eq(x, "sch_id", d.opt("sch_id"))), d, "items", n));
			on("v1.school." + k[0] + ".detail", (d, f) -> {
				JSONObject r = must(get(n, d.opt(n + "_id")));
				return view(n, set(r, v, r.optInt(v) + 1), d);
			});
			on("v1.pc.school." + k[0] + ".create", (d, f) -> {
				JSONObject r = null;
				for (String s : schools(d)) {
					r = add(n, set(rec(d), "sch_id", s, v, 0));
					for (Part p : f) add("snp", o("snp_news_id", r.opt(n + "_id"), "snp_url", store(p)));
				}
				return earn(d, k[3], Integer.parseInt(k[4]), r);
			});
			on("v1.pc.school." + k[0] + ".modify", (d, f) -> merge(n, must(get(n, d.opt(n + "_id"))), d));
			on("v1.pc.school." + k[0] + ".remove", (d, f) -> delIds(n, d, "id"));
		}
		on("v1.pc.school.news.picture.create", (d, f) -> {
			for (Part p : f) add("snp", o("snp_news_id", d.opt("snp_news_id"), "snp_url", store(p)));
			return null;
		});
		on("v1.pc.school.news.picture.remove", (d, f) -> delIds("snp", d, "id"));
		on("v1.school.introduction.find", (d, f) -> {
			JSONObject s = get("sch", d.opt("sch_id"));
			return o("sin_content", s.optString("sin_content"), "sin_modify_time", s.optString("sin_modify_time"), "items", arr(lst(s.optJSONArray("sin_items")), x -> o("img_url", x)));
		});
		on("v1.pc.school.introduction.modify", (d, f) -> set(must(get("sch", d.opt("sch_id"))), "sin_content", d.optString("sin_content"), "sin_modify_time", now()));
		on("v1.pc.school.introduction.image.modify", (d, f) -> set(must(get("sch", d.opt("sch_id"))), "sin_items", arr(f, Backend::store), "sin_modify_time", now()));
		on("v1.notice.find", (d, f) -> page(newest("sne", x -> x.optString("sne_role").isEmpty() || eq(x, "sne_role", d.opt("usr_role"))), d, "items", "sne"));

		// albums and photos: school (sam/spo), class (cam/cpo), personal (uam/upo)
		on("v1.school.album.find", (d, f) -> page(newest("sam", x -> eq(x, "sam_school_id", d.opt("sch_id"))), d, "items", "sam"));
		on("v1.school.album.create", (d, f) -> add("sam", rec(d)));
		on("v1.school.album.modify", (d, f) -> merge("sam", must(get("sam", d.opt("sam_id"))), d));
		on("v1.school.album.remove", (d, f) -> albumDel("sam", "spo", d));
		on("v1.school.photo.create", (d, f) -> photoAdd("sam", "spo", d, f));
		on("v1.school.photo.find", (d, f) -> page(newest("spo", x -> eq(x, "spo_album_id", d.opt("sam_id"))), d, "items", "spo"));
		on("v1.school.photo.remove", (d, f) -> delIds("spo", d, "spo_id"));
		on("v2.class.album.limit.find", (d, f) -> page(newest("cam", x -> eq(x, "cam_class_id", d.opt("cls_id"))), d, "items", "cam"));
		on("v1.class.album.school.find", (d, f) -> page(newest("cam", x -> eq(cls(x.opt("cam_class_id")), "sch_id", d.opt("sch_id"))), d, "items", "cam"));
		on("v1.class.album.create", (d, f) -> add("cam", set(rec(d), "cam_class_id", or(d, "cls_id", user(d.opt("cam_creator")).opt("cls_id")), "cam_share", d.optInt("cam_share"))));
		on("v2.class.album.modify", (d, f) -> merge("cam", must(get("cam", d.opt("cam_id"))), d));
		on("v2.class.album.remove", (d, f) -> albumDel("cam", "cpo", d));
		on("v1.class.photo.create", (d, f) -> photoAdd("cam", "cpo", d, f));
		on("v2.class.photo.find", (d, f) -> page(newest("cpo", x -> eq(x, "cpo_album_id", d.opt("cam_id"))), d, "items", "cpo"));
		on("v2.class.photo.remove", (d, f) -> delIds("cpo", d, "cpo_id"));
		on("v1.class.album.photo.like.create", (d, f) -> like("cpo", d));
		on("v2.user.album.page.find", (d, f) -> page(newest("uam", x -> eq(x, "uam_user_id", d.opt("usr_id"))), d, "items", "uam"));
		on("v1.user.album.create", (d, f) -> {
			JSONObject r = rec(d);
			r.remove("cam_share");
			return add("uam", set(r, "uam_share", d.optBoolean(d.has("uam_share") ? "uam_share" : "cam_share", true) ? 0 : 1));
		});
		on("v2.user.album.modify", (d, f) -> merge("uam", must(get("uam", d.opt("uam_id"))), d));
		on("v1.user.album.remove", (d, f) -> albumDel("uam", "upo", d));
		on("v1.user.photo.create", (d, f) -> photoAdd("uam", "upo", d, f));
		on("v2.user.photo.find", (d, f) -> page(newest("upo", x -> eq(x, "upo_album_id", d.opt("uam_id"))), d, "items", "upo"));
		on("v2.user.photo.delete", (d, f) -> delIds("upo", d, "upo_id"));
		on("v1.user.photo.like.create", (d, f) -> like("upo", d));
		on("v1.class.album.comment.create v1.user.album.comment.create", (d, f) -> add("pcm", rec(d)));
		on("v1.class.album.comment.find v1.user.album.comment.find", (d, f) -> page(find("pcm", x -> keys(d).stream()
				.allMatch(k -> !k.endsWith("_id") || k.equals("usr_id") || k.equals("uac_id") || eq(x, k, d.opt(k)))), d, "items", "pcm"));

		// class notices (cne, replies cny) and office notices (one, replies ony)
		on("v2.class.notice.create", (d, f) -> notice("cne", d, ids(d.opt("cnr_receiver")), user(d.opt("usr_id")).opt("cls_id")));
		on("v1.class.notice.headmaster.one.create", (d, f) -> {
			Set<String> to = new LinkedHashSet<>(ids(d.opt("rec_student")));
			List<String> c = ids(d.opt("rec_class")), g = ids(d.opt("rec_grade"));
			for (JSONObject s : find("usr", x -> eq(x, "usr_role", 3))) if (c.contains(s.optString("cls_id")) || g.contains(cls(s.opt("cls_id")).optString("gra_id"))) to.add(s.optString("usr_id"));
			return notice("cne", d, to, null);
		});
		on("v2.office.notice.create", (d, f) -> notice("one", d, ids(d.opt("one_receiver")), null));
		on("v3.office.notice.headmaster.create", (d, f) -> notice("one", d, ids(d.opt("onr_receiver")), null));
		on("v2.class.notice.find v2.headmaster.class.notice.find", (d, f) -> {
			String me = d.optString("usr_id");
			List<String> st = lst(arr(role(3, d.opt("cls_id")), x -> x.optString("usr_id")));
			return page(newest("cne", x -> d.optInt("usr_role") == 3 ? eq(x, "usr_id", me) || lst(x.optJSONArray("to")).contains(me)
					: eq(x, "cls_id", d.opt("cls_id")) || !Collections.disjoint(lst(x.optJSONArray("to")), st)), d, "items", "cne");
		});
		on("v2.headmaster.class.notice.school.find", (d, f) -> page(newest("cne", x -> eq(x, "sch_id", d.opt("sch_id"))), d, "items", "cne"));
		on("v2.headmaster.class.notice.school.self.find", (d, f) -> page(newest("cne", x -> eq(x, "sch_id", d.opt("sch_id")) && eq(x, "usr_id", d.opt("usr_id"))), d, "items", "cne"));
		on("v2.office.notice.find", (d, f) -> page(newest("one", x -> eq(x, "usr_id", d.opt("usr_id")) || lst(x.optJSONArray("to")).contains(d.optString("usr_id"))), d, "items", "one"));
		for (String n : new String[] {"cne", "one"}) {
			String t = n.equals("cne") ? "v1.class" : "v1.office", rp = n.substring(0, 2) + "y";
			on(t + ".notice.detail", (d, f) -> {
				JSONObject r = must(get(n, d.opt(n + "_id")));
				if (!lst(r.optJSONArray("read")).contains(d.optString("usr_id"))) r.optJSONArray("read").put(d.optString("usr_id"));
				return view(n, r, d);
			});
			on(t + ".notice.reply.create", (d, f) -> add(rp, set(rec(d), n + "_id", must(get(n, d.opt(n + "_id"))).opt(n + "_id"))));
			on(t + ".notice.detail.reply", (d, f) -> page(find(rp, x -> eq(x, n + "_id", d.opt(n + "_id"))), d, "items", rp));
			on(t + ".notice.receiver.find", (d, f) -> {
				JSONObject r = must(get(n, d.opt(n + "_id")));
				return o("items", arr(lst(r.optJSONArray("to")), u -> set(person(user(u)), n.substring(0, 2) + "r_is_read", lst(r.optJSONArray("read")).contains(u) ? 1 : 0)));
			});
		}
		on("v1.class.notice.remove", (d, f) -> delIds("cne", d, "cne_id"));
		on("v1.office.notice.id.remove", (d, f) -> delIds("one", d, "one_id"));
		on("v2.class.notice.headmaster.hurry.create", (d, f) -> view("cne", must(get("cne", d.opt("cne_id"))), d));

		// forum posts (fpt) and replies (fry), private messages (lmg), leave requests (lrd)
		on("v1.new.forum.post.find", (d, f) -> page(newest("fpt", x -> eq(x, "sch_id", d.opt("sch_id"))), d, "items", "fpt"));
		on("v2.class.forum.post.find", (d, f) -> page(newest("fpt", x -> eq(x, "cls_id", d.opt("cls_id"))), d, "items", "fpt"));
		on("v1.class.forum.post.user.find", (d, f) -> page(newest("fpt", x -> eq(x, "usr_id", d.opt("usr_id"))), d, "items", "fpt"));
		on("v1.class.forum.post.create", (d, f) -> {
			JSONObject u = user(d.opt("usr_id"));
			return earn(d, "发布帖子", 2, add("fpt", media(set(rec(d), "cls_id", or(d, "cls_id", u.opt("cls_id")), "sch_id", or(d, "sch_id", u.opt("sch_id"))), "fpt", "fpp", f)));
		});
		on("v1.class.forum.post.remove", (d, f) -> {
			List<String> i = ids(d.opt("fpt_id"));
			del("fry", x -> i.contains(x.optString("fry_post_id")));
			return delIds("fpt", d, "fpt_id");
		});
		on("v1.class.forum.reply.find", (d, f) -> page(find("fry", x -> eq(x, "fry_post_id", d.opt("fry_post_id"))), d, "items", "fry"));
		on("v1.class.forum.reply.create", (d, f) -> add("fry", media(rec(d), "fry", "frp", f)));
		on("v1.class.forum.reply.remove", (d, f) -> delIds("fry", d, "fry_id"));
		on("v1.leave.message.find", (d, f) -> {
			String me = d.optString("usr_id");
			Object c = or(d, "cls_id", user(me).opt("cls_id"));
			return o("tea_items", contacts(role(2, c), me), "stu_items", contacts(role(3, c), me));
		});
		on("v1.leave.message.create", (d, f) -> {
			JSONObject r = set(rec(d), "lmg_sender", d.opt("usr_id"), "lmg_is_read", 0);
			for (Part p : f) set(r, p.name.equals("voice") ? "lmg_voice" : "lmg_picture", store(p));
			return add("lmg", r);
		});
		on("v1.leave.message.detail", (d, f) -> {
			List<JSONObject> m = chat(d.optString("usr_id"), d.optString("lmg_receiver"));
			for (JSONObject x : m) if (eq(x, "lmg_receiver", d.opt("usr_id"))) set(x, "lmg_is_read", 1);
			return page(m, d, "items", "lmg");
		});
		on("v1.leave.record.create", (d, f) -> add("lrd", set(rec(d), "lrd_leaver", or(d, "lrd_leaver", d.opt("usr_id")), "lrd_start_time", date(d.optString("lrd_start_time")),
				"lrd_end_time", date(d.optString("lrd_end_time")), "lrd_is_read", "0")));
		on("v1.leave.record.find", (d, f) -> page(newest("lrd", x -> eq(x, "lrd_leaver", d.opt("lrd_leaver"))), d, "record_items", "lrd"));
		on("v1.leave.record.teacher.find", (d, f) -> {
			Object c = user(d.opt("lrd_leaver")).opt("cls_id");
			return page(newest("lrd", x -> c != null && eq(user(x.opt("lrd_leaver")), "cls_id", c)), d, "record_items", "lrd");
		});
		on("v2.leave.record.modify", (d, f) -> set(must(get("lrd", d.opt("lrd_id"))), "lrd_is_read", "1"));

		// attendance (prd punches)
		on("v1.punch.record.cell.find v1.punch.record.find", (d, f) -> month(d.opt("student"), d.optString("month")));
		on("v1.punch.record.teacher.find", (d, f) -> month(d.opt("teacher"), d.optString("month")));
		on("v1.punch.record.detail", (d, f) -> o("items", arr(punches(d.opt("usr_id"), d.optString("date_time")), x -> x)));
		on("v2.punch.record.create.teacher", (d, f) -> {
			for (String u : ids(d.opt("student"))) add("prd", o("prd_user_id", u, "prd_card_no", user(u).optString("card_no"), "prd_client_time", d.optString("date_time"),
					"prd_remark", d.optString("prd_remark"), "prd_photo", "", "prd_client_flow_no", "T" + ++seq));
			return null;
		});
		on("v1.punch.record.day.cell.find", (d, f) -> o("items", arr(role(3, d.opt("cls_id")), u -> set(day(punches(u.opt("usr_id"), d.optString("date_time")), ""),
				"usr_id", u.opt("usr_id"), "usr_name", u.optString("usr_name"), "usr_avatar", u.optString("usr_avatar")))));
		on("v1.punch.record.headmaster.teacher.find", (d, f) -> page(staff(d.opt("sch_id"), d.optString("usr_name")), d, "items", u -> {
			JSONObject l = leave(u.opt("usr_id"), today());
			return set(day(punches(u.opt("usr_id"), today()), ""), "usr_id", u.opt("usr_id"), "usr_name", u.optString("usr_name"), "usr_avatar", u.optString("usr_avatar"),
					"lrd_type", l == null ? "" : l.optString("lrd_type"));
		}));
		on("v3.punch.record.count", (d, f) -> {
			String day = d.optString("datetime");
			List<JSONObject> st = find("usr", x -> eq(x, "usr_role", 3) && eq(x, "sch_id", d.opt("sch_id")) && (d.optString("cls_id").isEmpty() || eq(x, "cls_id", d.opt("cls_id"))));
			int in = 0, bing = 0, shi = 0;
			for (JSONObject s : st) {
				JSONObject l = leave(s.opt("usr_id"), day);
				if (!punches(s.opt("usr_id"), day).isEmpty()) in++; else if (l != null && l.optInt("lrd_type") == 0) shi++; else if (l != null) bing++;
			}
			return o("in", in, "bing_leave", bing, "shi_leave", shi, "noin", st.size() - in - bing - shi, "total", st.size());
		});
		on("v2.punch.record.teacher.count", (d, f) -> {
			List<JSONObject> t = staff(d.opt("sch_id"), "");
			long in = t.stream().filter(u -> day(punches(u.opt("usr_id"), d.optString("datetime")), "").optInt("punch_in") == 0).count();
			long out = t.stream().filter(u -> day(punches(u.opt("usr_id"), d.optString("datetime")), "").optInt("punch_out") == 0).count();
			return o("in", in, "out", out, "noin", t.size() - in, "noout", t.size() - out, "total", t.size());
		});

		// recipes (drc), week plans (ccs), cameras (cma)
		on("v1.daily.recipe.new", (d, f) -> newest("drc", x -> eq(x, "drc_school_id", d.opt("drc_school_id"))).stream().findFirst().orElse(null));
		on("v2.daily.recipe.find", (d, f) -> page(newest("drc", x -> eq(x, "drc_school_id", d.opt("drc_school_id"))), d, "items", "drc"));
		on("v1.daily.recipe.detail", (d, f) -> view("drc", must(get("drc", d.opt("drc_id"))), d));
		on("v3.daily.recipe.modify", (d, f) -> merge("drc", must(get("drc", d.opt("drc_id"))), d));
		on("v4.daily.recipe.create", (d, f) -> {
			JSONObject r = null;
			for (String s : ids(d.opt("drc_school_ids"))) {
				r = set(rec(d), "drc_school_id", s, "drc_time", date(d.optString("drc_time")));
				r.remove("drc_school_ids");
				for (String w : WEEK) set(r, "drc_" + w + "_id", ++seq);
				add("drc", r);
			}
			return r;
		});
		on("v3.course.schedule.find", (d, f) -> page(newest("ccs", x -> eq(x, "ccs_class_id", d.opt("ccs_class_id"))), d, "items", "ccs"));
		on("v2.course.schedule.new", (d, f) -> newest("ccs", x -> eq(x, "ccs_class_id", d.opt("ccs_class_id"))).stream().findFirst().orElse(null));
		on("v1.course.schedule.detail", (d, f) -> view("ccs", must(get("ccs", d.opt("ccs_id"))), d));
		on("v1.course.schedule.create", (d, f) -> {
			JSONObject r = set(rec(d), "ccs_class_id", or(d, "ccs_class_id", user(d.opt("usr_id")).opt("cls_id")));
			for (Part p : f) set(r, "csf_file", store(p));
			return add("ccs", r);
		});
		on("v2.course.schedule.modify", (d, f) -> merge("ccs", must(get("ccs", d.opt("ccs_id"))), d));
		on("v2.monitor.cameraItem", (d, f) -> {
			String u = me(d).optString("usr_id");
			int r = d.optInt("usr_role");
			return page(find("cma", x -> eq(x, "sch_id", d.opt("sch_id")) && (r == 1 || lst(x.optJSONArray(r == 2 ? "teacherItem" : "parentItem")).contains(u))), d, "camera_items", "cma");
		});
		on("v1.monitor.cameraCheck", (d, f) -> {
			JSONObject c = must(get("cma", d.opt("cma_id")));
			String n = now(), day = n.substring(0, 10), time = n.substring(11);
			int r = d.optInt("usr_role");
			if (r != 1 && !(lst(c.optJSONArray(r == 2 ? "teacherItem" : "parentItem")).contains(d.optString("usr_id")) && day.compareTo(c.optString("start_date")) >= 0
					&& day.compareTo(c.optString("end_date")) <= 0 && time.compareTo(c.optString("start_time")) >= 0 && time.compareTo(c.optString("end_time")) <= 0))
				throw new Fail("当前不在可观看时间内");
			return o("cma_id", c.opt("cma_id"), "cma_uid", c.opt("cma_uid"), "view_url", c.opt("view_url"), "sca_channel", c.opt("sca_channel"));
		});
		on("v1.monitor.cameraViewTime", (d, f) -> {
			JSONObject c = must(get("cma", d.opt("camera_id")));
			return o("starttime", c.opt("start_time"), "endtime", c.opt("end_time"), "startdate", c.opt("start_date"), "enddate", c.opt("end_date"));
		});
		on("v1.monitor.cameraTimeSet", (d, f) -> set(must(get("cma", d.opt("camera_id"))), "start_time", (d.optString("starttime") + ":00").substring(0, 8),
				"end_time", (d.optString("endtime") + ":00").substring(0, 8), "start_date", d.opt("startdate"), "end_date", d.opt("enddate")));
		on("v1.monitor.cameraAccount", (d, f) -> {
			JSONObject c = must(get("cma", d.opt("camera_id")));
			return o("sca_type", c.optInt("sca_type"), "teacherItem", new JSONArray(lst(c.optJSONArray("teacherItem"))), "parentItem", new JSONArray(lst(c.optJSONArray("parentItem"))));
		});
		on("v2.monitor.cameraAllot", (d, f) -> set(must(get("cma", d.opt("camera_id"))), "sca_type", d.optInt("sca_type"),
				"teacherItem", new JSONArray(ids(d.opt("teacherItem"))), "parentItem", new JSONArray(ids(d.opt("parentItem")))));

		// edutainment (etm) and favourites (ufe), class videos (cvo), shop (sim)
		on("v1.edutainment.find", (d, f) -> page(find("etm", x -> eq(x, "etm_type", d.opt("etm_type"))), d, "items", "etm"));
		on("v1.edutainment.detail", (d, f) -> view("etm", must(get("etm", d.opt("etm_id"))), d));
		on("v1.user.favorite.create", (d, f) -> {
			if (!find("ufe", x -> eq(x, "usr_id", d.opt("usr_id")) && eq(x, "ufe_source_id", d.opt("ufe_source_id"))).isEmpty()) throw new Fail("已收藏");
			return add("ufe", rec(d));
		});
		on("v1.user.favorite.edutainment.find", (d, f) -> page(newest("ufe", x -> eq(x, "usr_id", d.opt("usr_id")) && eq(x, "ufe_source", d.opt("ufe_source"))), d, "items",
				x -> set(view("etm", get("etm", x.opt("ufe_source_id")), d), "ufe_id", x.opt("ufe_id"))));
		on("v1.user.favorite.remove", (d, f) -> delIds("ufe", d, "ufe_id"));
		on("v1.smallclass.find", (d, f) -> page(lessons(x -> eq(x, "sch_id", d.opt("sch_id")) && eq(x, "cls_id", d.opt("cls_id"))), d, "items", "cvo"));
		on("v1.smallclass.pcfind", (d, f) -> page(lessons(x -> eq(x, "sch_id", d.opt("sch_id"))), d, "items", "cvo"));
		on("v1.smallclass.findId", (d, f) -> view("cvo", must(get("cvo", d.opt("cvo_id"))), d));
		on("v1.smallclass.create", (d, f) -> {
			JSONObject r = set(rec(d), "cvo_user_id", or(d, "cvo_user_id", d.opt("usr_id")));
			for (Part p : f) set(r, p.name.equals("video") ? "cvo_path" : "cvo_photo_path", store(p));
			return add("cvo", r);
		});
		on("v1.smallclass.modify", (d, f) -> merge("cvo", must(get("cvo", d.opt("cvo_id"))), d));
		on("v1.smallclass.delete", (d, f) -> delIds("cvo", d, "cvo_id"));
		on("v1.store.find", (d, f) -> o("items", arr(find("sim", x -> eq(x, "sch_id", d.opt("sch_id"))), x -> x)));
		on("v1.smallclass.video.comment.like.find", (d, f) -> o("items", arr(find("cvc", x -> eq(x, "cvo_id", d.opt("cvo_id"))),
				x -> set(view("cvc", x, d), "receiver_name", user(x.opt("receiver_id")).optString("usr_name")))));
		on("v1.smallclass.video.comment.create", (d, f) -> add("cvc", set(rec(d), "cvo_id", must(get("cvo", d.opt("cvo_id"))).opt("cvo_id"))));
		on("v2.alipay.create", (d, f) -> {
			double sum = 0;
			List<String> names = new ArrayList<>();
			for (JSONObject x : objs(d.optJSONArray("items"))) {
				JSONObject g = must(get("sim", x.opt("sim_id")));
				sum += g.optDouble("ssi_price") * x.optInt("count", 1);
				names.add(g.optString("sim_name"));
			}
			JSONObject r = add("ord", set(rec(d), "total_fee", sum, "ord_status", 0));
			// No payment provider is contacted. "partner" is a fixed name, and "sign" is just the
			// lowercase MD5 hex of order_info. Nothing ever sets ord_status above 0, so an order
			// here never becomes paid.
			String info = "partner=\"standin\"&out_trade_no=\"" + r.opt("ord_id") + "\"&subject=\"" + String.join(",", names) + "\"&total_fee=\"" + sum + "\"";
			return o("out_trade_no", r.opt("ord_id"), "order_info", info, "sign", md5(info));
		});

		// parents' video corner: types (vtp), videos (vdo), viewing sessions (vcl)
		on("v1.videotype.find", (d, f) -> o("items", new JSONArray(find("vtp", x -> eq(x, "sch_id", d.opt("sch_id"))))));
		on("v1.video.find", (d, f) -> page(find("vdo", x -> eq(x, "sch_id", d.opt("sch_id")) && (d.optString("vtp_id").isEmpty() || eq(x, "vtp_id", d.opt("vtp_id")))), d, "items",
				x -> set(copy(x), "vtp_name", get("vtp", x.opt("vtp_id")).optString("vtp_name"))));
		on("v1.video.control.create", (d, f) -> {
			JSONObject v = must(get("vdo", d.opt("vdo_id")));
			del("vcl", x -> eq(x, "usr_id", d.opt("usr_id")));
			return set(add("vcl", rec(d)), "vdo_url", v.opt("vdo_url"));
		});
		on("v1.video.control.modify", (d, f) -> set(must(get("vcl", d.opt("vcl_id"))), "vcl_modify_time", now()));
		on("v2.video.control.delete", (d, f) -> del("vcl", x -> eq(x, "vcl_id", d.opt("vcl_id"))));

		// growth record (成长档案)
		on("v2.grow.terms.all.find", (d, f) -> {
			JSONObject c = cls(or(user(d.opt("student")), "cls_id", d.opt("cls_id")));
			String day = today();
			return o("items", arr(find("gtm", x -> eq(x, "sch_id", c.opt("sch_id")) && eq(x, "gra_id", c.opt("gra_id"))), x -> set(copy(x), "cls_id", c.opt("cls_id"),
					"cls_name", c.optString("cls_name"), "gtm_grade_id", x.opt("gra_id"), "now_term", day.compareTo(x.optString("gtm_term_start")) >= 0 && day.compareTo(x.optString("gtm_term_end")) <= 0 ? 0 : 1)));
		});
		on("v2.grow.item.find", (d, f) -> o("items", arr(lst(get("sch", d.opt("sch_id")).optJSONArray("grow_items")), x -> o("gim_id", Integer.parseInt(x), "sgi_stt", 0))));
		on("v1.grow.tag.all.find", (d, f) -> o("items", arr(find("grt", x -> true), x -> x)));
		on("v1.grow.teacher.advice.find", (d, f) -> doc("gta", d, false, "sch_id", "term"));
		on("v1.grow.family.find", (d, f) -> doc("gfy", d, false, "student", "cls_id", "term"));
		on("v1.grow.family.modify", (d, f) -> grow("gfy", d, f, "student", "cls_id", "term"));
		on("v1.grow.health.find", (d, f) -> doc("ghh", d, false, "student", "cls_id", "term"));
		on("v1.grow.health.modify", (d, f) -> grow("ghh", d, f, "student", "cls_id", "term"));
		on("v1.grow.holiday.plan.find", (d, f) -> doc("ghp", d, false, "student", "cls_id", "term"));
		on("v1.grow.holiday.plan.modify", (d, f) -> grow("ghp", d, f, "student", "cls_id", "term"));
		on("v1.grow.holiday.advice.find", (d, f) -> doc("gha", d, false, "cls_id", "term"));
		on("v1.grow.holiday.advice.modify", (d, f) -> grow("gha", d, f, "cls_id", "term"));
		on("v1.grow.term.goal.find", (d, f) -> o("items", new JSONArray(find("gtg", x -> eq(x, "cls_id", d.opt("cls_id")) && eq(x, "term", d.opt("term")) && eq(x, "gtg_number", d.opt("gtg_number"))))));
		on("v1.grow.term.goal.modify", (d, f) -> grow("gtg", set(d, "gtg_number", d.opt("number")), f, "cls_id", "term", "gtg_number"));
		on("v1.grow.my.class.find", (d, f) -> o("items", arr(find("gmc", x -> eq(x, "cls_id", d.opt("cls_id")) && eq(x, "term", d.opt("term"))),
				x -> o("gmc_order", x.optInt("gmc_order"), "gmc_url", x.opt("gmc_url")))));
		on("v1.grow.my.class.modify", (d, f) -> {
			List<String> ord = ids(d.opt("orders"));
			for (int i = 0; i < f.size() && i < ord.size(); i++) set(doc("gmc", set(copy(d), "gmc_order", ord.get(i)), true, "cls_id", "term", "gmc_order"), "gmc_url", store(f.get(i)));
			return null;
		});
		on("v1.grow.school.show.find", (d, f) -> o("items", new JSONArray().put(doc("gss", d, false, SHOW))));
		on("v1.grow.family.show.find", (d, f) -> o("items", new JSONArray().put(doc("gfs", d, false, SHOW))));
		on("v1.grow.school.show.star.find", (d, f) -> stars("gss", "sss_star", d));
		on("v1.grow.family.show.star.find", (d, f) -> stars("gfs", "fss_star", d));
		on("v1.grow.school.show.all.modify", (d, f) -> grow("gss", d, f, SHOW));
		on("v1.grow.family.show.all.modify", (d, f) -> grow("gfs", d, f, SHOW));
	}
}
