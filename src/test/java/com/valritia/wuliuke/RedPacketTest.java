/*
 * Tests the red-packet event: the button on MainActivity and the cover screen it opens, the event
 * and ranking web pages, and sharing. Robolectric runs these against the replacement server, whose
 * event each test sets with Server.event before starting MainActivity. The cover's countdown is
 * driven by advancing the main looper one second at a time. Login goes through LoginActivity, and
 * its result code is handed back to the screen that asked. After each test the event is set back
 * to the default that the other classes expect.
 */
package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.ui.TitleBarView;

import server.Server;

public class RedPacketTest extends AppTestBase {

	@After
	public void seededEvent() throws Exception {
		// Restores the running event with four advertisers, because tests here move the start and
		// end and change the advertiser count.
		Server.event(true, -10, 2870, 4);
	}

	/** One tick of the cover's one-second countdown. */
	private static void tick() {
		// Advances the paused main looper by one second, which runs one step of the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View view(Activity a, int id) {
		// Fragment views appear only after the fragment is added, so lookups wait for them.
		waitFor("view " + id, () -> a.findViewById(id) != null);
		return a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Waits for the start before taking it, since many starts follow a server reply.
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	private static void clickIn(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static void clickIn(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	private static int createdFrom(View v) {
		// Resource id of the drawable the view's background was inflated from, so tests can tell
		// which picture is shown.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The share sheet's layout and animation put it at the bottom of the screen. */
	private static int verticalGravity(PopupWindow popup) {
		View root = popup.getContentView().getRootView();
		// Keeps only the vertical gravity bits, so horizontal flags do not affect the comparison
		// with BOTTOM.
		return ((WindowManager.LayoutParams) root.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
	}

	private static int shownSeconds(Activity a) {
		// Minutes from two digit views and seconds from two more: 0,5 and 3,0 give 5 × 60 + 30 =
		// 330.
		return Integer.parseInt(text(a, R.id.redpackage_time00) + text(a, R.id.redpackage_time01)) * 60
				+ Integer.parseInt(text(a, R.id.redpackage_time000) + text(a, R.id.redpackage_time001));
	}

	/** The page the WebView shows, as the server serves it. */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The "\\A" delimiter makes the whole stream one token, so next() returns the full
			// page.
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static void login(Activity from) {
		LoginActivity login = started(from, LoginActivity.class);
		// The event screens ask for login with this value, and expect it back as the result code.
		assertEquals("5", login.getIntent().getStringExtra("ability_value"));
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.tv_submit).performClick();
		waitFor("login", () -> login.isFinishing());
		assertEquals(5, shadowOf(login).getResultCode());
		// Delivers the login result to the screen that asked, with no data intent.
		shadowOf(from).receiveResult(login.getIntent(), 5, null);
	}

	@Test
	public void switchOnShowsButtonAndCover_offShowsNeither() throws Exception {
		MainActivity main = startMain();
		ImageView button = (ImageView) main.findViewById(R.id.iv_redPacket);
		// With the event on, the button shows straight away, before any server image arrives.
		assertEquals(View.VISIBLE, button.getVisibility());
		// MainActivity opens the cover on its own while the event is on.
		next(main, MainRedPackageActivity.class);
		// The server's pictures are 64 px; the layout's own icon is 48.
		waitFor("button icon from the server", () -> ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth() == 64);

		// With the event off, a new MainActivity shows neither the button nor the cover.
		Server.event(false, -10, 2870, 4);
		MainActivity off = startMain();
		// The button is checked on this tab.
		off.findViewById(R.id.rb_all).performClick();
		settle();
		assertEquals(View.GONE, off.findViewById(R.id.iv_redPacket).getVisibility());
		// The cover was not started.
		assertNull(shadowOf(off).getNextStartedActivity());
	}

	@Test
	public void coverShowsImagesAdvertisersAndTheRunningEvent() {
		// The default event: running, with four advertisers.
		MainRedPackageActivity cover = next(startMain(), MainRedPackageActivity.class);
		ListView list = (ListView) view(cover, R.id.listEnterpriseInfo);
		View background = cover.findViewById(R.id.fourAllDataBackroundLayout);
		waitFor("background from the server", () -> background.getBackground() instanceof BitmapDrawable);
		// One countdown step brings the texts and backgrounds in line with the event's state.
		tick();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		// One row per advertiser, in the server's order.
		assertEquals(Arrays.asList("顺达快运", "安捷仓储", "通远货代", "鲜达冷链"), rows);
		assertEquals(" 抢红包", text(cover, R.id.fourGoRedPackagePageText));
		// While the event runs, the countdown is hidden.
		assertEquals(View.GONE, cover.findViewById(R.id.fourredpackage_timelayout).getVisibility());
		assertEquals(R.drawable.redpackage_isgrabing, createdFrom(cover.findViewById(R.id.fourStartRedpackage_layout)));
		cover.findViewById(R.id.mainRedPackageShare).performClick();
		// Tapping share opens a popup sheet at the bottom of the screen.
		assertEquals(Gravity.BOTTOM, verticalGravity(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
	}

	@Test
	public void coverCountsDownBeforeTheStartAndShowsTheEndAfterIt() throws Exception {
		// 2 days 3 h 30 min ahead: whole days fold into the hours, 51.
		Server.event(true, (2 * 24 + 3) * 60 + 30, 4000, 4);
		MainRedPackageActivity before = next(startMain(), MainRedPackageActivity.class);
		view(before, R.id.listEnterpriseInfo);
		tick();
		assertEquals("红包秘籍", text(before, R.id.fourGoRedPackagePageText));
		assertEquals(View.VISIBLE, before.findViewById(R.id.fourredpackage_timelayout).getVisibility());
		assertEquals("5", text(before, R.id.redpackage_time0));
		assertEquals("1", text(before, R.id.redpackage_time1));
		// A view made again counts down one second a tick, as before.
		FragmentManager fragments = before.getSupportFragmentManager();
		Fragment shown = fragments.findFragmentById(R.id.redPackageLayout);
		// Detaching and attaching rebuilds the fragment's view. The countdown must keep going in
		// the new view.
		fragments.beginTransaction().detach(shown).attach(shown).commit();
		fragments.executePendingTransactions();
		int seconds = shownSeconds(before);
		tick();
		// One tick takes exactly one second off the time shown.
		assertEquals(seconds - 1, shownSeconds(before));

		// One advertiser has its own layout and its own end picture.
		Server.event(true, -120, -60, 1);
		MainRedPackageActivity after = next(startMain(), MainRedPackageActivity.class);
		assertEquals("顺达快运", text(after, R.id.redpackageEnterpriseName));
		tick();
		// An ended event shows a view-results text and hides its countdown.
		assertEquals("查看红包", text(after, R.id.goRedPackagePageText));
		assertEquals(View.GONE, after.findViewById(R.id.oneRedPackageTimeLauout).getVisibility());
		assertEquals(R.drawable.oneredpackage_end, createdFrom(after.findViewById(R.id.oneStartRedpackage_layout)));

		// No advertiser: no layout fits, and the cover says so.
		Server.event(true, -120, -60, 0);
		next(startMain(), MainRedPackageActivity.class);
		waitFor("toast", () -> "出错啦，请检查网络！".equals(lastToast()));
	}

	@Test
	public void aCoverTheSystemRestoresShowsItsEventAgain() {
		// Built directly, as the system would rebuild it, and loaded until its list shows.
		ActivityController<MainRedPackageActivity> first = Robolectric.buildActivity(MainRedPackageActivity.class).setup();
		view(first.get(), R.id.listEnterpriseInfo);
		Bundle state = new Bundle();
		first.saveInstanceState(state).pause().stop().destroy();
		// A round trip through a Parcel, as the system does, so anything in the state that cannot
		// be parcelled fails here.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		MainRedPackageActivity again = Robolectric.buildActivity(MainRedPackageActivity.class)
				.setup(Bundle.CREATOR.createFromParcel(parcel)).get();
		ListView list = (ListView) again.findViewById(R.id.listEnterpriseInfo);
		// Right after setup, with no wait, the restored cover lists the four advertisers.
		assertEquals(4, list.getAdapter().getCount());
	}

	/** A cover up to resumed, with its event not yet arrived: nothing here idles the looper. */
	private static ActivityController<MainRedPackageActivity> coverAsking() {
		// Stops at resume without settle(), so the event request is still unanswered when the
		// caller acts.
		return Robolectric.buildActivity(MainRedPackageActivity.class).create().start().postCreate(null).resume();
	}

	@Test
	public void leavingBeforeAReplyArrivesCrashesNothing() {
		// Closed, or sent to the background, before the event arrives.
		ActivityController<MainRedPackageActivity> closed = coverAsking();
		// The close button, then the whole lifecycle down to destroy, before the reply can land.
		closed.get().findViewById(R.id.mainRedPackageCancal).performClick();
		closed.pause().stop().destroy();
		ActivityController<MainRedPackageActivity> away = coverAsking();
		// The state is saved and the cover stopped while the request is still out.
		away.pause().saveInstanceState(new Bundle()).stop();
		// The reply is delivered while the cover is stopped.
		settle();
		// Brought back to the front, the cover shows its list from the reply it got while stopped.
		away.start().resume().visible();
		assertNotNull(view(away.get(), R.id.listEnterpriseInfo));

		// Closed after asking for the user's event page.
		MainRedPackageActivity cover = away.get();
		cover.findViewById(R.id.fourGoRedPackagePageLayout).performClick();
		clickIn(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_ok_btn);
		login(cover);
		// Asks for the event page, then destroys the cover before the answer can start it.
		cover.findViewById(R.id.fourGoRedPackagePageLayout).performClick();
		away.pause().stop().destroy();
		settle();
		// The late answer starts nothing.
		assertNull(shadowOf(cover).getNextStartedActivity());
	}

	@Test
	public void joinLeadsToLoginThenOpensTheUsersEventPage() throws Exception {
		MainRedPackageActivity cover = next(startMain(), MainRedPackageActivity.class);
		View join = view(cover, R.id.fourGoRedPackagePageLayout);
		join.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is a custom dialog; its OK button leads to LoginActivity.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("亲，你还没有登录哦"));
		clickIn(dialog, R.id.tv_ok_btn);
		login(cover);

		join.performClick();
		WebViewRedPackageActivity event = started(cover, WebViewRedPackageActivity.class);
		String url = shadowOf((WebView) event.findViewById(R.id.redPackageWebView)).getLastLoadedUrl();
		// The page address carries the logged-in user's id.
		assertEquals("https://edu-server.example/edu/activity/redpacket.html?uid=1", url);
		assertTrue(page(url).contains("恭喜您抢到"));
	}

	/** Logs in through the 江湖 tab's red-packet button and opens the user's event page from it. */
	private static WebViewRedPackageActivity eventPageFromTheButton(MainActivity main) {
		// Takes the cover that MainActivity opens by itself, so started() below waits for the
		// login and the event page instead.
		next(main, MainRedPackageActivity.class);
		main.findViewById(R.id.iv_redPacket).performClick();
		// Logged out, the button prompts for login first.
		clickIn(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_ok_btn);
		login(main);
		main.findViewById(R.id.iv_redPacket).performClick();
		return started(main, WebViewRedPackageActivity.class);
	}

	private static View titleImage(Activity a) {
		// The title bar's right-hand image opens the ranking on the event page, and the share
		// sheet on the ranking.
		return ((TitleBarView) a.findViewById(R.id.tbv)).getShowTileImage();
	}

	@Test
	public void rankingOpensFromTheEventPageAndIsShared() throws Exception {
		WebViewRedPackageActivity event = eventPageFromTheButton(startMain());
		titleImage(event).performClick();
		PersonalRedPackageActivity ranking = started(event, PersonalRedPackageActivity.class);
		// The event page closes as the ranking opens.
		assertTrue(event.isFinishing());
		String url = shadowOf((WebView) ranking.findViewById(R.id.redPackagePersonalWebView)).getLastLoadedUrl();
		assertEquals("https://edu-server.example/edu/activity/billboard.html?uid=1", url);
		// The ranking marks the current user's own line.
		assertTrue(page(url).contains("（我）"));

		titleImage(ranking).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(Gravity.BOTTOM, verticalGravity(popup));
		clickIn(popup, R.id.tv_wechat);
		// The share call made last.
		ShareSDK.Shared shared = ShareSDK.shared.get(ShareSDK.shared.size() - 1);
		assertEquals("Wechat", shared.platform);
		assertEquals(url, shared.url);
		assertEquals("物流人“服不服”抢红包排行榜！", shared.title);
		// Choosing a platform dismisses the sheet.
		assertFalse(popup.isShowing());
	}

	private static void retryToastAfter(Runnable click) {
		// Counts toasts shown so far, so an earlier identical toast does not end the wait.
		int shown = ShadowToast.shownToastCount();
		click.run();
		waitFor("toast", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("请求错误，请重试！", lastToast());
	}

	@Test
	public void aLoginTheServerEndedGetsARetryMessageAtEachStep() throws Exception {
		MainActivity main = startMain();
		WebViewRedPackageActivity event = eventPageFromTheButton(main);
		// Ends the session on the server while the app still holds the token.
		page("https://edu-server.example/edu/index.php?r=api/public/logout/token/" + MainActivity.token);

		retryToastAfter(() -> titleImage(event).performClick());
		// The button on MainActivity also fetches the user's page and gets the same retry toast.
		retryToastAfter(() -> main.findViewById(R.id.iv_redPacket).performClick());
		MainRedPackageActivity cover = next(startMain(), MainRedPackageActivity.class);
		retryToastAfter(() -> view(cover, R.id.fourGoRedPackagePageLayout).performClick());
		// None of the three attempts started a screen from MainActivity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
