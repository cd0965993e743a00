/*
 * End-to-end Robolectric tests of the ability tab that drive real screens against the server.
 * Static helpers set up server state through form POSTs: they create a fresh account, fill its
 * profile, watch lessons, take exams and give praise. Other helpers store a login the way the app
 * does and start MainActivity. Each test then clicks through the tab, the lesson list, the share
 * screen or the information page and checks texts, visibility, preferences, started Intents and
 * the recorded share calls. Server replies are awaited with waitFor and settle rather than assumed
 * to arrive in a fixed order.
 */
package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.PlayActivity;
import com.valritia.wuliuke.activity.QuestionsActivity;
import com.valritia.wuliuke.activity.SearchActivity;
import com.valritia.wuliuke.activity.ShareActivity;
import com.valritia.wuliuke.activity.WebInformationActivity;
import com.valritia.wuliuke.domain.CurriculumData;
import com.valritia.wuliuke.page.AbilityPage;
import com.valritia.wuliuke.ui.HomeArc;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.PrefUtils;

/** 能力: the ability tab, its lessons, sharing my ability, and the information pages. */
public class AbilityTest extends AppTestBase {

	/**
	 * A counter mixed into new phone numbers, so two users made in the same millisecond still get
	 * different numbers.
	 */
	private static int made = 0;

	/** A form POST to the server's index.php, the way the app sends them; the reply as JSON. */
	private static JSONObject api(String r, String... form) throws Exception {
		// The route goes in the r query parameter and the form goes in the body; the 10 s read
		// timeout bounds how long a reply is awaited.
		HttpURLConnection c = (HttpURLConnection) new URL("https://edu-server.example/edu/index.php?r=" + r).openConnection();
		c.setReadTimeout(10000);
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// Arguments are read as key, value pairs, and a trailing key with no value is ignored.
		// Only values are URL-encoded, so {"a", "x y", "b", "1"} gives a=x+y&b=1.
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// With the \A delimiter, the Scanner returns the whole reply as one token, which is
			// parsed as a single JSON object; an empty reply throws instead.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** A new user who registered and filled the profile: {phone, uid, token}. */
	private static String[] newUser() throws Exception {
		// The seven digits are the clock times 10 plus the counter, modulo 10^7, zero-padded, so a
		// remainder of 42 becomes 0000042.
		String phone = "1391" + String.format("%07d", (System.currentTimeMillis() * 10 + made++) % 10000000);
		// A code is requested before registering; the reg call below sends the code that sms
		// returns for this phone.
		api("api/public/index", "type", "getregistercode", "mobile", phone);
		JSONObject info = api("api/public/index", "type", "reg", "mobile", phone, "pwd", "abc123", "vcode", sms(phone))
				.getJSONObject("info");
		String uid = info.getJSONObject("userinfo").getString("id");
		String token = info.getJSONObject("token").getString("access_token");
		// Fills the profile with a nickname unique to the phone, completing the account the tab
		// expects.
		api("api/auth/index/type/PostUserInfo", "uid", uid, "token", token, "nickname", "能力" + phone);
		return new String[] { phone, uid, token };
	}

	private static void watch(String[] u, String lesson) throws Exception {
		// Requesting a lesson's video address, as the player does, is how these tests put the
		// lesson into the user's history.
		api("api/auth/index/type/getvideourl/id/" + lesson + "/uid/" + u[1] + "/token/" + u[2]);
	}

	/** Takes the lesson's exam with the given answer indexes, as the quiz screen posts it. */
	private static JSONObject exam(String[] u, String lesson, int... picks) throws Exception {
		// The exam start reply carries the questions, an exam_hash and a timestamp, and the post
		// must send these back unchanged.
		JSONObject info = api("api/exam/start/lesson/" + lesson + "/token/" + u[2]).getJSONObject("info");
		JSONArray questions = info.getJSONArray("exam");
		JSONObject answers = new JSONObject();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			// picks[i] chooses the i-th question's answer by index and sends its hash; fewer picks
			// than questions throws ArrayIndexOutOfBoundsException.
			answers.put(q.getString("questionId"), q.getJSONArray("answer").getJSONObject(picks[i]).getString("hash"));
		}
		return api("api/exam/post", "exam_hash", info.getString("exam_hash"), "lesson", lesson, "timestamp",
				info.getString("timestamp"), "exam", answers.toString(), "token", u[2]);
	}

