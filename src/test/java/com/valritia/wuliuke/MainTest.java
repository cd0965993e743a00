/*
 * Robolectric tests that drive MainActivity's four tabs, its back-key handling and every layout,
 * against a live API server. The helpers at the bottom prepare server state before the activity
 * starts: ask registers a fresh user and posts a question, and storedLogin logs in and writes the
 * token and user id into preferences. Tests then click views, wait for the expected text to show,
 * and check which title-bar buttons are visible with bar and page.
 */
package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.utils.PrefUtils;

public class MainTest extends AppTestBase {

	@Test
	public void tabsShowTheirPagesAndButtons() throws Exception {
		// The question is posted before MainActivity starts, so the first 江湖 load can already list
		// it.
		final String title = ask("15800600001", "叉车证怎么考");
		// Login is stored before startMain, so every tab opens in its logged-in state.
		storedLogin("13800000001", "abc123");
		final MainActivity main = startMain();
		waitFor("江湖", () -> page(main, 0).contains(title));
		assertEquals(Arrays.asList("iv_add", "rg_title"), bar(main));
		// The 我的 sub-tab stays on pager page 0 but shows the 发布, 回复&关注 and 收到 labels instead of
		// the list.
		main.findViewById(R.id.rb_my).performClick();
		assertTrue(page(main, 0).containsAll(Arrays.asList("发布", "回复&关注", "收到")));
		main.findViewById(R.id.rb_all).performClick();
		waitFor("全部", () -> page(main, 0).contains(title));

		main.findViewById(R.id.rb_study).performClick();
		waitFor("学习", () -> page(main, 1).contains("物流管理入门"));
		assertEquals(Arrays.asList("iv_search", "tv_title"), bar(main));
		assertEquals("学习", ((TextView) main.findViewById(R.id.tv_title)).getText());

		main.findViewById(R.id.rb_ability).performClick();
		waitFor("能力", () -> page(main, 2).contains("综合能力"));
		assertEquals(Arrays.asList("iv_share", "tv_title"), bar(main));

		main.findViewById(R.id.rb_personal).performClick();
		waitFor("个人", () -> page(main, 3).contains("老王"));
		assertEquals(Arrays.asList("tv_title"), bar(main));
		assertEquals("个人中心", ((TextView) main.findViewById(R.id.tv_title)).getText());
	}

	@Test
	public void loggedOutTabsAskForLogin() {
		final MainActivity main = startMain();
		main.findViewById(R.id.rb_ability).performClick();
		waitFor("能力", () -> page(main, 2).containsAll(Arrays.asList("暂未登录", "立即登录")));
		assertEquals(Arrays.asList("tv_title"), bar(main));
		main.findViewById(R.id.rb_personal).performClick();
		settle();
		assertTrue(page(main, 3).contains("登录 / 注册"));
	}

	@Test
	public void backTwiceCloses() {
		MainActivity main = startMain();
		back(main);
		assertEquals("在按一次退出应用", lastToast());
		assertFalse(main.isFinishing());
		// The first back only shows the toast; the second finishes the activity.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backClosesTheOpenPopupFirst() {
		MainActivity main = startMain();
		main.findViewById(R.id.iv_add).performClick();
		assertTrue(main.getContentFragment().window.isShowing());
		// While the popup is open, back only dismisses it and clears the window field, with no
		// toast; the next back behaves as in backTwiceCloses.
		back(main);
		assertNull(main.getContentFragment().window);
		assertNull(lastToast());
		back(main);
		assertEquals("在按一次退出应用", lastToast());
		assertFalse(main.isFinishing());
	}

	/** Logging in from the 江湖 red-packet button returns resultCode 5, which refreshes the 江湖 list. */
	@Test
	public void loginFromTheRedPacketRefreshesJiangHu() throws Exception {
		final MainActivity main = startMain();
		// Clearing queued intents makes peekNextStartedActivity return the login intent started by
		// the dialog's OK button.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.iv_redPacket).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok_btn).performClick();
		Intent toLogin = shadowOf(main).peekNextStartedActivity();
		final LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.tv_submit).performClick();
		waitFor("login", login::isFinishing);
		// The question is posted after login but before the result is delivered, so it can only
		// appear through the refresh that the result triggers.
		final String title = ask("15800600002", "托盘怎么码放");
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		waitFor("江湖 refreshed", () -> page(main, 0).contains(title));
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		MainActivity main = startMain();
		// Each R.layout field is a static int resource id, which is why getInt takes null.
		for (Field f : R.layout.class.getFields()) {
			LayoutInflater.from(main).inflate(f.getInt(null), null);
		}
	}

	private static void back(MainActivity main) {
		// Only an ACTION_DOWN is dispatched, and that alone is enough to trigger MainActivity's
		// back handling.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The texts of page i, which must be the one shown. */
	private static List<String> page(MainActivity main, int i) {
		// Asserting the current pager item makes the test fail fast when the click left a
		// different page shown.
		assertEquals(i, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
		return texts(main.getContentFragment().mPagers.get(i).mRootView);
	}

	/** The title-bar buttons shown. */
	private static List<String> bar(MainActivity main) {
		List<String> out = new ArrayList<String>();
		// The result follows this fixed id order, not on-screen order. For example, on the 学习 tab
		// only iv_search and tv_title are visible, giving [iv_search, tv_title]. All five ids must
		// exist in the activity, or findViewById returns null.
		for (int id : new int[] {R.id.iv_add, R.id.rg_title, R.id.iv_search, R.id.iv_share, R.id.tv_title}) {
			if (main.findViewById(id).getVisibility() == View.VISIBLE) {
				out.add(main.getResources().getResourceEntryName(id));
			}
		}
		return out;
	}

	/** Logs in over the network and keeps the login where the app keeps it, as after an earlier login. */
	private static void storedLogin(String phone, String pwd) throws Exception {
		// The exp value is sent as given, as a form string.
		JSONObject info = call("type", "login", "mobile", phone, "pwd", pwd, "exp", "518400000").getJSONObject("info");
		PrefUtils.putString(app(), "token", info.getJSONObject("token").getString("access_token"));
		PrefUtils.putString(app(), "userId", info.getJSONObject("userinfo").getString("id"));
	}

	/** A new user (the phone) registers and asks a question in 江湖; returns its title. */
	private static String ask(String phone, String title) throws Exception {
		call("type", "getregistercode", "mobile", phone);
		// The verification code requested just above is read back through sms(phone) to complete
		// registration.
		JSONObject info = call("type", "reg", "mobile", phone, "pwd", "abc123", "vcode", sms(phone)).getJSONObject("info");
		// A flag of "1" in the response marks a successful post; any other value fails the test
		// here.
		assertEquals("1", call("type", "addforumcontent", "ftype", "q", "subtype", "v0001", "title", title, "content", "",
				"uid", info.getJSONObject("userinfo").getString("id"),
				"token", info.getJSONObject("token").getString("access_token")).getString("flag"));
		return title;
	}

	/**
	 * form alternates names and values, so it must have even length. For example,
	 * ("type","login","mobile","138") encodes to type=login&mobile=138, with only the values
	 * URL-encoded.
	 */
	private static JSONObject call(String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://edu-server.example/edu/index.php?r=api/public/index").openConnection();
		// Enabling output makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The whole response must be one JSON object; otherwise the constructor throws
		// JSONException.
		return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
	}
}
