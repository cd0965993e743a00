// Part of the stand-in server (see Server.java): the 江湖 forum. Questions (rants, help, rewards), replies,
// follows, reply likes, reward winners and refunds, uploads for posts, the "my" lists and the share page.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.Server.Req;
import server.Store.Question;
import server.Store.Reply;
import server.Store.User;

final class ForumRoutes {

	private ForumRoutes() {
	}

	static void register() {
		Server.route("getqustionall", ForumRoutes::all);
		Server.route("getquestioninfo", ForumRoutes::question);
		Server.route("getreply", ForumRoutes::replies);
		Server.route("forumattention", ForumRoutes::follow);
		Server.route("replypraise", ForumRoutes::like);
		Server.route("uploade", ForumRoutes::upload);
		Server.route("addforumcontent", ForumRoutes::post);
		Server.route("myissue", ForumRoutes::myIssues);
		Server.route("myreply", ForumRoutes::myReplies);
		Server.route("myobtain", ForumRoutes::myReceived);
		Server.route("sharephone", ForumRoutes::sharePage);
	}

	private static Store st() {
		return Server.store;
	}

	// ---- JSON of questions and replies ----

	/** The name shown for a user: the nickname, or the masked phone number while the profile is not filled. */
	static String name(User u) {
		if (u == null) {
			return "";
		}
		return !u.nick().isEmpty() ? u.nick() : u.mobile.substring(0, 3) + "****" + u.mobile.substring(u.mobile.length() - 4);
	}

	static String face(Req req, User u) {
		return u == null || u.face.isEmpty() ? "" : req.base + "/edu" + u.face;
	}

	private static boolean rewarded(Question q) {
		return q.type.startsWith("v001");
	}

	static Map<String, Object> questionJson(Req req, Question q, User viewer) {
		User a = st().users.get(q.uid);
		return Server.obj("id", q.id, "uid", q.uid, "title", q.title, "nickname", name(a), "face", face(req, a), "type", q.type,
				"status", "1", "replynum", String.valueOf(q.replies.size()), "attentionstatus",
				viewer != null && q.followers.contains(viewer.id) ? "1" : "0", "attentioncount", String.valueOf(q.followers.size()),
				"praisenum", rewarded(q) ? String.valueOf(st().cfg("rewardPraise")) : "0", "mypraisestatus", "0",
				"reward", String.valueOf(q.reward), "rewardorder", rewarded(q) ? Server.obj("price", String.format("%.2f", (double) q.reward)) : null,
				"addtime", Store.time(q.time), "bestresult", q.best, "media", q.media);
	}

	static Map<String, Object> replyJson(Req req, Reply r, User viewer) {
		User a = st().users.get(r.uid);
		return Server.obj("id", r.id, "questionid", r.q.id, "parentid", "0", "uid", r.uid, "title", r.q.title, "type", r.q.type,
				"nickname", name(a), "face", face(req, a), "praisenum", String.valueOf(r.likes.size()), "mypraisestatus",
				viewer != null && r.likes.containsKey(viewer.id) ? "1" : "0", "addtime", Store.time(r.time), "bestresult", r.q.best,
				"media", r.media);
	}

	private static String text(List<Map<String, Object>> media) {
		return media == null || media.isEmpty() ? "" : String.valueOf(media.get(0).get("describe"));
	}

	/** A reward question still open after rewardHours fails: the gold goes back to the asker. */
	private static void settle() {
		long limit = System.currentTimeMillis() - st().cfg("rewardHours") * 3600000L;
		for (Question q : st().questions) {
			if ("v0010".equals(q.type) && q.time < limit) {
				q.type = "v0011";
				st().record(st().users.get(q.uid), "refund", q.reward, "悬赏退回：" + q.title);
			}
		}
	}

	private static Question find(String id) {
		for (Question q : st().questions) {
			if (q.id.equals(id)) {
				return q;
			}
		}
		return null;
	}

	/** Newest first. */
	private static List<Question> newest() {
		settle();
		List<Question> list = new ArrayList<Question>(st().questions);
		Collections.reverse(list);
		return list;
	}

	// ---- the public lists and the question ----

	/** getqustionall: uid (for attentionstatus), num. Pages of forumPageSize; count = pages. */
	static Object all(Req req) {
		User viewer = st().viewer(req);
		List<Object> rows = new ArrayList<Object>();
		for (Question q : newest()) {
			rows.add(questionJson(req, q, viewer));
		}
		int size = st().cfg("forumPageSize");
		return Server.obj("flag", "1", "count", Server.pages(rows.size(), size), "info", Server.page(rows, req.num("num"), size));
	}

