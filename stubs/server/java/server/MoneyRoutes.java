// Part of the stand-in server (see Server.java): gold balance, bank card binding and unbinding with SMS codes,
// withdrawal with its SMS code, income/spending records, purchases, and the red-packet event with its pages.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Server.Req;
import server.Store.User;

final class MoneyRoutes {

	private MoneyRoutes() {
	}

	static void register() {
		Server.route("getusergold", MoneyRoutes::gold);
		Server.route("getbankinfo", MoneyRoutes::cards);
		Server.route("useraddbankinfo", MoneyRoutes::addCard);
		Server.route("getunwrapbank", MoneyRoutes::unbindCode);
		Server.route("chkunwrapbank", MoneyRoutes::checkUnbindCode);
		Server.route("relievebank", MoneyRoutes::unbind);
		Server.route("getwithdrawcode", MoneyRoutes::withdrawCode);
		Server.route("chkwithdrawcode", MoneyRoutes::checkWithdrawCode);
		Server.route("getuserwithdraw", MoneyRoutes::withdraw);
		Server.route("getmyincomelog", MoneyRoutes::records);
		Server.route("getbuyrecord", MoneyRoutes::purchases);
		Server.route("activityonoff", MoneyRoutes::eventSwitch);
		Server.route("activityforecast", MoneyRoutes::eventInfo);
		Server.route("activityurl", MoneyRoutes::eventUrl);
		Server.route("activitbillboard", MoneyRoutes::billboardUrl);
		Server.route("activity:index", MoneyRoutes::eventPage);
		Server.route("activity:redpacket", MoneyRoutes::packetPage);
		Server.route("activity:billboard", MoneyRoutes::billboardPage);
	}

	private static Store st() {
		return Server.store;
	}

	private static JsonObject event() {
		return st().seed.getAsJsonObject("event");
	}

	// ---- gold and bank card ----

	/** getusergold: num (balance), parities (yuan per gold), earnings (gold won, which may be withdrawn). */
	static Object gold(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		return Server.ok(Server.obj("num", Store.money(u.gold), "parities", st().config.get("parities").getAsString(), "earnings",
				Store.money(u.earnings)));
	}

	static Object cards(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (u.card == null) {
			return Server.fail("您还没有绑定银行卡");
		}
		List<Object> list = new ArrayList<Object>();
		list.add(Server.obj("id", u.card.get("id"), "bankname", u.card.get("bankname"), "cardno", u.card.get("cardno")));
		return Server.ok(list);
	}

	/** useraddbankinfo: relname, cardno. One card per user; the bank is told by the card number's first digits. */
	static Object addCard(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		String name = req.get("relname");
		String no = req.get("cardno", "").replace(" ", "");
		if (name == null) {
			return Server.fail("请输入持卡人姓名");
		}
		if (!no.matches("[0-9]{12,19}")) {
			return Server.fail("请输入一个正确的银行卡号码！");
		}
		if (u.card != null) {
			return Server.fail("您已绑定银行卡，请先解除绑定");
		}
		u.card = new LinkedHashMap<String, String>();
		u.card.put("id", st().nextId());
		u.card.put("relname", name);
		u.card.put("cardno", no);
		u.card.put("bankname", bank(no));
		return Server.ok("添加银行卡成功");
	}

	private static String bank(String no) {
		String[][] bins = { { "622202", "工商银行" }, { "621226", "工商银行" }, { "622848", "农业银行" }, { "621700", "建设银行" },
				{ "622700", "建设银行" }, { "621661", "中国银行" }, { "622588", "招商银行" }, { "622262", "交通银行" } };
		for (String[] b : bins) {
			if (no.startsWith(b[0])) {
				return b[1];
			}
		}
		return "银行卡";
	}

	/** getunwrapbank: sends the unbinding code to the user's phone. */
	static Object unbindCode(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (u.card == null) {
			return Server.fail("您还没有绑定银行卡");
		}
		st().sendSms(u.mobile, "解除绑定");
		return Server.ok("验证码已发送");
	}

	static Object checkUnbindCode(Req req) {
		return checkCode(req, u -> u.unwrapVerified = true);
	}