	private static JSONObject points(String[] u) throws Exception {
		return api("api/public/index/type/getuserpoints/uid/" + u[1]).getJSONObject("info");
	}

	/** Logged in earlier: the login that LoginActivity stores. */
	private static void loggedIn(String[] u) {
		// Only the token and user id are stored, under the keys that the tests expect the app to
		// read at start.
		PrefUtils.putString(app(), "token", u[2]);
		PrefUtils.putString(app(), "userId", u[1]);
	}

	/** MainActivity as startMain leaves it, without the red-packet cover that the forum tab opened on the way. */
	private static MainActivity start() {
		MainActivity main = startMain();
		// Drains every started Intent, so later peeks see only what the test itself triggers.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** The Activity the given one starts next, once the reply it waits for has come. */
	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Waits until some Activity has been started, then hands it to next with the expected
		// type.
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	private static AbilityPage page(MainActivity main) {
		// The cast assumes that index 2 of the content fragment's pagers is the ability page.
		return (AbilityPage) main.getContentFragment().mPagers.get(2);
	}

	private static AbilityPage openAbility(MainActivity main) {
		main.findViewById(R.id.rb_ability).performClick();
		AbilityPage page = page(main);
		// The wait happens only when MainActivity.token is set; logged out, the tab is only
		// settled.
		if (MainActivity.token != null) {
			waitFor("ability data", () -> page.getAbilityData() != null);
		}
		settle();
		return page;
	}

	private static ListView lessons(AbilityPage page) {
		return ((PullToRefreshListView) page.mRootView.findViewById(R.id.lv_ability)).getRefreshableView();
	}

	/** Row i of the lesson list under the header, as the list draws it. */
	private static View row(AbilityPage page, int i) {
		ListView list = lessons(page);
		// Header views come before the lessons in adapter positions, so lesson i is at headerCount
		// + i. A fresh row is built with a null convertView, so it does not depend on what the
		// list has laid out.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static List<String> dialogTexts() {
		// Only the newest alert dialog is read, so each check must come right after the click that
		// opened it.
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Only the mobile network entry is replaced, and the shadow ConnectivityManager then
		// reports it as connected or disconnected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, state));
	}

	@Test
	public void abilityTabLogsInAndShowsMyPoints() throws Exception {
		String[] u = newUser();
		watch(u, "1002");
		// The exam is passed on the server before the app starts, so the points already exist
		// although the app is not yet logged in.
		assertEquals("1", exam(u, "1002", 1, 2).getString("flag"));
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		settle();
		// Drains started Intents as start() does, but keeps the controller so that the Activity
		// can later be paused and resumed.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		AbilityPage page = openAbility(main);
		assertTrue(texts(page.mRootView).containsAll(Arrays.asList("暂未登录", "立即登录")));
		assertEquals(View.GONE, main.findViewById(R.id.iv_share).getVisibility());

		page.mRootView.findViewById(R.id.tv_submit).performClick();
		// The request Intent is kept, because the login result is delivered against it later.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals("1", login.getIntent().getStringExtra("ability_value"));
		// MainActivity is paused while login runs, so that resuming it after the result can
		// trigger the refresh awaited below.
		screen.pause();
		((EditText) login.findViewById(R.id.et_phone)).setText(u[0]);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.tv_submit).performClick();
		waitFor("login", () -> login.isFinishing());
		// The login must finish with result code 2, which is passed to MainActivity together with
		// the Intent peeked earlier.
		assertEquals(2, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
		screen.resume();
		waitFor("refreshed", () -> page.getAbilityData() != null);
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_share).getVisibility());

