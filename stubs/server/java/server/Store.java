// Part of the stand-in server (see Server.java): the in-memory state, the seed it starts from, and the
// helpers the route groups share (sessions, SMS codes, the gold ledger, ability levels, user JSON).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Store {

	/** Profile fields a user may set (the app's names); the rest of the user JSON is computed. */
	static final String[] PROFILE = { "nickname", "name", "realname", "sex", "email", "company", "position", "province",
			"city", "area", "birthday", "school", "personaltag", "introduction", "bio" };
	/** Ability categories as the app names them (lesson "category"). */
	static final String[] ABILITIES = { "vocational", "management", "innovate", "job", "other" };

	static final class User {
		String id, mobile, pwd, face = "";
		long addTime;
		final Map<String, String> info = new LinkedHashMap<String, String>();
		boolean perfect;
		double gold, earnings;
		final Map<String, Integer> points = new HashMap<String, Integer>();
		final Set<String> passed = new LinkedHashSet<String>();
		final List<Play> plays = new ArrayList<Play>();
		final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		final Set<String> readMsgs = new LinkedHashSet<String>(), deletedMsgs = new LinkedHashSet<String>();
		Map<String, String> card;
		boolean withdrawVerified, unwrapVerified;

		String nick() {
			return info.get("nickname");
		}

		int totalPoints() {
			int sum = 0;
			for (int v : points.values()) {
				sum += v;
			}
			return sum;
		}
	}

	static final class Play {
		final String lessonId;
		final long time;

		Play(String lessonId, long time) {
			this.lessonId = lessonId;
			this.time = time;
		}
	}

	static final class Question {
		String id, uid, title, type, best = "0";
		int reward;
		long time, bestTime;
		List<Map<String, Object>> media;
		final Set<String> followers = new LinkedHashSet<String>();
		final List<Reply> replies = new ArrayList<Reply>();
	}

	static final class Reply {
		String id, uid;
		Question q;
		long time;
		List<Map<String, Object>> media;
		final Map<String, Long> likes = new LinkedHashMap<String, Long>();
	}

	static final class Exam {
		String uid, lessonId;
		long time;
		final Map<String, String> right = new LinkedHashMap<String, String>();
	}

	final JsonObject seed, config;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String[]> sessions = new HashMap<String, String[]>();
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<String, JsonObject> courses = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> lessons = new LinkedHashMap<String, JsonObject>();
	final Map<String, Set<String>> lessonPraise = new HashMap<String, Set<String>>();
	final Map<String, Integer> courseViews = new HashMap<String, Integer>();
	final Map<String, Integer> hotCounts = new LinkedHashMap<String, Integer>();
	final Map<String, Set<String>> articlePraise = new HashMap<String, Set<String>>();
	final List<Question> questions = new ArrayList<Question>();
	final Map<String, Reply> replies = new HashMap<String, Reply>();
	final Map<String, Exam> exams = new HashMap<String, Exam>();
	final Map<String, String> audioSeconds = new HashMap<String, String>();
	final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	/** Red-packet grabs in order: {uid, amount, time}. */
	final List<Object[]> grabs = new ArrayList<Object[]>();
	/** Set from the seed; a test may move them with Server.event. */
	long eventStart, eventEnd;
	final File uploads;
	private final Random random = new SecureRandom();
	private int nextId = 1, nextOrder = 1;

	Store(File seedFile, File uploads) throws IOException {
		this.uploads = uploads;
		Reader in = new InputStreamReader(new java.io.FileInputStream(seedFile), StandardCharsets.UTF_8);
		try {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		config = seed.getAsJsonObject("config");
		for (JsonElement c : seed.getAsJsonArray("courses")) {
			JsonObject course = c.getAsJsonObject();
			courses.put(str(course, "id"), course);
			for (JsonElement l : course.getAsJsonArray("lessons")) {
				JsonObject lesson = l.getAsJsonObject();
				lesson.addProperty("courseId", str(course, "id"));
				lessons.put(str(lesson, "id"), lesson);
				placeholder("/edu/uploads/uploadFile/Lesson/mediaId/" + str(lesson, "mediaId") + ".mp4");
			}
		}
		for (JsonElement h : seed.getAsJsonArray("hotwords")) {
			hotCounts.put(str(h.getAsJsonObject(), "title"), h.getAsJsonObject().get("count").getAsInt());
		}
		JsonObject event = seed.getAsJsonObject("event");
		long now = System.currentTimeMillis() / 60000 * 60000;
		eventStart = now + event.get("startsInMinutes").getAsLong() * 60000;
		eventEnd = eventStart + event.get("lastsMinutes").getAsLong() * 60000;
		placeholders(seed);
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject s = e.getAsJsonObject();
			User u = newUser(str(s, "mobile"), str(s, "pwd"));
			for (String k : PROFILE) {
				if (s.has(k)) {
					u.info.put(k, str(s, k));
				}
			}
			u.perfect = !u.nick().isEmpty();
			if (s.has("gold")) {
				u.earnings = s.get("earnings").getAsDouble();
				record(u, "recharge", s.get("gold").getAsDouble(), "账户充值");
			}
		}
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	int cfg(String k) {
		return config.get(k).getAsInt();
	}

	String nextId() {
		return String.valueOf(nextId++);
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A number as the app shows gold: "12" or "12.50". */
	static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	// ---- users and sessions ----

	User newUser(String mobile, String pwd) {
		User u = new User();
		u.id = nextId();
		u.mobile = mobile;
		u.pwd = pwd;
		u.addTime = System.currentTimeMillis();
		for (String k : PROFILE) {
			u.info.put(k, "");
		}
		users.put(u.id, u);
		return u;
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	User byNick(String nick) {
		for (User u : users.values()) {
			if (nick.equals(u.nick())) {
				return u;
			}
		}
		return null;
	}

	/** A new token for u, valid for ms milliseconds: {token, expiry in unix seconds}. */
	String[] login(User u, long ms) {
		String token = UUID.randomUUID().toString().replace("-", "");
		long expiry = System.currentTimeMillis() + ms;
		sessions.put(token, new String[] { u.id, String.valueOf(expiry) });
		return new String[] { token, String.valueOf(expiry / 1000) };
	}

	/** The user whose live token the request carries (and whose id matches uid, when it is sent), or null. */
	User auth(Server.Req req) {
		String token = req.get("token");
		String[] s = token == null ? null : sessions.get(token);
		if (s == null || Long.parseLong(s[1]) < System.currentTimeMillis()) {
			return null;
		}
		String uid = req.get("uid");
		return uid != null && !uid.equals(s[0]) ? null : users.get(s[0]);
	}

	/** The user a read-only public call is about: the uid it names, else the token's user. */
	User viewer(Server.Req req) {
		String uid = req.get("uid");
		return uid != null ? users.get(uid) : auth(req);
	}

	/** "Sends" a six-digit SMS code: it is logged and kept for Server.smsCode. */
	void sendSms(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("server: SMS to " + phone + " (" + purpose + "): " + code);
	}

	boolean checkSms(String phone, String code) {
		return code != null && code.equals(sms.get(phone));
	}

	/** Adds gold (negative to take it) and writes the income/spending record, newest first. */
	void record(User u, String subtype, double gold, String remark) {
		u.gold += gold;
		u.records.add(0, Server.obj("orderid", String.format("WLK%s%04d", new SimpleDateFormat("yyyyMMdd").format(new Date()), nextOrder++),
				"subtype", subtype, "gold", (gold > 0 ? "+" : "") + money(gold), "addtime", time(System.currentTimeMillis()),
				"surplus", money(u.gold), "remark", remark));
	}

	/** The user JSON the app reads (getuserinfo, login): every field a string. */
	Map<String, Object> userJson(User u) {
		int answers = 0, votes = 0;
		for (Reply r : replies.values()) {
			if (r.uid.equals(u.id)) {
				answers++;
				votes += r.likes.size();
			}
		}
		Map<String, Object> m = Server.obj("id", u.id, "ucId", u.id, "mobile", u.mobile, "face", u.face,
				"addTime", String.valueOf(u.addTime / 1000), "upTime", String.valueOf(System.currentTimeMillis() / 1000),
				"status", "1", "isAdmin", "0", "isTeacher", "0", "deleted", "0", "deleteTime", "", "verifyCode", "",
				"tmpEmail", "", "entityId", "", "teacherIntroduction", "", "fanNum", "0", "answerNum", String.valueOf(answers),
				"answerVoteupNum", String.valueOf(votes), "qqId", "", "wechatId", "", "renrenId", "", "rennId", "", "sinaId", "",
				"isperfect", u.perfect ? "1" : "0", "points", String.valueOf(u.totalPoints()), "remaining", money(u.gold));
		m.putAll(u.info);
		return m;
	}

	/** Ability figures for points p: level from 1, levelPoints per level. */
	Map<String, Object> ability(User u, String category, int p) {
		int step = cfg("levelPoints");
		int level = p / step + 1;
		return Server.obj("category", category, "uid", u.id, "points", String.valueOf(p), "level", String.valueOf(level),
				"nextpoints", String.valueOf(level * step), "level_percent", String.format("%.2f", (p % step) / (double) step));
	}

	/** Share of the other users with fewer ability points than u, as a fraction "0.75". */
	String beaten(User u) {
		int others = 0, below = 0;
		for (User o : users.values()) {
			if (o != u) {
				others++;
				below += o.totalPoints() < u.totalPoints() ? 1 : 0;
			}
		}
		return String.format("%.2f", others == 0 ? 0 : below / (double) others);
	}

	/** The lesson as CurriculumData.Lessons, with pass_status for the user (may be null). */
	Map<String, Object> lessonJson(Server.Req req, JsonObject l, User u) {
		JsonObject course = courses.get(str(l, "courseId"));
		boolean free = "1".equals(str(l, "isFree")) || "free".equals(str(course, "type"));
		return Server.obj("id", str(l, "id"), "courseId", str(l, "courseId"), "title", str(l, "title"), "category",
				str(l, "category"), "mediaId", str(l, "mediaId"), "mediaTime", str(l, "mediaTime"), "face",
				Server.abs(req, str(course, "face")), "addtime", str(course, "addtime"), "status", "1", "weight",
				str(l, "weight"), "price", str(l, "price"), "isFree", str(l, "isFree"),
				"pass_status", u != null && u.passed.contains(str(l, "id")) ? "已通过" : "未通过", "buy_status", free ? "免费" : "购买");
	}

	// ---- placeholder files for the seed's pictures, lesson videos and the update package ----

	private void placeholders(JsonElement e) throws IOException {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				placeholders(m.getValue());
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : (JsonArray) e) {
				placeholders(x);
			}
		} else if (e.isJsonPrimitive() && e.getAsString().startsWith("/edu/uploads/")) {
			placeholder(e.getAsString());
		}
	}

	private void placeholder(String path) throws IOException {
		File f = new File(uploads, path.substring("/edu/uploads/".length()));
		if (f.exists()) {
			return;
		}
		f.getParentFile().mkdirs();
		if (path.endsWith(".png") || path.endsWith(".jpg")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", f);
		} else {
			// A video or package stand-in: an MP4 "ftyp" box and some empty data; nothing decodes it.
			byte[] data = new byte[32 * 1024];
			byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
			System.arraycopy(head, 0, data, 0, head.length);
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
	}
}
