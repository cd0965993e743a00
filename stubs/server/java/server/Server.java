// Stand-in for the app's web server (edu-server.example and the dev host names the code uses): a small HTTP
// (port 80) and HTTPS (port 443) server on the JDK's com.sun.net.httpserver. It answers every host name alike,
// keeps its state in memory (Store) and takes what only an administrator would create from seed.json.
// This file is the core: listeners, request parsing, dispatch on the "r" query value, JSON/HTML out, files.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class Server {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** Every route runs under this lock, so the state needs no other synchronisation. */
	static final Object LOCK = new Object();

	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
	private static boolean started;
	static Store store;
	static File seedFile;
	static File uploads;

	interface Route {
		Object handle(Req req) throws Exception;
	}

	/** A parsed request: the route name, all parameters (path pairs, query, form or multipart body) and files. */
	static final class Req {
		String route;
		String base;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, Upload> files = new HashMap<String, Upload>();

		/** The value, or null when it is absent, empty or the text "null" (the app formats a null id that way). */
		String get(String name) {
			String v = p.get(name);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		String get(String name, String def) {
			String v = get(name);
			return v == null ? def : v;
		}

		int num(String name) {
			try {
				return Integer.parseInt(get(name, "0").trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static final class Upload {
		final String filename, type;
		final byte[] data;

		Upload(String filename, String type, byte[] data) {
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	static final class Html {
		final String text;

		Html(String text) {
			this.text = text;
		}
	}

	private Server() {
	}

	static void route(String name, Route route) {
		ROUTES.put(name.toLowerCase(), route);
	}

	/**
	 * The copy of this class the application class loader holds. Robolectric loads test classes again in each
	 * sandbox (and rewrites their clock calls); the server must be one per JVM on the real clock, so calls made
	 * from such a copy are handed to this one.
	 */
	private static Class<?> home() {
		try {
			Class<?> c = Class.forName(Server.class.getName(), true, ClassLoader.getSystemClassLoader());
			return c == Server.class ? null : c;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Starts both listeners once; later calls do nothing, so any number of tests may call it. */
	public static synchronized void start() throws Exception {
		if (home() != null) {
			home().getMethod("start").invoke(null);
			return;
		}
		if (started) {
			return;
		}
		seedFile = new File(System.getProperty("server.dir", "stubs/server"), "seed.json");
		uploads = Files.createTempDirectory("edu-uploads").toFile();
		store = new Store(seedFile, uploads);
		AccountRoutes.register();
		StudyRoutes.register();
		ForumRoutes.register();
		MoneyRoutes.register();
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		listen(http);
		String keystore = System.getProperty("server.keystore");
		if (keystore != null) {
			char[] pass = System.getProperty("server.storepass", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keystore);
			try {
				ks.load(in, pass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			listen(https);
		}
		started = true;
	}

	private static void listen(HttpServer server) {
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Server.handle(ex);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server: listening on port 80" + (System.getProperty("server.keystore") != null ? " and 443" : ""));
	}

	/** The last SMS code sent to this phone (registration, password reset, withdrawal, card unbinding), or null. */
	public static String smsCode(String phone) throws Exception {
		if (home() != null) {
			return (String) home().getMethod("smsCode", String.class).invoke(null, phone);
		}
		synchronized (LOCK) {
			return store.sms.get(phone);
		}
	}

	/** Drops everything the app has made and reloads the seed. */
	public static void reset() throws Exception {
		if (home() != null) {
			home().getMethod("reset").invoke(null);
			return;
		}
		synchronized (LOCK) {
			store = new Store(seedFile, uploads);
		}
	}

	/**
	 * For tests only: switches the red-packet event on or off, moves its start and end (minutes from now, negative
	 * for the past) and keeps the first {@code advertisers} of the seeded advertisers. The seed is (true, -10, 2870, 4).
	 */
	public static void event(boolean on, long startsInMinutes, long endsInMinutes, int advertisers) throws Exception {
		if (home() != null) {
			home().getMethod("event", boolean.class, long.class, long.class, int.class).invoke(null, on, startsInMinutes,
					endsInMinutes, advertisers);
			return;
		}
		com.google.gson.JsonArray seeded = com.google.gson.JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("event").getAsJsonArray("advertiser");
		com.google.gson.JsonArray ads = new com.google.gson.JsonArray();
		for (int i = 0; i < advertisers; i++) {
			ads.add(seeded.get(i));
		}
		synchronized (LOCK) {
			com.google.gson.JsonObject event = store.seed.getAsJsonObject("event");
			event.addProperty("open", on);
			event.add("advertiser", ads);
			long now = System.currentTimeMillis();
			store.eventStart = now + startsInMinutes * 60000;
			store.eventEnd = now + endsInMinutes * 60000;
		}
	}

	// ---- dispatch ----

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (path.startsWith("/edu/uploads/")) {
				serveFile(ex, new File(uploads, URLDecoder.decode(path.substring("/edu/uploads/".length()), "UTF-8")));
				return;
			}
			Req req = parse(ex);
			if (path.equals("/edu/index.php")) {
				routeOf(req);
			} else if (path.matches("/edu/(html|activity)/[^/]+\\.html")) {
				req.route = path.substring(5, path.indexOf('/', 5)) + ":" + path.substring(path.lastIndexOf('/') + 1, path.length() - 5).toLowerCase();
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object out;
			synchronized (LOCK) {
				out = dispatch(req);
			}
			if (out instanceof Html) {
				send(ex, 200, "text/html; charset=utf-8", ((Html) out).text.getBytes(StandardCharsets.UTF_8));
			} else {
				int code = out == null ? 404 : 200;
				Object body = out == null ? obj("flag", "0", "info", "接口不存在：" + req.route) : out;
				send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Object dispatch(Req req) throws Exception {
		if (req.route == null) {
			return obj("flag", "-1", "info", "缺少接口类型");
		}
		Route route = ROUTES.get(req.route);
		if (route != null) {
			return route.handle(req);
		}
		if (req.route.startsWith("html:")) {
			return Pages.seedPage(req.route.substring(5));
		}
		return null;
	}

	/**
	 * Reads the route from r: "api/public/index/type/NAME/k/v..." and "api/auth/index/type/NAME/..." take their
	 * name from type (which a form body may carry instead, as in login); "api/exam/start/k/v..." becomes
	 * "exam/start"; "sharephone/sharephone/index/id/X" becomes "sharephone". Names are lower case.
	 */
	static void routeOf(Req req) {
		List<String> s = new ArrayList<String>();
		for (String seg : req.get("r", "").split("/")) {
			if (!seg.isEmpty()) {
				s.add(seg);
			}
		}
		String name = null;
		int from = Math.min(3, s.size());
		if (s.size() > 2 && s.get(0).equals("api") && !s.get(2).equals("index")) {
			name = s.get(1) + "/" + s.get(2);
		} else if (!s.isEmpty() && !s.get(0).equals("api")) {
			name = s.get(0);
		}
		for (int i = from; i + 1 < s.size(); i += 2) {
			if (!req.p.containsKey(s.get(i))) {
				req.p.put(s.get(i), s.get(i + 1));
			}
		}
		if (name == null) {
			name = req.get("type");
		}
		req.route = name == null ? null : name.toLowerCase();
	}

	// ---- request parsing ----

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "edu-server.example" : host);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req.p);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), req.p);
		}
		return req;
	}

	private static void form(String text, Map<String, String> into) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?i)Content-Type:\\s*(\\S+)");

	private static void multipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int headEnd = indexOf(body, blank, start);
			int next = indexOf(body, delim, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			int len = Math.max(0, next - 2 - from);
			Matcher name = NAME.matcher(head);
			Matcher file = FILENAME.matcher(head);
			if (name.find()) {
				if (file.find()) {
					byte[] data = new byte[len];
					System.arraycopy(body, from, data, 0, len);
					Matcher type = TYPE.matcher(head);
					req.files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1) : "", data));
				} else {
					req.p.put(name.group(1), new String(body, from, len, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- replies ----

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Serves an uploaded or seeded file, honouring a single "Range: bytes=a-b" (players and downloaders seek). */
	private static void serveFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length();
		long from = 0;
		long to = len - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && len > 0) {
			String[] a = range.substring(6).split("-", 2);
			if (a[0].isEmpty()) {
				from = Math.max(0, len - Long.parseLong(a[1]));
			} else {
				from = Long.parseLong(a[0]);
				if (a.length > 1 && !a[1].isEmpty()) {
					to = Math.min(to, Long.parseLong(a[1]));
				}
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		String name = f.getName().toLowerCase();
		String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mp4"
				: name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = Math.max(0, to - from + 1);
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		OutputStream out = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		// Lesson videos come at about 2 KB/s, as over a slow mobile link: a download of one takes seconds, not
		// microseconds, so that it shows in progress and can be paused.
		boolean slow = f.getPath().contains("uploadFile" + File.separator + "Lesson" + File.separator);
		try {
			raf.seek(from);
			byte[] buf = new byte[slow ? 200 : 8192];
			while (count > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
				if (slow) {
					out.flush();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
			}
		} finally {
			raf.close();
			out.close();
		}
	}

	/** A JSON object from name/value pairs, in order. Null values are left out of the output. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object info) {
		return obj("flag", "1", "info", info);
	}

	static Map<String, Object> fail(Object info) {
		return obj("flag", "0", "info", info);
	}

	/** What auth routes answer to a missing, unknown or expired token. */
	static final String LOGIN_FIRST = "请先登录";

	/** A seed path such as "/edu/uploads/img/a.png" as a full URL on the host the request came to. */
	static String abs(Req req, String path) {
		return path == null || path.isEmpty() || !path.startsWith("/") ? path : req.base + path;
	}

	/** The rows of page num (0-based) of the list; an out-of-range page is empty. */
	static <T> List<T> page(List<T> all, int num, int size) {
		int from = Math.max(0, num) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int pages(int rows, int size) {
		return (rows + size - 1) / size;
	}
}