		// 20 points from the exam: level 1, a fifth of the way to level 2, on the ring and on the 专业 row.
		List<String> shown = texts(page.mRootView);
		assertFalse(shown.contains("暂未登录"));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lev.1", "专业能力", "Lev.2")));
		ListView abilities = (ListView) page.mRootView.findViewById(R.id.lv_abilityvalue);
		assertEquals(20, ((ProgressBar) abilities.getChildAt(0).findViewById(R.id.pb_progess)).getProgress());
		// performItemClick goes through the list's item click listener, which opens the points
		// dialog checked next.
		abilities.performItemClick(abilities.getChildAt(0), 0, 0);
		assertTrue(dialogTexts().containsAll(Arrays.asList("当前专业能力积分:", "20分", "80分")));
		ViewGroup arc = (ViewGroup) page.mRootView.findViewById(R.id.arc);
		assertTrue(arc.getChildAt(0) instanceof HomeArc);
		arc.performClick();
		assertTrue(dialogTexts().containsAll(Arrays.asList("20分", "80分")));

		// The adapter count minus the headers leaves only lessons: here, the one lesson watched.
		assertEquals(1, lessons(page).getAdapter().getCount() - lessons(page).getHeaderViewsCount());
		assertEquals("运输方式的选择", ((TextView) row(page, 0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("专业", ((TextView) row(page, 0).findViewById(R.id.tv_position)).getText().toString());
	}

	@Test
	public void explanationsShowOnceAndNoPointsYet() throws Exception {
		String[] u = newUser();
		loggedIn(u);
		MainActivity main = start();
		AbilityPage page = openAbility(main);
		View explain = main.findViewById(R.id.iv_explain);
		// A fresh install has not stored explain_ability yet, so the overlay is visible; tapping
		// it hides the overlay and stores the flag.
		assertEquals(View.VISIBLE, explain.getVisibility());
		explain.performClick();
		assertEquals(View.GONE, explain.getVisibility());
		assertTrue(PrefUtils.getBoolean(app(), "explain_ability", false));

		// Nothing watched or passed yet: the prompt, an empty list, and the ring says there are no points.
		assertTrue(texts(page.mRootView).contains("还没看课程?快去学习获取能力值吧！"));
		assertEquals(0, lessons(page).getAdapter().getCount() - lessons(page).getHeaderViewsCount());
		page.mRootView.findViewById(R.id.arc).performClick();
		assertTrue(dialogTexts().contains("还没有能力值积分哦,快去继续努力吧!"));

		// The second ability page explains itself the first time only.
		ViewPager pages = (ViewPager) page.mRootView.findViewById(R.id.vp_menu_detail);
		pages.setCurrentItem(1);
		assertEquals(View.VISIBLE, explain.getVisibility());
		explain.performClick();
		assertTrue(PrefUtils.getBoolean(app(), "explain_ability_other", false));
		// Leaving page 1 and coming back shows that the stored flag keeps the overlay hidden.
		pages.setCurrentItem(0);
		pages.setCurrentItem(1);
		assertEquals(View.GONE, explain.getVisibility());

		// Back on the tab later: no overlay again. On the way, the study tab's own overlay is tapped away and its
		// search button opens the search.
		main.findViewById(R.id.rb_study).performClick();
		main.findViewById(R.id.iv_explain).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search).getVisibility());
		main.findViewById(R.id.iv_search).performClick();
		next(main, SearchActivity.class);
		openAbility(main);
		assertEquals(View.GONE, explain.getVisibility());
		// The search button belongs to the study tab and is hidden again on the ability tab.
		assertEquals(View.GONE, main.findViewById(R.id.iv_search).getVisibility());
	}