	/** getquestioninfo/qid/X (uid/token optional). */
	static Object question(Req req) {
		settle();
		Question q = find(req.get("qid", ""));
		if (q == null) {
			return Server.obj("flag", "0", "count", 0);
		}
		return Server.obj("flag", "1", "count", q.replies.size(), "info", questionJson(req, q, st().viewer(req)));
	}

	/** getreply/qid/X: uid (for mypraisestatus), num. Oldest first, pages of replyPageSize; count = pages. */
	static Object replies(Req req) {
		settle();
		Question q = find(req.get("qid", ""));
		if (q == null) {
			return Server.fail("问题不存在");
		}
		User viewer = st().viewer(req);
		List<Object> rows = new ArrayList<Object>();
		for (Reply r : q.replies) {
			rows.add(replyJson(req, r, viewer));
		}
		int size = st().cfg("replyPageSize");
		return Server.obj("flag", "1", "count", Server.pages(rows.size(), size), "info", Server.page(rows, req.num("num"), size));
	}

	// ---- follow and like (toggles: flag "1" = now on, "0" = now off, "-1" = refused) ----

	static Object follow(Req req) {
		User u = st().auth(req);
		Question q = find(req.get("questionid", ""));
		if (u == null || q == null) {
			return Server.obj("flag", "-1", "info", u == null ? Server.LOGIN_FIRST : "问题不存在");
		}
		if (q.followers.remove(u.id)) {
			return Server.fail("已取消关注");
		}
		q.followers.add(u.id);
		return Server.ok("关注成功");
	}

	/** A like that brings a reply to rewardPraise likes while the reward is open wins it for the reply's author. */
	static Object like(Req req) {
		User u = st().auth(req);
		Reply r = st().replies.get(req.get("replyid", ""));
		if (u == null || r == null) {
			return Server.obj("flag", "-1", "info", u == null ? Server.LOGIN_FIRST : "回复不存在");
		}
		if (r.likes.remove(u.id) != null) {
			return Server.fail("已取消点赞");
		}
		r.likes.put(u.id, System.currentTimeMillis());
		settle();
		Question q = r.q;
		if ("v0010".equals(q.type) && !r.uid.equals(q.uid) && r.likes.size() >= st().cfg("rewardPraise")) {
			q.type = "v0012";
			q.best = r.id;
			q.bestTime = System.currentTimeMillis();
			User winner = st().users.get(r.uid);
			winner.earnings += q.reward;
			st().record(winner, "reward", q.reward, "获得悬赏：" + q.title);
		}
		return Server.ok("点赞成功");
	}

	// ---- posting ----

	/** uploade (multipart): file (+ its type "jpg"/"mp3"/"mp4"), uid, token. Replies with the file's URL. */
	static Object upload(Req req) throws IOException {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		Server.Upload file = req.files.get("file");
		if (file == null) {
			return Server.fail("没有上传文件");
		}
		String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.') + 1).toLowerCase()
				: file.type.matches("[a-z0-9]{2,4}") ? file.type : "bin";
		String rel = "forum/" + st().nextId() + "." + ext;
		AccountRoutes.save(file, rel);
		if ("mp3".equals(ext)) {
			st().audioSeconds.put(rel, seconds(file.data));
		}
		return Server.ok(req.base + "/edu/uploads/" + rel);
	}