	/** chkunwrapbank / chkwithdrawcode: a right vcode is used up and unlocks the one step that follows it. */
	private static Object checkCode(Req req, Consumer<User> unlock) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (!st().checkSms(u.mobile, req.get("vcode"))) {
			return Server.fail("验证码错误");
		}
		st().sms.remove(u.mobile);
		unlock.accept(u);
		return Server.ok("验证成功");
	}

	/** relievebank: id (the card), after chkunwrapbank. */
	static Object unbind(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (u.card == null || !u.card.get("id").equals(req.get("id"))) {
			return Server.fail("银行卡不存在");
		}
		if (!u.unwrapVerified) {
			return Server.fail("请先验证手机验证码");
		}
		u.unwrapVerified = false;
		u.card = null;
		return Server.ok("解除绑定成功");
	}

	// ---- withdrawal: code, check, then the withdrawal itself ----

	static Object withdrawCode(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		if (u.card == null) {
			return Server.fail("请先绑定银行卡");
		}
		if (u.gold < st().cfg("withdrawMin")) {
			return Server.fail("抱歉，您的金币数额不足" + st().cfg("withdrawMin") + "，不能提现！");
		}
		st().sendSms(u.mobile, "提现");
		return Server.ok("验证码已发送");
	}

	static Object checkWithdrawCode(Req req) {
		return checkCode(req, u -> u.withdrawVerified = true);
	}

	/** getuserwithdraw: gold (whole number), parities; needs chkwithdrawcode first and at most earnings. */
	static Object withdraw(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		int gold = req.num("gold");
		if (!u.withdrawVerified) {
			return Server.fail("请先验证手机验证码");
		}
		if (u.card == null) {
			return Server.fail("请先绑定银行卡");
		}
		if (gold <= 0 || gold > u.gold) {
			return Server.fail("请输入一个合适的提现金额！");
		}
		if (gold > u.earnings) {
			return Server.fail("您目前最多可提现" + Store.money(u.earnings) + "金币");
		}
		u.withdrawVerified = false;
		u.earnings -= gold;
		String cardno = u.card.get("cardno");
		st().record(u, "withdraw", -gold, "提现至" + u.card.get("bankname") + "（尾号" + cardno.substring(cardno.length() - 4) + "）");
		double rate = st().config.get("parities").getAsDouble();
		return Server.ok(Server.obj("orderid", u.records.get(0).get("orderid"), "gold", String.valueOf(gold), "money",
				String.format("%.2f", gold * rate), "status", "处理中"));
	}

	// ---- records ----

	/** getmyincomelog: every gold movement, newest first. */
	static Object records(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		return u.records.isEmpty() ? Server.fail("暂无收支记录") : Server.ok(u.records);
	}

	/** getbuyrecord: the "buy" records grouped by year. */
	static Object purchases(Req req) {
		User u = st().auth(req);
		if (u == null) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		Map<String, List<Object>> years = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> r : u.records) {
			if ("buy".equals(r.get("subtype"))) {
				String time = (String) r.get("addtime");
				if (!years.containsKey(time.substring(0, 4))) {
					years.put(time.substring(0, 4), new ArrayList<Object>());
				}
				years.get(time.substring(0, 4)).add(Server.obj("userId", u.id, "tradeno", r.get("orderid"), "payment", "金币", "price",
						String.valueOf(r.get("gold")).replace("-", ""), "paidtime", time, "title", r.get("remark"), "introduction", "",
						"status", "已支付"));
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> y : years.entrySet()) {
			list.add(Server.obj("year", y.getKey(), "data", y.getValue()));
		}
		return list.isEmpty() ? Server.fail("暂无购买记录") : Server.ok(list);
	}

	// ---- the red-packet event ----

	static Object eventSwitch(Req req) {
		return Server.ok(event().get("open").getAsBoolean() ? "开启" : "关闭");
	}

	static Object eventInfo(Req req) {
		JsonObject e = event();
		List<Object> ads = new ArrayList<Object>();
		for (JsonElement a : e.getAsJsonArray("advertiser")) {
			JsonObject o = a.getAsJsonObject();
			ads.add(Server.obj("id", Store.str(o, "id"), "logo", Server.abs(req, Store.str(o, "logo")), "realname", Store.str(o, "realname"),
					"shortname", Store.str(o, "shortname")));
		}
		return Server.ok(Server.obj("activityname", Store.str(e, "activityname"), "activityslogen", Store.str(e, "activityslogen"),
				"activityurl", req.base + "/edu/activity/index.html", "bgimg", Server.abs(req, Store.str(e, "bgimg")), "buttonname",
				Store.str(e, "buttonname"), "starttime", Store.time(st().eventStart), "endtime", Store.time(st().eventEnd), "icon",
				Server.abs(req, Store.str(e, "icon")), "advertiser", ads));
	}

	private static Object[] grabOf(String uid) {
		for (Object[] g : st().grabs) {
			if (g[0].equals(uid)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * activityurl. With uid and token (the grab button): while the event runs, the user's first call takes the next
	 * packet of the seed's list and credits its gold. With only /uid/X in the path: the same page, no grab.
	 * The reply's info is the user's red-packet page.
	 */
	static Object eventUrl(Req req) {
		User u = st().auth(req);
		if (u == null && (req.get("token") != null || req.get("uid") == null || st().users.get(req.get("uid")) == null)) {
			return Server.fail(Server.LOGIN_FIRST);
		}
		long now = System.currentTimeMillis();
		int taken = st().grabs.size();
		if (u != null && now >= st().eventStart && now < st().eventEnd && grabOf(u.id) == null
				&& taken < event().getAsJsonArray("packets").size()) {
			int amount = event().getAsJsonArray("packets").get(taken).getAsInt();
			st().grabs.add(new Object[] { u.id, amount, now });
			u.earnings += amount;
			st().record(u, "reward", amount, "红包活动：" + Store.str(event(), "activityname"));
		}
		return Server.ok(req.base + "/edu/activity/redpacket.html?uid=" + req.get("uid", u == null ? "" : u.id));
	}

	/** activitbillboard/uid/X/token/T: the ranking page's URL. */
	static Object billboardUrl(Req req) {
		User u = st().auth(req);
		return u == null ? Server.fail(Server.LOGIN_FIRST) : Server.ok(req.base + "/edu/activity/billboard.html?uid=" + u.id);
	}

	static Object eventPage(Req req) {
		JsonObject e = event();
		StringBuilder b = new StringBuilder("<p>" + Pages.esc(Store.str(e, "activityslogen")) + "</p><p class=\"meta\">活动时间："
				+ Store.time(st().eventStart) + " 至 " + Store.time(st().eventEnd) + "</p><p>" + Pages.esc(Store.str(e, "rules")) + "</p><ul>");
		for (JsonElement a : e.getAsJsonArray("advertiser")) {
			b.append("<li><img src=\"").append(Server.abs(req, Store.str(a.getAsJsonObject(), "logo"))).append("\"/> ")
					.append(Pages.esc(Store.str(a.getAsJsonObject(), "realname"))).append("</li>");
		}
		return Pages.html(Store.str(e, "activityname"), b.append("</ul>").toString());
	}

	static Object packetPage(Req req) {
		long now = System.currentTimeMillis();
		Object[] g = grabOf(req.get("uid", ""));
		String text = g != null ? "恭喜您抢到" + g[1] + "金币红包！" : now < st().eventStart ? "活动尚未开始，开始时间：" + Store.time(st().eventStart)
				: now >= st().eventEnd ? "活动已结束" : st().grabs.size() >= event().getAsJsonArray("packets").size() ? "红包已抢完" : "快去抢红包吧";
		return Pages.html(Store.str(event(), "activityname"), "<p class=\"result\">" + text + "</p><p>已有" + st().grabs.size() + "人抢到红包</p>");
	}

	static Object billboardPage(Req req) {
		List<Object[]> list = new ArrayList<Object[]>(st().grabs);
		Collections.sort(list, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return (Integer) b[1] - (Integer) a[1];
			}
		});
		StringBuilder b = new StringBuilder("<ol>");
		for (Object[] g : list) {
			boolean me = g[0].equals(req.get("uid"));
			b.append(me ? "<li class=\"me\">" : "<li>").append(Pages.esc(ForumRoutes.name(st().users.get((String) g[0])))).append(" ")
					.append(g[1]).append("金币").append(me ? "（我）" : "").append("</li>");
		}
		return Pages.html("抢红包排行榜", list.isEmpty() ? "<p>还没有人抢到红包</p>" : b.append("</ol>").toString());
	}
}
