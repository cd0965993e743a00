// Part of the stand-in server (see Server.java): categories, courses, lessons and their praise, play records,
// exams and their scoring, ability points, rankings, search with hot words, and the featured articles.
package server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Req;
import server.Store.User;

final class StudyRoutes {

	private StudyRoutes() {
	}

	static void register() {
		Server.route("getcategroy", StudyRoutes::categories);
		Server.route("getcourse", StudyRoutes::courses);
		Server.route("public/getlessonlist", StudyRoutes::lessonList);
		Server.route("getvideourl", StudyRoutes::videoUrl);
		Server.route("lessonpraise", StudyRoutes::lessonPraise);
		Server.route("getplayrecord", StudyRoutes::playRecords);
		Server.route("exam/start", StudyRoutes::examStart);
		Server.route("exam/post", StudyRoutes::examPost);
		Server.route("getuserpoints", StudyRoutes::userPoints);
		Server.route("getdesclist", StudyRoutes::rankings);
		Server.route("gethotkey", StudyRoutes::hotWords);
		Server.route("returnsearch", StudyRoutes::search);
		Server.route("getdynamic", StudyRoutes::dynamic);
		Server.route("getuserpraise", StudyRoutes::articlePraise);
		Server.route("getuserpraisestatus", StudyRoutes::articlePraiseStatus);
		Server.route("html:article", StudyRoutes::articlePage);
	}

	private static Store st() {
		return Server.store;
	}

	private static String s(JsonObject o, String k) {
		return Store.str(o, k);
	}