	/** The length of an MP4/AAC recording from its "mvhd" box; else guessed from the size at 16 kbit/s. */
	private static String seconds(byte[] d) {
		for (int i = 0; i + 32 < d.length; i++) {
			if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
				boolean v1 = d[i + 4] == 1;
				long scale = read(d, i + (v1 ? 24 : 16), 4);
				long duration = read(d, i + (v1 ? 28 : 20), v1 ? 8 : 4);
				if (scale > 0) {
					return String.format("%.1f", duration / (double) scale);
				}
			}
		}
		return String.format("%.1f", Math.max(1, d.length / 2000.0));
	}

	private static long read(byte[] d, int at, int n) {
		long v = 0;
		for (int i = 0; i < n; i++) {
			v = v << 8 | (d[at + i] & 0xff);
		}
		return v;
	}

	/** The posted content {"media":[{"ctype","describe","url"}]} as the media the app reads (mtype; mlenth for audio). */
	private static List<Map<String, Object>> media(String content) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JsonArray items;
		try {
			items = JsonParser.parseString(content).getAsJsonObject().getAsJsonArray("media");
		} catch (RuntimeException e) {
			return list;
		}
		for (JsonElement e : items) {
			JsonObject m = e.getAsJsonObject();
			String type = Store.str(m, "ctype");
			String url = Store.str(m, "url");
			Map<String, Object> out = Server.obj("mtype", type.isEmpty() ? "text" : type, "describe", Store.str(m, "describe"), "url", url);
			if ("audio".equals(type)) {
				String seconds = st().audioSeconds.get(url.substring(url.indexOf("/edu/uploads/") + 13));
				out.put("mlenth", seconds == null ? "1.0" : seconds);
			}
			list.add(out);
		}
		return list;
	}

	/**
	 * addforumcontent. A question: ftype=q, subtype v0001 (rant) / v0002 (help) / v0010 (help with reward), reward,
	 * title, content, uid, token; a reward is taken from the asker's gold. A reply: ftype=r, questionid, content.
	 */
	static Object post(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		List<Map<String, Object>> media = media(req.get("content", ""));
		if ("r".equals(req.get("ftype"))) {
			Question q = find(req.get("questionid", ""));
			if (q == null) {
				return Server.fail("问题不存在");
			}
			if (media.isEmpty()) {
				return Server.fail("回复内容不能为空");
			}
			Reply r = new Reply();
			r.id = st().nextId();
			r.uid = u.id;
			r.q = q;
			r.time = System.currentTimeMillis();
			r.media = media;
			q.replies.add(r);
			st().replies.put(r.id, r);
			return Server.ok("回复成功");
		}
		String title = req.get("title");
		String type = req.get("subtype", "v0002");
		if (title == null) {
			return Server.fail("标题不能为空");
		}
		if (!type.matches("v0001|v0002|v0010")) {
			return Server.fail("类型错误");
		}
		int reward = "v0010".equals(type) ? req.num("reward") : 0;
		if ("v0010".equals(type) && reward <= 0) {
			return Server.fail("请选择悬赏金币");
		}
		if (reward > u.gold) {
			return Server.fail("金币不足，请充值");
		}
		Question q = new Question();
		q.id = st().nextId();
		q.uid = u.id;
		q.title = title.trim();
		q.type = type;
		q.reward = reward;
		q.time = System.currentTimeMillis();
		q.media = media.isEmpty() ? null : media;
		st().questions.add(q);
		if (reward > 0) {
			st().record(u, "reward", -reward, "发布悬赏：" + q.title);
		}
		return Server.ok("发布成功");
	}

	// ---- the "my" lists: flag "0" only when page 0 is empty; count (pages) always sent ----

	private static Object myList(Req req, List<Object> rows) {
		int size = st().cfg("forumPageSize");
		if (rows.isEmpty()) {
			return Server.obj("flag", "0", "count", 0, "info", "暂无数据");
		}
		return Server.obj("flag", "1", "count", Server.pages(rows.size(), size), "info", Server.page(rows, req.num("num"), size));
	}

	/** myissue/uid/X/token/T/num/N: my questions, each with its latest reply (or none). */
	static Object myIssues(Req req) {
		User u = st().viewer(req);
		List<Object> rows = new ArrayList<Object>();
		for (Question q : newest()) {
			if (u != null && q.uid.equals(u.id)) {
				Map<String, Object> reply = null;
				if (!q.replies.isEmpty()) {
					Reply r = q.replies.get(q.replies.size() - 1);
					reply = Server.obj("id", r.id, "questionid", q.id, "parentid", "0", "uid", r.uid, "status", "1", "praisenum",
							String.valueOf(r.likes.size()), "addtime", String.valueOf(r.time / 1000), "orderid", "", "nickname",
							name(st().users.get(r.uid)));
				}
				rows.add(Server.obj("id", q.id, "title", q.title, "attentioncount", String.valueOf(q.followers.size()), "replynum",
						String.valueOf(q.replies.size()), "type", q.type, "status", "1", "reward", String.format("%.2f", (double) q.reward),
						"addtime", String.valueOf(q.time / 1000), "uid", q.uid, "bestresult", q.best, "orderid", "", "reply", reply));
			}
		}
		return myList(req, rows);
	}

	/** myreply/uid/X/num/N: the questions I follow ("myattention") or replied to ("myreply"). */
	static Object myReplies(Req req) {
		User u = st().viewer(req);
		List<Object> rows = new ArrayList<Object>();
		for (Question q : newest()) {
			Reply mine = null;
			for (Reply r : q.replies) {
				mine = u != null && r.uid.equals(u.id) ? r : mine;
			}
			boolean follows = u != null && q.followers.contains(u.id);
			if (follows || mine != null) {
				Reply last = q.replies.isEmpty() ? null : q.replies.get(q.replies.size() - 1);
				rows.add(Server.obj("qid", q.id, "questionid", q.id, "id", mine == null ? "" : mine.id, "title", q.title, "qtype", q.type,
						"mytype", follows ? "myattention" : "myreply", "nickname", last == null ? "" : name(st().users.get(last.uid)),
						"replynum", String.valueOf(q.replies.size()), "praisenum", mine == null ? "0" : String.valueOf(mine.likes.size()),
						"addtime", Store.time(q.time), "replytime", mine == null ? "" : Store.time(mine.time), "bestresult", q.best,
						"uid", q.uid, "status", "1", "orderid", "", "parentid", "0"));
			}
		}
		return myList(req, rows);
	}

	/** myobtain/uid/X/num/N: rewards I won ("win"), my rewards others won ("reward"), likes on my replies ("praise"). */
	static Object myReceived(Req req) {
		final User u = st().viewer(req);
		List<Object[]> events = new ArrayList<Object[]>();
		for (Question q : u == null ? new ArrayList<Question>() : newest()) {
			Reply best = st().replies.get(q.best);
			if (best != null && best.uid.equals(u.id)) {
				events.add(new Object[] { q.bestTime, received(q, best, "win", st().users.get(q.uid), u) });
			}
			if (best != null && q.uid.equals(u.id)) {
				events.add(new Object[] { q.bestTime, received(q, best, "reward", st().users.get(best.uid), st().users.get(best.uid)) });
			}
			for (Reply r : q.replies) {
				for (Map.Entry<String, Long> like : r.uid.equals(u.id) ? r.likes.entrySet() : new ArrayList<Map.Entry<String, Long>>()) {
					if (!like.getKey().equals(u.id)) {
						User who = st().users.get(like.getKey());
						events.add(new Object[] { like.getValue(), received(q, r, "praise", who, who) });
					}
				}
			}
		}
		Collections.sort(events, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) b[0], (Long) a[0]);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Object[] e : events) {
			rows.add(e[1]);
		}
		return myList(req, rows);
	}

	/** One received row; id is the question's id (the list opens the question with it). */
	private static Map<String, Object> received(Question q, Reply r, String mytype, User who, User mediaName) {
		return Server.obj("id", q.id, "questionid", q.id, "parentid", "0", "title", q.title, "type", q.type, "status", "1",
				"mytype", mytype, "who", name(who), "nickname", name(who), "face", "", "praisenum", String.valueOf(r.likes.size()),
				"reward", String.valueOf(q.reward), "bestresult", q.best, "addtime", Store.time(q.time), "uid", q.uid, "orderid", "",
				"attentioncount", String.valueOf(q.followers.size()), "replynum", String.valueOf(q.replies.size()), "mypraisestatus", "0",
				"media", Server.obj("mtype", "text", "describe", text(r.media), "nickname", name(mediaName)));
	}

	/** sharephone/sharephone/index/id/X: the page a shared question opens. */
	static Object sharePage(Req req) {
		Question q = find(req.get("id", ""));
		if (q == null) {
			return Pages.html("问题不存在", "<p>该问题已不存在。</p>");
		}
		StringBuilder b = new StringBuilder("<p class=\"meta\">" + Pages.esc(name(st().users.get(q.uid))) + " 提问于 " + Store.time(q.time)
				+ (q.reward > 0 ? " · 悬赏" + q.reward + "金币" : "") + "</p>");
		for (Map<String, Object> m : q.media == null ? new ArrayList<Map<String, Object>>() : q.media) {
			b.append(Pages.mediaHtml(m));
		}
		b.append("<h2>").append(q.replies.size()).append("个回复</h2>");
		for (Reply r : q.replies) {
			b.append("<div class=\"reply\"><b>").append(Pages.esc(name(st().users.get(r.uid)))).append("</b> ").append(r.likes.size())
					.append("赞");
			for (Map<String, Object> m : r.media) {
				b.append(Pages.mediaHtml(m));
			}
			b.append("</div>");
		}
		return Pages.html(q.title, b.toString());
	}
}
