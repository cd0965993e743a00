// Part of the stand-in server (see Server.java): registration and password reset with SMS codes, login and
// tokens, the profile, portrait upload, job tags, pushed messages, feedback and the app update info.
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Req;
import server.Store.User;

final class AccountRoutes {

	private static final String PHONE = "^1[0-9]{10}$";
	private static final String PASSWORD = "^[A-Za-z0-9]{6,12}$";

	private AccountRoutes() {
	}

	static void register() {
		Server.route("getregistercode", AccountRoutes::getRegisterCode);
		Server.route("getcode", AccountRoutes::getCode);
		Server.route("checkregistercode", AccountRoutes::checkCode);
		Server.route("checkcodenow", AccountRoutes::checkCode);
		Server.route("reg", AccountRoutes::reg);
		Server.route("findpwd", AccountRoutes::findPwd);
		Server.route("login", AccountRoutes::login);
		Server.route("checkuserinfo", AccountRoutes::checkUserInfo);
		Server.route("public/checktoken", AccountRoutes::checkToken);
		Server.route("public/logout", AccountRoutes::logout);
		Server.route("getuserinfo", AccountRoutes::getUserInfo);
		Server.route("updateuserinfo", AccountRoutes::updateUserInfo);
		Server.route("checknickname", AccountRoutes::checkNickname);
		Server.route("postuserinfo", AccountRoutes::postUserInfo);
		Server.route("uploadface", AccountRoutes::uploadFace);
		Server.route("getstationtag", AccountRoutes::stationTags);
		Server.route("push/getlist", AccountRoutes::messages);
		Server.route("push/getmsgnum", AccountRoutes::unread);
		Server.route("push/getinfo", AccountRoutes::message);
		Server.route("push/dodel", AccountRoutes::deleteMessage);
		Server.route("returnread", AccountRoutes::markRead);
		Server.route("public/feedback", AccountRoutes::feedback);
		Server.route("refeedback", AccountRoutes::feedbackList);
		Server.route("public/appinit", AccountRoutes::appInit);
	}

	private static Store st() {
		return Server.store;
	}

	// ---- registration, password reset, login ----

	/** type=getregistercode: an SMS code for a phone not registered yet. */
	static Object getRegisterCode(Req req) {
		String mobile = req.get("mobile", "");
		if (!mobile.matches(PHONE)) {
			return Server.fail("手机号格式不正确");
		}
		if (st().byMobile(mobile) != null) {
			return Server.fail("该手机号已注册");
		}
		st().sendSms(mobile, "注册");
		return Server.ok("验证码已发送");
	}

	/** type=getcode: an SMS code for a registered phone (password reset). */
	static Object getCode(Req req) {
		String mobile = req.get("mobile", "");
		if (st().byMobile(mobile) == null) {
			return Server.fail("该手机号未注册");
		}
		st().sendSms(mobile, "找回密码");
		return Server.ok("验证码已发送");
	}

	/** type=checkregistercode / checkcodenow: is this the code last sent to the phone? */
	static Object checkCode(Req req) {
		return st().checkSms(req.get("mobile", ""), req.get("code")) ? Server.ok("验证码正确") : Server.fail("验证码错误");
	}

	/** type=reg: mobile, pwd, vcode. Makes the user (profile not filled yet) and logs in. */
	static Object reg(Req req) {
		String mobile = req.get("mobile", "");
		if (!st().checkSms(mobile, req.get("vcode"))) {
			return Server.fail("验证码错误");
		}
		if (st().byMobile(mobile) != null) {
			return Server.fail("该手机号已注册");
		}
		if (!req.get("pwd", "").matches(PASSWORD)) {
			return Server.fail("密码格式错误");
		}
		st().sms.remove(mobile);
		User u = st().newUser(mobile, req.get("pwd"));
		return loginReply(u, st().login(u, st().cfg("tokenDays") * 86400000L));
	}

	/** type=FindPwd: mobile, password, code. Sets the new password and ends the user's sessions. */
	static Object findPwd(Req req) {
		String mobile = req.get("mobile", "");
		User u = st().byMobile(mobile);
		if (u == null) {
			return Server.fail("该手机号未注册");
		}
		if (!st().checkSms(mobile, req.get("code"))) {
			return Server.fail("验证码错误");
		}
		if (!req.get("password", "").matches(PASSWORD)) {
			return Server.fail("密码格式错误");
		}
		st().sms.remove(mobile);
		u.pwd = req.get("password");
		st().sessions.values().removeIf(s -> s[0].equals(u.id));
		return Server.ok("密码修改成功");
	}