	@Test
	public void watchedLessonOpensPlayWithItsPraise() throws Exception {
		String[] u = newUser();
		watch(u, "1002");
		watch(u, "1001");
		api("api/auth/index/type/lessonpraise/id/1056/uid/" + u[1] + "/token/" + u[2]);
		loggedIn(u);
		MainActivity main = start();
		AbilityPage page = openAbility(main);

		// Newest first: 1001 (praised, by its media id, as the player does), then 1002. Asked for over HTTPS.
		StudyTest.overTls(StudyTest.requests(() -> {
			// The click runs inside requests, so overTls can inspect the getvideourl call made
			// with this user's token.
			row(page, 0).findViewById(R.id.rl_item).performClick();
			// The player opens only after the video address reply arrives, so the wait is for a
			// started Activity.
			waitFor("play", () -> shadowOf(main).peekNextStartedActivity() != null);
		}), "getvideourl", u[2]);
		PlayActivity play = opened(main, PlayActivity.class);
		assertEquals("什么是现代物流", ((CurriculumData.Lessons) play.getIntent().getSerializableExtra("lessons")).title);
		assertTrue(play.findViewById(R.id.iv_praise).isSelected());

		row(page, 1).findViewById(R.id.rl_item).performClick();
		PlayActivity other = opened(main, PlayActivity.class);
		assertEquals("运输方式的选择", ((CurriculumData.Lessons) other.getIntent().getSerializableExtra("lessons")).title);
		assertFalse(other.findViewById(R.id.iv_praise).isSelected());
		// Praise from the player is sent to the server, so reopening the same row below finds it
		// selected.
		other.findViewById(R.id.iv_praise).performClick();
		waitFor("praised", () -> other.findViewById(R.id.iv_praise).isSelected());

		row(page, 1).findViewById(R.id.rl_item).performClick();
		assertTrue(opened(main, PlayActivity.class).findViewById(R.id.iv_praise).isSelected());

		// Its homework goes to the quiz of that lesson.
		row(page, 1).findViewById(R.id.tv_quest).performClick();
		// The quiz starts straight from the row with no reply to wait for, so the started Intent
		// can be read at once.
		Intent quiz = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionsActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals("1002", quiz.getStringExtra("lessonId"));
	}