	static Object categories(Req req) {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : st().seed.getAsJsonArray("categories")) {
			list.add(Server.obj("id", s(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name")));
		}
		return Server.ok(list);
	}

	private static Map<String, Object> courseJson(Req req, JsonObject c) {
		return Server.obj("id", s(c, "id"), "type", s(c, "type"), "addtime", s(c, "addtime"), "name", s(c, "name"), "categoryId",
				s(c, "categoryId"), "teacher", s(c, "teacher"), "face", Server.abs(req, s(c, "face")));
	}

	/** getcourse/cid/X (num = page): the category's top courses and one page of all its courses; count = pages. */
	static Object courses(Req req) {
		List<Object> top = new ArrayList<Object>(), all = new ArrayList<Object>();
		for (JsonObject c : st().courses.values()) {
			if (s(c, "categoryId").equals(req.get("cid", ""))) {
				all.add(courseJson(req, c));
				if ("1".equals(s(c, "top"))) {
					top.add(courseJson(req, c));
				}
			}
		}
		int size = st().cfg("pageSize");
		return Server.obj("flag", "1", "count", Server.pages(all.size(), size), "info",
				Server.obj("topcourse", top, "listcourse", Server.page(all, req.num("num"), size)));
	}

	/** getlessonlist/courseid/X (uid/token optional, for pass_status): the course and its lessons. */
	static Object lessonList(Req req) {
		JsonObject c = st().courses.get(req.get("courseid", ""));
		if (c == null) {
			return Server.fail("课程不存在");
		}
		User u = st().viewer(req);
		Integer views = st().courseViews.get(s(c, "id"));
		st().courseViews.put(s(c, "id"), views == null ? 1 : views + 1);
		List<Object> lessons = new ArrayList<Object>();
		for (JsonElement l : c.getAsJsonArray("lessons")) {
			lessons.add(st().lessonJson(req, l.getAsJsonObject(), u));
		}
		List<Object> teachers = new ArrayList<Object>();
		for (JsonElement t : c.getAsJsonArray("teachers")) {
			JsonObject o = t.getAsJsonObject();
			teachers.add(Server.obj("teacher", s(o, "teacher"), "face", Server.abs(req, s(o, "face")), "teacherInfo", s(o, "teacherInfo")));
		}
		return Server.ok(Server.obj("lessons", lessons, "courseinfo", Server.obj("id", s(c, "id"), "name", s(c, "name"),
				"introduction", s(c, "introduction"), "face", Server.abs(req, s(c, "face")), "type", s(c, "type"), "period",
				String.valueOf(lessons.size()), "fee", s(c, "fee"), "tags", c.get("tags"), "teachers", teachers)));
	}

	/** getvideourl/id/LESSON (auth): starting a lesson. Records the play and tells whether the user praised it. */
	static Object videoUrl(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		JsonObject l = st().lessons.get(req.get("id", ""));
		if (l == null) {
			return Server.fail("课时不存在");
		}
		u.plays.add(0, new Store.Play(s(l, "id"), System.currentTimeMillis()));
		Set<String> praise = praisers(s(l, "id"));
		return Server.ok(Server.obj("praise_status", praise.contains(u.id) ? "1" : "0", "praisenum", String.valueOf(praise.size()),
				"url", req.base + "/edu/uploads/uploadFile/Lesson/mediaId/" + s(l, "mediaId") + ".mp4"));
	}

	private static Set<String> praisers(String lessonId) {
		Set<String> set = st().lessonPraise.get(lessonId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			st().lessonPraise.put(lessonId, set);
		}
		return set;
	}

	/** lessonpraise/id/MEDIAID (or lesson id) (auth): toggles the user's praise of the lesson. */
	static Object lessonPraise(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		JsonObject lesson = st().lessons.get(req.get("id", ""));
		for (JsonObject l : st().lessons.values()) {
			if (s(l, "mediaId").equals(req.get("id"))) {
				lesson = l;
			}
		}
		if (lesson == null) {
			return Server.fail("课时不存在");
		}
		Set<String> praise = praisers(s(lesson, "id"));
		boolean now = !praise.remove(u.id);
		if (now) {
			praise.add(u.id);
		}
		return Server.ok(Server.obj("praise_status", now ? "1" : "0", "praisenum", String.valueOf(praise.size())));
	}

	/** getplayrecord (auth): today's plays and the earlier ones, newest first. */
	static Object playRecords(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		String today = Store.time(System.currentTimeMillis()).substring(0, 10);
		List<Object> now = new ArrayList<Object>(), before = new ArrayList<Object>();
		for (Store.Play p : u.plays) {
			String t = Store.time(p.time);
			Map<String, Object> row = Server.obj("userId", u.id, "day", t.substring(11), "message",
					"播放了--" + s(st().lessons.get(p.lessonId), "title"));
			(t.startsWith(today) ? now : before).add(row);
		}
		return Server.ok(Server.obj("today", now, "lastday", before));
	}

	// ---- exams ----

	/** exam/start/lesson/X/token/T: the lesson's questions; each answer carries a hash only this exam knows. */
	static Object examStart(Req req) throws Exception {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		JsonObject l = st().lessons.get(req.get("lesson", ""));
		if (l == null || !l.has("exam")) {
			return Server.fail("本课时暂无习题");
		}
		Store.Exam exam = new Store.Exam();
		exam.uid = u.id;
		exam.lessonId = s(l, "id");
		exam.time = System.currentTimeMillis();
		String examHash = UUID.randomUUID().toString().replace("-", "");
		List<Object> questions = new ArrayList<Object>();
		for (JsonElement e : l.getAsJsonArray("exam")) {
			JsonObject q = e.getAsJsonObject();
			List<Object> answers = new ArrayList<Object>();
			for (int i = 0; i < q.getAsJsonArray("answers").size(); i++) {
				String hash = md5(examHash + s(q, "id") + i);
				answers.add(Server.obj("content", q.getAsJsonArray("answers").get(i).getAsString(), "hash", hash));
				if (i == q.get("right").getAsInt()) {
					exam.right.put(s(q, "id"), hash);
				}
			}
			questions.add(Server.obj("questionId", s(q, "id"), "content", s(q, "content"), "answer", answers));
		}
		st().exams.put(examHash, exam);
		return Server.ok(Server.obj("exam", questions, "exam_hash", examHash, "timestamp", String.valueOf(exam.time / 1000)));
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.substring(0, 16);
	}

	/**
	 * exam/post: exam_hash, lesson, timestamp, exam ({"questionId":"answer hash",...}), token. Passes with at least
	 * passPercent right; the first pass of a lesson earns pointsPerQuestion per question in the lesson's category.
	 */
	static Object examPost(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		Store.Exam exam = st().exams.get(req.get("exam_hash", ""));
		if (exam == null || !exam.uid.equals(u.id) || !exam.lessonId.equals(req.get("lesson"))) {
			return Server.fail("试卷已失效，请重新答题");
		}
		JsonObject answers;
		try {
			answers = com.google.gson.JsonParser.parseString(req.get("exam", "{}")).getAsJsonObject();
		} catch (RuntimeException e) {
			return Server.fail("答案格式错误");
		}
		int right = 0;
		for (Map.Entry<String, String> q : exam.right.entrySet()) {
			right += answers.has(q.getKey()) && q.getValue().equals(s(answers, q.getKey())) ? 1 : 0;
		}
		int total = exam.right.size();
		if (right * 100 < total * st().cfg("passPercent")) {
			return Server.fail("答对" + right + "题，共" + total + "题，未通过");
		}
		st().exams.remove(req.get("exam_hash"));
		int points = 0;
		if (u.passed.add(exam.lessonId)) {
			points = total * st().cfg("pointsPerQuestion");
			String category = s(st().lessons.get(exam.lessonId), "category");
			Integer had = u.points.get(category);
			u.points.put(category, (had == null ? 0 : had) + points);
		}
		return Server.ok(Server.obj("points", String.valueOf(points), "right", String.valueOf(right), "total", String.valueOf(total)));
	}

	// ---- ability and rankings ----

	/** getuserpoints/uid/X: the user's ability figures and the lessons watched (newest first). */
	static Object userPoints(Req req) {
		User u = st().users.get(req.get("uid", ""));
		if (u == null) {
			return Server.fail("用户不存在");
		}
		Map<String, Object> info = Server.obj();
		for (String c : Store.ABILITIES) {
			Integer p = u.points.get(c);
			info.put(c, st().ability(u, c, p == null ? 0 : p));
		}
		info.put("synthesize", st().ability(u, "synthesize", u.totalPoints()));
		info.put("pass_lesson_count", String.valueOf(u.passed.size()));
		info.put("userpr", st().beaten(u));
		List<Object> lessons = new ArrayList<Object>();
		Set<String> seen = new HashSet<String>();
		for (Store.Play p : u.plays) {
			if (seen.add(p.lessonId)) {
				lessons.add(st().lessonJson(req, st().lessons.get(p.lessonId), u));
			}
		}
		info.put("lesson", lessons);
		return Server.ok(info);
	}

	/** getdesclist/did/1 (articles by praise), /did/2/uid/X (users by points, with the user's own place), /did/3 (courses by views). */
	static Object rankings(Req req) {
		String did = req.get("did", "");
		if ("2".equals(did)) {
			List<User> users = new ArrayList<User>(st().users.values());
			Collections.sort(users, new Comparator<User>() {
				@Override
				public int compare(User a, User b) {
					return b.totalPoints() - a.totalPoints();
				}
			});
			List<Object> order = new ArrayList<Object>();
			for (User o : users) {
				order.add(rankUser(req, o));
			}
			User me = st().users.get(req.get("uid", ""));
			return Server.ok(Server.obj("mypoints", me == null ? null : rankUser(req, me), "orderlist", order));
		}
		if ("3".equals(did)) {
			List<JsonObject> list = new ArrayList<JsonObject>(st().courses.values());
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return views(b) - views(a);
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (JsonObject c : list) {
				out.add(Server.obj("id", s(c, "id"), "name", s(c, "name"), "date", s(c, "addtime"), "face", Server.abs(req, s(c, "face")),
						"teacher", s(c, "teacher"), "viewNum", String.valueOf(views(c))));
			}
			return Server.ok(out);
		}
		List<JsonObject> list = articles();
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return praise(s(b, "id")).size() - praise(s(a, "id")).size();
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (JsonObject a : list) {
			out.add(Server.obj("id", s(a, "id"), "title", s(a, "title"), "content", s(a, "abstracts"), "date", s(a, "addtime"), "img",
					Server.abs(req, s(a, "img")), "type", s(a, "type"), "author", s(a, "author"), "message",
					praise(s(a, "id")).size() + "人点赞", "url", req.base + "/edu/html/article.html?id=" + s(a, "id")));
		}
		return Server.ok(Server.obj("background", Server.abs(req, s(st().seed.getAsJsonArray("articles").get(0).getAsJsonObject(), "img")),
				"list", out));
	}

	private static int views(JsonObject course) {
		Integer v = st().courseViews.get(s(course, "id"));
		return v == null ? 0 : v;
	}

	private static Map<String, Object> rankUser(Req req, User u) {
		Map<String, Object> a = st().ability(u, "synthesize", u.totalPoints());
		return Server.obj("uid", u.id, "nickname", ForumRoutes.name(u), "face", ForumRoutes.face(req, u),
				"points", a.get("points"), "level", a.get("level"), "maxlevel", a.get("level"), "percentum", a.get("level_percent"));
	}

	// ---- search ----

	/** gethotkey: the seeded hot words, most searched first. */
	static Object hotWords(Req req) {
		List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(st().hotCounts.entrySet());
		Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> w : words) {
			for (JsonElement e : st().seed.getAsJsonArray("hotwords")) {
				if (s(e.getAsJsonObject(), "title").equals(w.getKey())) {
					list.add(Server.obj("title", w.getKey(), "bgcolor", s(e.getAsJsonObject(), "bgcolor")));
				}
			}
		}
		return Server.ok(list);
	}

	/** returnsearch: keyword, num. Courses whose name, teacher, introduction or a lesson title hold the keyword. */
	static Object search(Req req) {
		String key = req.get("keyword", "").trim();
		List<Object> found = new ArrayList<Object>();
		if (!key.isEmpty()) {
			Integer count = st().hotCounts.get(key);
			if (count != null) {
				st().hotCounts.put(key, count + 1);
			}
			for (JsonObject c : st().courses.values()) {
				boolean hit = (s(c, "name") + " " + s(c, "teacher") + " " + s(c, "introduction")).contains(key);
				for (JsonElement l : c.getAsJsonArray("lessons")) {
					hit |= s(l.getAsJsonObject(), "title").contains(key);
				}
				if (hit) {
					found.add(courseJson(req, c));
				}
			}
		}
		int size = st().cfg("pageSize");
		return Server.obj("flag", "1", "count", Server.pages(found.size(), size), "info", Server.page(found, req.num("num"), size));
	}

	// ---- featured articles (精彩视觉) ----

	private static List<JsonObject> articles() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : st().seed.getAsJsonArray("articles")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static Set<String> praise(String articleId) {
		Set<String> set = st().articlePraise.get(articleId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			st().articlePraise.put(articleId, set);
		}
		return set;
	}

	private static Map<String, Object> articleJson(Req req, JsonObject a, String position) {
		String url = req.base + "/edu/html/article.html?id=" + s(a, "id");
		return Server.obj("id", s(a, "id"), "aid", s(a, "aid"), "position", position, "type", s(a, "type"), "title", s(a, "title"),
				"abstracts", s(a, "abstracts"), "img", Server.abs(req, s(a, "img")), "author", s(a, "author"), "addtime", s(a, "addtime"),
				"release", s(a, "addtime"), "status", "published", "share", "1", "url", url, "shareurl", url, "good",
				String.valueOf(praise(s(a, "id")).size()));
	}

	/** getdynamic: the first three articles as the header, the rest as the list. */
	static Object dynamic(Req req) {
		List<JsonObject> list = articles();
		List<Object> other = new ArrayList<Object>();
		for (int i = 3; i < list.size(); i++) {
			other.add(articleJson(req, list.get(i), s(list.get(i), "position")));
		}
		return Server.ok(Server.obj("recommend", Server.obj("left", articleJson(req, list.get(0), "left"), "rup",
				articleJson(req, list.get(1), "rup"), "rdown", articleJson(req, list.get(2), "rdown")), "other", other));
	}

	/** getuserpraise/uid/X/aid/Y/status/S: S is the state the user sees; the reply gives the new one. */
	static Object articlePraise(Req req) {
		User u = st().users.get(req.get("uid", ""));
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		Set<String> set = praise(req.get("aid", ""));
		if ("1".equals(req.get("status"))) {
			set.remove(u.id);
		} else {
			set.add(u.id);
		}
		return Server.ok(Server.obj("status", set.contains(u.id) ? "1" : "0", "num", String.valueOf(set.size())));
	}

	static Object articlePraiseStatus(Req req) {
		User u = st().users.get(req.get("uid", ""));
		return Server.ok(Server.obj("status", u != null && praise(req.get("aid", "")).contains(u.id) ? "1" : "0"));
	}

	static Object articlePage(Req req) {
		for (JsonObject a : articles()) {
			if (s(a, "id").equals(req.get("id"))) {
				return Pages.html(s(a, "title"), "<p class=\"meta\">" + Pages.esc(s(a, "author")) + " " + Pages.esc(s(a, "addtime")) + "</p>"
						+ "<img src=\"" + Server.abs(req, s(a, "img")) + "\"/><p>" + Pages.esc(s(a, "content")) + "</p>");
			}
		}
		return Pages.html("文章不存在", "");
	}
}