	/** type=login: mobile, pwd, exp (token lifetime in ms). */
	static Object login(Req req) {
		User u = st().byMobile(req.get("mobile", ""));
		if (u == null) {
			return Server.fail("该手机号未注册");
		}
		if (!u.pwd.equals(req.get("pwd"))) {
			return Server.fail("密码错误");
		}
		long exp;
		try {
			exp = Long.parseLong(req.get("exp"));
		} catch (NumberFormatException e) {
			exp = st().cfg("tokenDays") * 86400000L;
		}
		return loginReply(u, st().login(u, exp));
	}

	private static Object loginReply(User u, String[] token) {
		return Server.ok(Server.obj("userinfo", st().userJson(u), "token", Server.obj("access_token", token[0], "expiry", token[1]),
				"ucenter", ""));
	}

	/** flag "1" when the basic profile has been filled (PostUserInfo), "0" when not; "-1" for a bad token. */
	static Object checkUserInfo(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.obj("flag", "-1", "info", Server.LOGIN_FIRST);
		}
		return u.perfect ? Server.ok("信息已完善") : Server.fail("信息未完善");
	}

	static Object checkToken(Req req) {
		User u = st().auth(req);
		return u == null ? Server.fail("token无效") : Server.obj("flag", "1", "info", "token有效", "uid", u.id);
	}

	static Object logout(Req req) {
		String token = req.get("token");
		return token != null && st().sessions.remove(token) != null ? Server.ok("退出成功") : Server.fail("您已退出登录");
	}

	// ---- profile ----

	/** info is always an object (the personal screen reads it without looking at flag): empty for a bad token. */
	static Object getUserInfo(Req req) {
		User u = st().auth(req);
		return u == null ? Server.fail(Server.obj()) : Server.ok(st().userJson(u));
	}

	/** One or more of nickname, email, company, position. */
	static Object updateUserInfo(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		String problem = setProfile(req, u);
		return problem != null ? Server.fail(problem) : Server.ok("修改成功");
	}

	private static String setProfile(Req req, User u) {
		String nick = req.get("nickname");
		if (nick != null) {
			User other = st().byNick(nick);
			if (other != null && other != u) {
				return "昵称已被使用";
			}
		}
		for (String k : Store.PROFILE) {
			if (req.get(k) != null) {
				u.info.put(k, req.get(k).trim());
			}
		}
		return null;
	}

	static Object checkNickname(Req req) {
		String nick = req.get("nickname");
		if (nick == null) {
			return Server.fail("昵称不能为空");
		}
		User other = st().byNick(nick);
		return other != null && other != st().auth(req) ? Server.fail("昵称已被使用") : Server.ok("昵称可以使用");
	}

	/** The first-time basic profile: any profile fields (nickname needed); marks the profile complete. */
	static Object postUserInfo(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (req.get("nickname") == null && u.nick().isEmpty()) {
			return Server.fail("昵称不能为空");
		}
		String problem = setProfile(req, u);
		if (problem != null) {
			return Server.fail(problem);
		}
		u.perfect = true;
		return Server.ok("提交成功");
	}

	/** Multipart: uid, token and the picture as "file". The face is kept as a path under /edu. */
	static Object uploadFace(Req req) throws IOException {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		Server.Upload file = req.files.get("file");
		if (file == null || file.data.length == 0) {
			return Server.fail("请选择头像");
		}
		u.face = "/uploads/face/" + u.id + "_" + st().nextId() + ".jpg";
		save(file, u.face.substring("/uploads/".length()));
		return Server.ok("头像上传成功");
	}

	static void save(Server.Upload file, String relPath) throws IOException {
		File f = new File(Server.uploads, relPath);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(file.data);
		} finally {
			out.close();
		}
	}

	static Object stationTags(Req req) {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : st().seed.getAsJsonArray("stations")) {
			JsonObject s = e.getAsJsonObject();
			list.add(Server.obj("id", Store.str(s, "id"), "creator", "1", "addtime", "2016-01-01 00:00:00", "status", "1",
					"station_name", Store.str(s, "station_name"), "describe", Store.str(s, "describe"), "alias", Store.str(s, "alias")));
		}
		return Server.ok(list);
	}

	// ---- pushed messages (from the seed), with each user's read and deleted state ----

	private static List<Map<String, Object>> inbox(User u) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JsonElement e : st().seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			String id = Store.str(m, "id");
			if (!u.deletedMsgs.contains(id)) {
				list.add(0, Server.obj("id", id, "title", Store.str(m, "title"), "content", Store.str(m, "content"), "description",
						Store.str(m, "description"), "addTime", Store.str(m, "addTime"), "isread", u.readMsgs.contains(id) ? "1" : "0"));
			}
		}
		return list;
	}

	static Object messages(Req req) {
		User u = st().auth(req);
		return u == null ? Server.fail(Server.LOGIN_FIRST) : Server.ok(inbox(u));
	}

	static Object unread(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		int n = 0;
		for (Map<String, Object> m : inbox(u)) {
			n += "0".equals(m.get("isread")) ? 1 : 0;
		}
		return Server.ok(Server.obj("number", String.valueOf(n)));
	}

	private static Map<String, Object> find(User u, String id) {
		for (Map<String, Object> m : inbox(u)) {
			if (m.get("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** push/getinfo/id/X (+ token): one message; reading it marks it read. */
	static Object message(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		Map<String, Object> m = find(u, req.get("id", ""));
		if (m == null) {
			return Server.fail("消息不存在");
		}
		u.readMsgs.add((String) m.get("id"));
		m.put("isread", "1");
		return Server.ok(m);
	}

	/** push/doDel/id/X (+ token). */
	static Object deleteMessage(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (find(u, req.get("id", "")) == null) {
			return Server.fail("消息不存在");
		}
		u.deletedMsgs.add(req.get("id"));
		return Server.ok("删除成功");
	}

	/** returnread/os/ANDROID/pid/X/uid/Y: the list screen marks a message read by uid alone. */
	static Object markRead(Req req) {
		User u = st().users.get(req.get("uid", ""));
		if (u == null || find(u, req.get("pid", "")) == null) {
			return Server.fail("消息不存在");
		}
		u.readMsgs.add(req.get("pid"));
		return Server.ok("已读");
	}

	// ---- feedback and app info ----

	/** public/feedback: content (needed), osVersion, buildVersion, appVersion, brand, model, email; uid/token or uuid. */
	static Object feedback(Req req) {
		String content = req.get("content");
		if (content == null || content.trim().isEmpty()) {
			return Server.fail("反馈内容不能为空");
		}
		User u = st().auth(req);
		st().feedback.add(0, Server.obj("id", st().nextId(), "uuid", req.get("uuid", ""), "userId", u == null ? "0" : u.id,
				"content", content.trim(), "ua", "android", "app_version", req.get("appVersion", ""), "os", "android", "os_version",
				req.get("osVersion", ""), "ip", "127.0.0.1", "reply", "", "isReplay", "0", "addTime",
				Store.time(System.currentTimeMillis()), "email", req.get("email", ""), "isDelete", "0", "brand",
				req.get("brand", ""), "model", req.get("model", "")));
		return Server.ok("感谢您的反馈");
	}

	/** refeedback: the feedback this user (token) or this device (uuid) has sent, newest first. */
	static Object feedbackList(Req req) {
		User u = st().auth(req);
		String uuid = req.get("uuid");
		if (u == null && uuid == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> f : st().feedback) {
			if ((u != null && u.id.equals(f.get("userId"))) || (uuid != null && uuid.equals(f.get("uuid")))) {
				list.add(f);
			}
		}
		return Server.ok(list);
	}

	/** public/appinit/ua/android: the newest version (the app itself is versionName 1.0) and its package URL. */
	static Object appInit(Req req) {
		JsonObject up = st().seed.getAsJsonObject("update");
		return Server.ok(Server.obj("number", Store.str(up, "number"), "url", Server.abs(req, Store.str(up, "url")),
				"important", Store.str(up, "important"), "describe", Store.str(up, "describe")));
	}
}