	@Test
	public void offlineShowsTheLastDataAndAnEndedLoginOpensNothing() throws Exception {
		String[] u = newUser();
		watch(u, "1008");
		loggedIn(u);
		MainActivity main = start();
		// The server out of reach and nothing kept yet: the network is said to be poor; later the tab loads.
		serverDown(() -> {
			main.findViewById(R.id.rb_ability).performClick();
			settle();
		});
		assertEquals("亲，网络好像有些不给力吆,请稍后再试试", lastToast());
		// Switching tabs while the server is reachable loads the tab normally.
		main.findViewById(R.id.rb_study).performClick();
		AbilityPage page = openAbility(main);
		// The one watched lesson, 1008, is expected to appear under 职场.
		assertEquals("职场", ((TextView) row(page, 0).findViewById(R.id.tv_position)).getText().toString());

		// Offline, the tab shows what the last reply held, and says the network is poor.
		network(false);
		// Only the device's network state is turned off; the server stays up, so the rows shown
		// must come from the data the app already had.
		main.findViewById(R.id.rb_study).performClick();
		main.findViewById(R.id.rb_ability).performClick();
		settle();
		assertEquals("亲，网络好像有些不给力吆,请稍后再试试", lastToast());
		assertEquals("如何处理客户投诉", ((TextView) row(page, 0).findViewById(R.id.tv_title)).getText().toString());
		// The network is restored before the logout, so the next click can reach the server.
		network(true);

		// The login ended elsewhere (logged out on the server): the lesson does not open.
		api("api/public/logout/token/" + u[2]);
		row(page, 0).findViewById(R.id.rl_item).performClick();
		// The failure appears as a toast after the reply arrives, so it is awaited instead of read
		// at once.
		waitFor("toast", () -> "获取视频失败`".equals(lastToast()));
		// A null peek shows that the failed open started no Activity.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void shareMyAbility() throws Exception {
		String[] u = newUser();
		watch(u, "1004");
		// Passing the lesson 1004 exam with answers 0 and 1 gives the innovation points shown on
		// the share screen.
		assertEquals("1", exam(u, "1004", 0, 1).getString("flag"));
		loggedIn(u);
		MainActivity main = start();
		openAbility(main);
		main.findViewById(R.id.iv_share).performClick();
		ShareActivity share = next(main, ShareActivity.class);

		JSONObject info = points(u);
		// userpr is a fraction; the cast truncates, so 0.379 becomes 37.
		int beaten = (int) (Float.parseFloat(info.getString("userpr")) * 100);
		Calendar today = Calendar.getInstance();
		List<String> shown = texts(share.getWindow().getDecorView());
		// Calendar months count from 0, hence the +1 in the date suffix.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("我通过了物留客1个课时,积分超越了" + beaten + "%的小伙伴",
				"Lev.1", "创新能力", "来自物留客" + (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日")));
		ListView rows = (ListView) share.findViewById(R.id.lv_share);
		// Position 2 of the share list is expected to be the innovation row.
		View innovate = rows.getAdapter().getView(2, null, rows);
		assertEquals(20, ((ProgressBar) innovate.findViewById(R.id.pb_progess)).getProgress());
		assertEquals("Lev.2", ((TextView) innovate.findViewById(R.id.pg_lev)).getText().toString());

		// ShareSDK.shared records each share call; counting from the size before the clicks keeps
		// only this test's shares.
		int before = ShareSDK.shared.size();
		share.findViewById(R.id.iv_weixin).performClick();
		share.findViewById(R.id.iv_person).performClick();
		share.findViewById(R.id.iv_qq).performClick();
		// All three shares must send the same image file on external storage, and it must exist
		// and be non-empty.
		String image = new File(Environment.getExternalStorageDirectory(), "wuliuke.jpg").getAbsolutePath();
		assertTrue(new File(image).length() > 0);
		List<ShareSDK.Shared> sent = ShareSDK.shared.subList(before, ShareSDK.shared.size());
		assertEquals(3, sent.size());
		assertEquals("Wechat", sent.get(0).platform);
		assertEquals("WechatMoments", sent.get(1).platform);
		assertEquals("QQ", sent.get(2).platform);
		for (ShareSDK.Shared s : sent) {
			assertEquals(image, s.imagePath);
		}
		// Only the first share's type is checked, and it must be an image share.
		assertEquals(Platform.SHARE_IMAGE, sent.get(0).shareType);
	}

	@Test
	public void informationPageFromTheForumTab() throws Exception {
		MainActivity main = start();
		// The forum tab's page opens the information page in its onClick; no view of the tab is wired to it, so the
		// click is handed to the page directly, as a listener on its list would. It passes no address.
		((View.OnClickListener) main.getContentFragment().mPagers.get(0)).onClick(main.findViewById(R.id.rb_dynamic));
		WebInformationActivity web = next(main, WebInformationActivity.class);
		assertTrue(texts(web.getWindow().getDecorView()).contains("动态详情"));
		// No address is passed, so the WebView is never asked to load a page.
		assertNull(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		int before = ShareSDK.shared.size();
		int[] targets = { R.id.tv_wechat, R.id.tv_wechatmoments, R.id.tv_qq };
		for (int target : targets) {
			web.findViewById(R.id.iv_share).performClick();
			// The share sheet is the latest popup window the application has shown.
			PopupWindow sheet = shadowOf((android.app.Application) app()).getLatestPopupWindow();
			assertTrue(sheet.isShowing());
			// The sheet must sit at the bottom of the screen, which is read from the window params
			// of its root view.
			assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) sheet.getContentView().getRootView().getLayoutParams()).gravity);
			sheet.getContentView().findViewById(target).performClick();
			settle();
			// Choosing a target closes the sheet, so each round of the loop opens it again.
			assertFalse(sheet.isShowing());
		}
		List<ShareSDK.Shared> sent = ShareSDK.shared.subList(before, ShareSDK.shared.size());
		assertEquals(3, sent.size());
		assertEquals("Wechat", sent.get(0).platform);
		assertEquals("WechatMoments", sent.get(1).platform);
		assertEquals("QQ", sent.get(2).platform);
		assertEquals("物留客", sent.get(0).title);
		// These are webpage shares, unlike the image shares in shareMyAbility.
		assertEquals(Platform.SHARE_WEBPAGE, sent.get(0).shareType);

		// Praise needs a login: logged out, it opens the login screen, which only logs in and comes back.
		web.findViewById(R.id.iv_praise).performClick();
		// The login screen opens without waiting for any reply, and the onlyLogin flag is read
		// from its Intent.
		assertTrue(next(web, LoginActivity.class).getIntent().getBooleanExtra("onlyLogin", false));
	}
}
