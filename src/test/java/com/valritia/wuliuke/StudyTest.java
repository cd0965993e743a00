package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.valritia.wuliuke.activity.CurriculumActivity;
import com.valritia.wuliuke.activity.DownloadActivity;
import com.valritia.wuliuke.activity.PlayActivity;
import com.valritia.wuliuke.activity.QuestionsActivity;
import com.valritia.wuliuke.activity.SearchActivity;
import com.valritia.wuliuke.domain.CurriculumData;
import com.valritia.wuliuke.load.Dao;
import com.valritia.wuliuke.load.DownloadService;
import com.valritia.wuliuke.page.StudyPage;
import com.valritia.wuliuke.page.TabDetailPage;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.PrefUtils;

/** 学习: categories and courses, a course, a lesson's video, its download and exam, and the search. */
public class StudyTest extends AppTestBase {

	// ---- helpers ----

	/** What the server now holds, asked the way the app asks it. */
	private static JSONObject api(String path) throws Exception {
		// The path is appended as it stands after the type segment, so callers put slashes between
		// segments themselves, as "reg/mobile/" + phone does.
		InputStream in = new URL("http://edu-server.example/edu/index.php?r=api/public/index/type/" + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decoding waits until every byte is in, so a multi-byte character split across two reads
		// is not broken.
		return new JSONObject(out.toString("UTF-8"));
	}

	/** Registers a new user on the server and stores the login as LoginActivity leaves it: {uid, token}. */
	private static String[] login(String phone) throws Exception {
		// The registration code is requested for this number before reg is sent. Each test uses
		// its own phone number, so each one registers a fresh user on the same server.
		api("getregistercode/mobile/" + phone);
		JSONObject info = api("reg/mobile/" + phone + "/pwd/abc123/vcode/" + sms(phone)).getJSONObject("info");
		// Callers depend on this order: index 0 is the user id and index 1 is the access token.
		String[] user = { info.getJSONObject("userinfo").getString("id"), info.getJSONObject("token").getString("access_token") };
		// The keys must be the ones the app reads at start, so login is called before startMain in
		// every test that needs a user.
		PrefUtils.putString(app(), "userId", user[0]);
		PrefUtils.putString(app(), "token", user[1]);
		return user;
	}

	/**
	 * Sets the two interfaces independently, then picks the active one.
	 */
	private static void network(boolean up, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo wlan = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wlan);
		// Wi-Fi wins when it is up, even if mobile is down; with neither up there is no active
		// network, which the app sees as offline.
		shadowOf(cm).setActiveNetworkInfo(wifi ? wlan : up ? mobile : null);
	}

	/** The addresses that the app's requests went to while the steps ran. */
	static List<String> requests(Runnable steps) {
		// Synchronized because select runs on whatever thread opens the connection, which may not
		// be the test thread.
		List<String> asked = java.util.Collections.synchronizedList(new ArrayList<String>());
		// Kept so that select can pass each lookup on and the finally block can put it back.
		// Otherwise later tests would still be recording.
		ProxySelector real = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				// Passes the lookup on, so the request still goes out by the normal route and the
				// steps see real answers.
				return real.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(real);
		}
		// Only requests whose proxy lookup happened before the restore are in the list.
		return asked;
	}

	/** The call went over HTTPS, and no request carried the token in the clear. */
	static void overTls(List<String> asked, String call, String token) {
		// An "https:" address never matches the "http:" check below, because its fifth character
		// is 's'. The whole list is the failure message, so a miss shows every address asked.
		assertTrue(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("https:") && a.contains(call)));
		assertFalse(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("http:") && a.contains(token)));
	}

	private static StudyPage study(MainActivity main) {
		((RadioButton) main.findViewById(R.id.rb_study)).performClick();
		settle();
		// Index 1 of the content fragment's pagers is the study page; it is read only after its
		// tab was clicked and the looper settled.
		return (StudyPage) main.getContentFragment().mPagers.get(1);
	}

	private static PullToRefreshListView courseList(StudyPage page, int tab) {
		return (PullToRefreshListView) ((TabDetailPage) page.mPagers.get(tab)).mRootView.findViewById(R.id.prlv_center);
	}

	/** The text of the given view in each row of the list, headers left out. */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The adapter's count includes headers and footers, so both are cut off. For example, 2
		// headers, 1 footer and a count of 13 gives positions 2 to 11, which is 10 rows. A list
		// with no adapter yields an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Passing no convertView builds a fresh row, so rows scrolled off screen are read too.
			out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** The user scrolls to the end of the list and lets go. */
	private static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		settle();
		// The idle scroll state is sent only once the last row is really on screen, as it is when
		// the user lets go at the bottom.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	private static void clickRow(ListView list, int position) {
		settle();
		// getChildAt counts only visible children. Position 12 with position 10 first on screen is
		// child 2, and a row off screen gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		T next = next(from, type);
		settle();
		return next;
	}

	/** The study tab's first category, its first top course opened. */
	private static CurriculumActivity openTopCourse(MainActivity main) {
		StudyPage page = study(main);
		GridView top = (GridView) ((TabDetailPage) page.mPagers.get(0)).mRootView.findViewById(R.id.mgv_head);
		top.performItemClick(top.getChildAt(0), 0, 0);
		return started(main, CurriculumActivity.class);
	}

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** Every video lasts 7 minutes and is ready at once; the players made are kept. */
	private void videos() {
		// The duration is 420000 ms, which is 7 × 60000, shown as "07:00". The preparation delay
		// of 0 makes each player prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(420000, 0));
		// Players are added in creation order, so index 0 is the first video opened in the test.
		// JUnit makes a new test object per test, so the list starts empty each time.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static DataSource source(String uri) {
		return DataSource.toDataSource(app(), Uri.parse(uri));
	}

	private static ExpandableListView lessons(CurriculumActivity course) {
		return (ExpandableListView) course.findViewById(R.id.elv_curriculum);
	}

	/** Taps lesson n of the course: the lesson rows follow the course's two header views. */
	private static PlayActivity play(CurriculumActivity course, int n) {
		// Lesson 0 is list position 2 and lesson 1 is position 3.
		clickRow(lessons(course), 2 + n);
		return started(course, PlayActivity.class);
	}

	private static void dialogButton(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Makes sure the click goes to a dialog still on screen, not one already dismissed.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		settle();
	}

	private static String dialogText() {
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
	}

	private static int background(View v) {
		// Compares by the drawable resource the background was made from, so the result can be
		// checked against R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// ---- 1. categories and their courses ----

	@Test
	public void browseCategories() {
		MainActivity main = startMain();
		StudyPage page = study(main);
		List<String> shown = texts(page.mRootView);
		assertEquals("物流管理", shown.get(0));
		assertEquals("仓储操作", shown.get(1));
		assertEquals("职场提升", shown.get(2));
		// the first category: its top course over the list of all its courses
		View first = ((TabDetailPage) page.mPagers.get(0)).mRootView;
		assertEquals("物流管理入门", texts(first.findViewById(R.id.mgv_head)).get(0));
		ListView list = courseList(page, 0).getRefreshableView();
		assertEquals("[物流管理入门, 供应链优化实战]", rows(list, R.id.tv_name).toString());
		assertEquals("主讲人：李敏", rows(list, R.id.tv_teacher).get(1));

		// 职场提升 has 11 courses: ten on the first page, the last one on the second
		((ViewGroup) page.tpi_indicator.getChildAt(0)).getChildAt(2).performClick();
		settle();
		assertEquals(2, page.vp_study.getCurrentItem());
		PullToRefreshListView more = courseList(page, 2);
		// Ten is one page of courses, so the eleventh can only come from a pull-up.
		waitFor("courses of 职场提升", () -> rows(more.getRefreshableView(), R.id.tv_name).size() == 10);
		pullUp(more);
		waitFor("second page", () -> rows(more.getRefreshableView(), R.id.tv_name).size() == 11);
		assertEquals("班组长领导力", rows(more.getRefreshableView(), R.id.tv_name).get(10));
		// With all 11 shown, another pull-up adds nothing and only shows the toast.
		pullUp(more);
		assertEquals("没有数据了...", lastToast());
		assertEquals(11, rows(more.getRefreshableView(), R.id.tv_name).size());
		// swiped away and back: the first page again; a pull-up that fails leaves the next one to ask for its page
		((ViewGroup) page.tpi_indicator.getChildAt(0)).getChildAt(0).performClick();
		settle();
		((ViewGroup) page.tpi_indicator.getChildAt(0)).getChildAt(2).performClick();
		// Taken right after the tab click and before any settle. That is how the wait below tells
		// the server's new first page apart from the cached one.
		ListAdapter cached = more.getRefreshableView().getAdapter(); // the cached first page, until the server's comes
		waitFor("first page again", () -> more.getRefreshableView().getAdapter() != cached
				&& rows(more.getRefreshableView(), R.id.tv_name).size() == 10);
		serverDown(() -> pullUp(more));
		assertEquals("亲，网络好像有些不给力吆,请稍后再试试", lastToast());
		// The earlier pull-up failed, so this one must ask for page 2 again, not page 3.
		pullUp(more);
		waitFor("second page again", () -> rows(more.getRefreshableView(), R.id.tv_name).size() == 11);

		// a listed course opens its page
		((ViewGroup) page.tpi_indicator.getChildAt(0)).getChildAt(0).performClick();
		settle();
		clickRow(list, 2);
		CurriculumActivity course = started(main, CurriculumActivity.class);
		assertEquals("102", course.getIntent().getStringExtra("catalogueId"));
		assertTrue(texts(course.getWindow().getDecorView()).contains("课时：2    收费：30元"));
		// in a paid course a paid lesson does not play: nothing here can buy it; a free one plays
		clickRow(lessons(course), 3);
		assertEquals("该课程为收费课程，购买后才能观看", lastToast());
		assertEquals("1004", ((CurriculumData.Lessons) play(course, 0).getIntent().getSerializableExtra("lessons")).id);
	}

	@Test
	public void studyTabOffline() {
		// nothing cached and no network: the retry view
		network(false, false);
		MainActivity main = startMain();
		StudyPage page = study(main);
		TextView retry = (TextView) page.mRootView.findViewById(R.id.tv_refresh);
		assertEquals("网络不给力，点击刷新", retry.getText().toString());
		retry.performClick();
		settle();
		assertTrue(retry.isShown());
		// online, but the server out of reach: the retry view again
		network(true, false);
		serverDown(() -> {
			retry.performClick();
			settle();
		});
		assertTrue(texts(page.mRootView).contains("网络不给力，点击刷新"));
		// then the retry loads the tabs
		page.mRootView.findViewById(R.id.tv_refresh).performClick();
		waitFor("tabs", () -> texts(page.mRootView).contains("仓储操作"));
		// Once the tabs load, the retry view is gone from the page.
		assertNull(page.mRootView.findViewById(R.id.tv_refresh));

		// offline again, a new start shows the cached tabs, not the retry view
		network(false, false);
		// Built directly and never sent to the study tab: the cached tabs must already be on its
		// page.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		StudyPage cached = (StudyPage) again.getContentFragment().mPagers.get(1);
		assertEquals("[物流管理, 仓储操作, 职场提升]", texts(cached.tpi_indicator).toString());
		assertNull(cached.mRootView.findViewById(R.id.tv_refresh));
	}

	// ---- 2. a course ----

	@Test
	public void openCourse() {
		MainActivity main = startMain();
		CurriculumActivity course = openTopCourse(main);
		assertEquals("101", course.getIntent().getStringExtra("catalogueId"));
		List<String> shown = texts(course.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("物流管理入门"));
		assertTrue(shown.contains("课时：3    免费"));
		assertTrue(shown.contains("讲师：王建国"));
		assertTrue(shown.contains("从运输、仓储到配送，了解现代物流管理的基本概念。"));
		assertTrue(shown.contains("共3课时"));
		ExpandableListView list = lessons(course);
		assertEquals("[1. 什么是现代物流, 2. 运输方式的选择, 3. 物流成本构成]", rows(list, R.id.tv_title).toString());
		assertEquals("[07:00, 06:20, 05:50]", rows(list, R.id.tv_alltime).toString());
		// a long swipe up shows the lessons; a tap on one after it plays it
		drag(list, 400, 100);
		drag(list, 250, 250);
		// getNextStartedActivity takes the started activity out of the queue, so later checks do
		// not see it.
		assertEquals(PlayActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
		// touched before its lessons come (the server out of reach): nothing happens
		serverDown(() -> drag(lessons(Robolectric.buildActivity(CurriculumActivity.class, course.getIntent()).setup().get()), 200, 200));
	}

	/** A finger down on the list at y0, moved to y1 (a tap if the same) and lifted. */
	private static void drag(View list, int y0, int y1) {
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		// When y1 equals y0 no move is sent, so the gesture is a plain tap.
		if (y1 != y0) {
			list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y1, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y1, 0));
		// Runs main-looper tasks posted up to a second ahead, which covers callbacks a touch
		// handler posts with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		settle();
	}

	// ---- 3. a lesson's video ----

	@Test
	public void playLesson() throws Exception {
		String[] user = login("13977700001");
		videos();
		MainActivity main = startMain();
		CurriculumActivity course = openTopCourse(main);
		PlayActivity play = play(course, 0);
		assertEquals("什么是现代物流", ((TextView) play.findViewById(R.id.tv_name)).getText().toString());
		assertFalse(play.findViewById(R.id.iv_praise).isSelected());
		// not on Wi-Fi and the setting is off: asked first
		assertTrue(dialogText().contains("当前为非WiFi状态，是否确定播放"));
		// No player exists until the dialog is confirmed.
		assertTrue(players.isEmpty());
		dialogButton(R.id.tv_ok_btn);
		ShadowMediaPlayer player = players.get(0);
		assertEquals(source("http://dev01.edu-host.example/edu/uploads/uploadFile/Lesson/mediaId/1056.mp4"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals("/07:00", ((TextView) play.findViewById(R.id.tv_alltime)).getText().toString());

		// pause, seek to 1:00, play
		View button = play.findViewById(R.id.btn_play_pause);
		button.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.play, background(button));
		SeekBar seek = (SeekBar) play.findViewById(R.id.seekBar_video);
		// fromUser is true, as for a drag by the user. 60000 ms is shown as "01:00".
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("01:00", ((TextView) play.findViewById(R.id.tv_time)).getText().toString());
		button.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(R.drawable.pause, background(button));

		// full screen turns the player to landscape; the back key turns it back. (The system starts an Activity in
		// the orientation its manifest entry asks for; Robolectric leaves it unset, so it is set here from there.)
		play.setRequestedOrientation(play.getPackageManager().getActivityInfo(play.getComponentName(), 0).screenOrientation);
		play.findViewById(R.id.btn_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		assertEquals(R.drawable.btn_unfull, background(play.findViewById(R.id.btn_full)));
		// In full screen, back only leaves full screen; the activity stays open.
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
		assertFalse(play.isFinishing());

		// the play was recorded
		JSONObject today = api("getplayrecord/uid/" + user[0] + "/token/" + user[1]).getJSONObject("info").getJSONArray("today").getJSONObject(0);
		assertEquals("播放了--什么是现代物流", today.getString("message"));

		// praise, over HTTPS: the next opening of the lesson shows it praised; unpraise likewise
		overTls(requests(() -> {
			play.findViewById(R.id.iv_praise).performClick();
			waitFor("praised", () -> play.findViewById(R.id.iv_praise).isSelected());
		}), "lessonpraise", user[1]);
		// The praise state is read from the server only when a lesson is opened, so the lesson is
		// closed and opened again.
		play.finish();
		PlayActivity again = play(course, 0);
		assertTrue(again.findViewById(R.id.iv_praise).isSelected());
		again.findViewById(R.id.iv_praise).performClick();
		waitFor("unpraised", () -> !again.findViewById(R.id.iv_praise).isSelected());
		again.finish();
		assertFalse(play(course, 0).findViewById(R.id.iv_praise).isSelected());
	}

	@Test
	public void playOffWifi() {
		videos();
		MainActivity main = startMain();
		CurriculumActivity course = openTopCourse(main);
		// not logged in: the lesson opens without asking the server; cancel on mobile data closes the player
		PlayActivity play = play(course, 1);
		// No login here, and without network() the app is not on Wi-Fi, so the question dialog
		// still comes first.
		dialogButton(R.id.tv_cancel_btn);
		assertTrue(play.isFinishing());
		assertTrue(players.isEmpty());

		// the setting 非WiFi播放 on (SettingActivity's switch stores it): plays at once
		PrefUtils.putBoolean(app(), "sb_play", true);
		// Clears the earlier dialog, so the null checks below can only mean that no new dialog was
		// shown.
		ShadowAlertDialog.reset();
		play(course, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(source("http://dev01.edu-host.example/edu/uploads/uploadFile/Lesson/mediaId/1057.mp4"), players.get(0).getDataSource());

		// on Wi-Fi with the setting off: plays at once too
		PrefUtils.putBoolean(app(), "sb_play", false);
		network(true, true);
		play(course, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Cancelling created no player, so these two are the plays under the setting and on Wi-Fi.
		assertEquals(2, players.size());
	}

	// ---- 4. downloads ----

	private DownloadService service;

	/** Hands the commands the app sent to the download service to it, as the system would. */
	private void deliver() {
		Intent intent;
		while ((intent = shadowOf((android.app.Application) app()).getNextStartedService()) != null) {
			// One service is built from the first command and kept, so its running downloads
			// persist across later pause and resume commands. Every call passes startId 1.
			if (service == null) {
				service = Robolectric.buildService(DownloadService.class, intent).create().get();
			}
			service.onStartCommand(intent, 0, 1);
		}
	}

	private static DownloadActivity downloads(MainActivity main) {
		downloadsRow(main);
		return next(main, DownloadActivity.class);
	}

	/** The list of 正在下载 (0) or 已完成 (1). */
	private static ListView downloadList(DownloadActivity dl, int page) {
		return (ListView) ((ViewGroup) dl.findViewById(R.id.fl_content)).getChildAt(page).findViewById(R.id.lv_center);
	}

	@Test
	public void downloadLesson() throws Exception {
		// A file left by an earlier run would make the length checks below pass or fail wrongly.
		File local = new File("/mnt/sdcard/localDown/1057.mp4");
		local.delete();
		login("13977700002");
		network(true, true);
		videos();
		MainActivity main = startMain();
		CurriculumActivity course = openTopCourse(main);
		PlayActivity play = play(course, 1);
		play.findViewById(R.id.btn_download).performClick();
		deliver();
		play.finish();
		waitFor("download started", () -> !new Dao(app()).url().isEmpty());

		// 正在下载: the lesson with its progress, downloading
		DownloadActivity dl = downloads(main);
		ListView loading = downloadList(dl, 0);
		assertEquals("[运输方式的选择]", rows(loading, R.id.local_filename).toString());
		// The file is 32 × 1024 = 32768 bytes, which is 0.03125 MB, shown as "0.03MB".
		assertTrue(rows(loading, R.id.fileSize).get(0).endsWith("MB/0.03MB"));
		assertEquals("下载中", rows(loading, R.id.tv_shoutext).get(0));

		// pause: the file stops growing
		clickRow(loading, 0);
		deliver();
		assertEquals("已暂停", rows(loading, R.id.tv_shoutext).get(0));
		settle();
		int done = done();
		settle();
		settle();
		// The count stays the same after two more settles, so the download really stopped.
		assertEquals(done, done());
		// Less than the whole file, so the pause came before the end.
		assertTrue(done < 32 * 1024);

		// resume: it finishes and leaves 正在下载
		clickRow(loading, 0);
		deliver();
		assertEquals("下载中", rows(loading, R.id.tv_shoutext).get(0));
		waitFor("download done", () -> rows(loading, R.id.local_filename).isEmpty());
		assertEquals(32 * 1024, local.length());

		// 已完成: plays from the file
		dl.findViewById(R.id.rb_finish).performClick();
		settle();
		ListView finished = downloadList(dl, 1);
		assertEquals("[运输方式的选择]", rows(finished, R.id.local_filename).toString());
		assertEquals("0.03MB", rows(finished, R.id.fileSize).get(0));
		clickRow(finished, 0);
		PlayActivity offline = started(main, PlayActivity.class);
		assertEquals("运输方式的选择", ((TextView) offline.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, offline.findViewById(R.id.btn_download).getVisibility());
		assertEquals(source("/mnt/sdcard/localDown/1057.mp4"), players.get(players.size() - 1).getDataSource());
		offline.finish();

		// edit, pick it, delete
		dl.findViewById(R.id.tv_edit).performClick();
		clickRow(finished, 0);
		dl.findViewById(R.id.tv_delete).performClick();
		settle();
		assertEquals("文件已经删除！", lastToast());
		assertTrue(rows(finished, R.id.local_filename).isEmpty());
		assertFalse(local.exists());
		assertEquals("编辑", ((TextView) dl.findViewById(R.id.tv_edit)).getText().toString());
	}

	@Test
	public void downloadControls() throws Exception {
		// 离线缓存 needs a login
		MainActivity main = startMain();
		// Empties the queue of started activities, so the null check below sees only what the
		// downloads row would start.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the red-packet cover the start opened
		}
		downloadsRow(main);
		assertEquals("亲，您还没有登录吆;快去登录吧,有惊喜啊。", lastToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		File local = new File("/mnt/sdcard/localDown/1058.mp4");
		local.delete();
		login("13977700004");
		network(true, true);
		videos();
		main = startMain();
		PlayActivity play = play(openTopCourse(main), 2);
		play.findViewById(R.id.btn_download).performClick();
		deliver();
		play.finish();
		// Waits for both the file and its record, so the delete below has something to remove from
		// each.
		waitFor("download started", () -> local.exists() && !new Dao(app()).url().isEmpty());
		DownloadActivity dl = downloads(main);
		ListView loading = downloadList(dl, 0);
		assertEquals("[物流成本构成]", rows(loading, R.id.local_filename).toString());

		// 全部暂停, 全部开始
		dl.findViewById(R.id.tv_pauseall).performClick();
		deliver();
		assertEquals("已暂停", rows(loading, R.id.tv_shoutext).get(0));
		settle();
		int done = done();
		settle();
		assertEquals(done, done());
		dl.findViewById(R.id.tv_startall).performClick();
		deliver();
		assertEquals("下载中", rows(loading, R.id.tv_shoutext).get(0));

		// a download in progress deleted: gone from the list, the disk and the records, and it does not finish
		dl.findViewById(R.id.tv_edit).performClick();
		clickRow(loading, 0);
		assertTrue(((android.widget.CheckBox) loading.getChildAt(0).findViewById(R.id.cb_select)).isChecked());
		dl.findViewById(R.id.tv_delete).performClick();
		deliver();
		assertEquals("文件已经删除！", lastToast());
		assertTrue(rows(loading, R.id.local_filename).isEmpty());
		assertFalse(local.exists());
		assertTrue(new Dao(app()).url().isEmpty());
		settle();
		dl.findViewById(R.id.rb_finish).performClick();
		settle();
		assertTrue(rows(downloadList(dl, 1), R.id.local_filename).isEmpty());
	}

	private static android.widget.CheckBox box(ListView list, int position) {
		return (android.widget.CheckBox) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.cb_select);
	}

	@Test
	public void downloadLists() throws Exception {
		// 21 downloads half done (1 to 21 MB) and 21 finished ones: longer lists than the screen
		Dao dao = new Dao(app());
		new File(DownloadService.LOCAL_PATH).mkdirs();
		for (int i = 1; i <= 21; i++) {
			String url = DownloadService.URL_PATH + "h" + i + ".mp4";
			// Row i belongs to file h(i). For i = 21 the values are 21 × 1048576 − 1 = 22020095
			// and 21 × 524288 = 11010048, and the last row shows "10.5MB/21.0MB".
			dao.saveInfos(java.util.Arrays.asList(new com.valritia.wuliuke.load.DownloadInfo(0, 0, i * 1048576 - 1, i * 524288, url)));
			dao.saveVideoName(url, "课" + i);
			new File(DownloadService.LOCAL_PATH, "h" + i + ".mp4").createNewFile();
			dao.saveFileState(new com.valritia.wuliuke.load.FileState("f" + i + ".mp4", DownloadService.URL_PATH + "f" + i + ".mp4", 1024));
			dao.saveVideoName(DownloadService.URL_PATH + "f" + i + ".mp4", "完" + i);
		}
		login("13977700024");
		DownloadActivity dl = downloads(startMain());
		settle();
		ListView loading = downloadList(dl, 0);

		// 正在下载, scrolled to the end in edit mode: a progress update shows each row its own size; a pick checks
		// the row picked, and it stays checked when scrolled away and back
		dl.findViewById(R.id.tv_edit).performClick();
		loading.setSelection(20);
		settle();
		// The update is for h1, whose row is off screen. The loop below shows that the visible
		// rows keep their own sizes.
		app().sendBroadcast(new Intent("updateUI").putExtra("url", DownloadService.URL_PATH + "h1.mp4").putExtra("completeSize", 524288));
		settle();
		int first = loading.getFirstVisiblePosition();
		assertTrue(first > 0);
		for (int i = 0; i < loading.getChildCount(); i++) {
			// Row position p is file p + 1, so each row's total ends in "/" followed by p + 1 and
			// ".0MB".
			assertTrue(((TextView) loading.getChildAt(i).findViewById(R.id.fileSize)).getText().toString().endsWith("/" + (first + i + 1) + ".0MB"));
		}
		assertEquals("10.5MB/21.0MB", ((TextView) loading.getChildAt(loading.getChildCount() - 1).findViewById(R.id.fileSize)).getText().toString());
		clickRow(loading, first);
		assertTrue(box(loading, first).isChecked());
		loading.setSelection(0);
		settle();
		assertEquals("0MB/1.0MB", ((TextView) loading.getChildAt(0).findViewById(R.id.fileSize)).getText().toString());
		loading.setSelection(first);
		settle();
		assertTrue(box(loading, first).isChecked());
		// deleted; then the first row picked and deleted: only it goes
		dl.findViewById(R.id.tv_delete).performClick();
		dl.findViewById(R.id.tv_edit).performClick();
		loading.setSelection(0);
		settle();
		clickRow(loading, 0);
		dl.findViewById(R.id.tv_delete).performClick();
		settle();
		// 21 rows less the two deleted leaves 19.
		assertEquals(19, loading.getAdapter().getCount());

		// 已完成, scrolled in list mode, then in edit mode: checkboxes show on rows scrolled in; after edit mode is
		// switched off and on, a pick checks the row picked, and it stays checked when scrolled away and back
		dl.findViewById(R.id.rb_finish).performClick();
		settle();
		ListView finished = downloadList(dl, 1);
		finished.setSelection(20);
		settle();
		dl.findViewById(R.id.tv_edit).performClick();
		settle();
		finished.setSelection(0);
		settle();
		for (int i = 0; i < finished.getChildCount(); i++) {
			assertEquals(View.VISIBLE, box(finished, i).getVisibility());
		}
		finished.setSelection(20);
		settle();
		int top = finished.getFirstVisiblePosition();
		dl.findViewById(R.id.tv_edit).performClick();
		// Edit mode is switched off and on again before the pick.
		dl.findViewById(R.id.tv_edit).performClick();
		clickRow(finished, top);
		assertTrue(box(finished, top).isChecked());
		finished.setSelection(0);
		settle();
		finished.setSelection(top);
		settle();
		assertTrue(box(finished, top).isChecked());
		// select all, then that row unpicked: it is the one left
		dl.findViewById(R.id.tv_selectall).performClick();
		clickRow(finished, top);
		dl.findViewById(R.id.tv_delete).performClick();
		settle();
		// Row position p holds 完(p + 1); after select-all and one unpick, only that row remains.
		assertEquals("[完" + (top + 1) + "]", rows(finished, R.id.local_filename).toString());
		// Removes the records and files seeded above.
		for (int i = 1; i <= 21; i++) {
			dao.delete(DownloadService.URL_PATH + "h" + i + ".mp4");
			dao.deleteFileState("f" + i + ".mp4");
			new File(DownloadService.LOCAL_PATH, "h" + i + ".mp4").delete();
		}
	}

	private static void downloadsRow(MainActivity main) {
		((RadioButton) main.findViewById(R.id.rb_personal)).performClick();
		ListView menu = (ListView) main.getContentFragment().mPagers.get(3).mRootView.findViewById(R.id.lv_center);
		// Position 1 of the personal menu is the downloads row; no row view is passed.
		menu.performItemClick(null, 1, 1);
	}

	/** Bytes downloaded so far of the one download in progress. */
	private static int done() {
		int sum = 0;
		Dao dao = new Dao(app());
		// Adds up the completed size of every piece of the first stored URL. This fails when no
		// download is recorded.
		for (com.valritia.wuliuke.load.DownloadInfo info : dao.getInfos(dao.url().get(0))) {
			sum += info.getCompeleteSize();
		}
		return sum;
	}

	// ---- 5. a lesson's exam ----

	/** Picks answer i on the exam page now shown. */
	private static void answer(QuestionsActivity exam, int i) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) exam.findViewById(R.id.viewpager);
		// Page numbers are 1-based and end in a comma. A ViewPager's children are not in item
		// order, so the current page is found by its number.
		String number = (pager.getCurrentItem() + 1) + ",";
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			if (number.equals(((TextView) page.findViewById(R.id.tv_number)).getText().toString())) {
				((RadioGroup) page.findViewById(R.id.radioGroup1)).getChildAt(i).performClick();
				return;
			}
		}
		// The current page is not among the laid-out children.
		throw new AssertionError("no page " + number);
	}

	private static void answerAll(QuestionsActivity exam, int... picks) {
		for (int q = 0; q < picks.length; q++) {
			answer(exam, picks[q]);
			// No "next" after the last answer, so the last question stays on screen for submit.
			if (q + 1 < picks.length) {
				exam.findViewById(R.id.iv_next).performClick();
				settle();
			}
		}
	}

	@Test
	public void takeExam() throws Exception {
		String[] user = login("13977700003");
		videos();
		network(true, true);
		MainActivity main = startMain();
		PlayActivity play = play(openTopCourse(main), 0);
		play.findViewById(R.id.tv_goproblem).performClick();
		QuestionsActivity exam = started(play, QuestionsActivity.class);
		// The count has a trailing space, so the comparison includes it.
		waitFor("questions", () -> "3 ".equals(((TextView) exam.findViewById(R.id.tv_stop)).getText().toString()));
		assertTrue(texts(exam.findViewById(R.id.viewpager)).contains("现代物流的核心目标是什么？"));

		// none right: not passed
		answerAll(exam, 1, 0, 1);
		exam.findViewById(R.id.tv_submit).performClick();
		assertTrue(dialogText().contains("确定提交答案吗？"));
		dialogButton(R.id.tv_ok_btn);
		waitFor("result", () -> dialogText().contains("很遗憾，答题未通过"));

		// retry, a paper none of whose questions is answered yet; all right: the points the server gave (over HTTPS)
		List<String> asked = requests(() -> {
			dialogButton(R.id.tv_again);
			waitFor("new paper", () -> "1 ".equals(((TextView) exam.findViewById(R.id.tv_one)).getText().toString()));
			assertEquals(View.INVISIBLE, exam.findViewById(R.id.iv_previous).getVisibility());
			assertEquals(View.VISIBLE, exam.findViewById(R.id.iv_next).getVisibility());
			// Answers two of three questions, then moves to the third without answering it, so
			// submit is refused.
			answerAll(exam, 0, 3);
			exam.findViewById(R.id.iv_next).performClick();
			settle();
			exam.findViewById(R.id.tv_submit).performClick();
			assertEquals("您还未答完题...", lastToast());
			answer(exam, 0);
			exam.findViewById(R.id.tv_submit).performClick();
			dialogButton(R.id.tv_ok_btn);
			waitFor("result", () -> dialogText().contains("获得物留客积分30个"));
		});
		overTls(asked, "exam/start", user[1]);
		overTls(asked, "exam/post", user[1]);
		assertEquals("30", api("getuserpoints/uid/" + user[0]).getJSONObject("info").getJSONObject("management").getString("points"));
		// 返回目录 closes the exam and the player
		dialogButton(R.id.tv_catalog);
		assertTrue(exam.isFinishing());
		assertTrue(play.isFinishing());
	}

	@Test
	public void examRules() throws Exception {
		// no login: nothing to answer
		MainActivity main = startMain();
		CurriculumActivity course = openTopCourse(main);
		PlayActivity play = play(course, 1);
		play.findViewById(R.id.tv_goproblem).performClick();
		QuestionsActivity exam = started(play, QuestionsActivity.class);
		assertEquals("亲，您还没有登录嘞;快去登录吧,有惊喜啊。", lastToast());
		assertEquals(View.VISIBLE, exam.findViewById(R.id.tv_tag).getVisibility());
		assertEquals(View.GONE, exam.findViewById(R.id.viewpager).getVisibility());

		login("13977700005");
		network(true, true);
		main = startMain();
		course = openTopCourse(main);
		// a lesson without questions
		play = play(course, 2);
		play.findViewById(R.id.tv_goproblem).performClick();
		exam = started(play, QuestionsActivity.class);
		waitFor("answer", () -> "本课时暂无习题".equals(lastToast()));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.tv_tag).getVisibility());

		// a paper not all answered is not sent; passed a second time it gives no more points
		for (String points : new String[] { "20", "0" }) {
			play = play(course, 1);
			play.findViewById(R.id.tv_goproblem).performClick();
			QuestionsActivity paper = started(play, QuestionsActivity.class);
			// Question 2 is answered before going back to question 1, so submit with question 1
			// unanswered is refused.
			waitFor("questions", () -> "2 ".equals(((TextView) paper.findViewById(R.id.tv_stop)).getText().toString()));
			paper.findViewById(R.id.iv_next).performClick();
			settle();
			answer(paper, 2);
			paper.findViewById(R.id.tv_submit).performClick();
			assertEquals("您还未答完题...", lastToast());
			paper.findViewById(R.id.iv_previous).performClick();
			settle();
			answer(paper, 1);
			paper.findViewById(R.id.iv_next).performClick();
			settle();
			paper.findViewById(R.id.tv_submit).performClick();
			dialogButton(R.id.tv_ok_btn);
			waitFor("result", () -> dialogText().contains("获得物留客积分" + points + "个"));
			dialogButton(R.id.tv_catalog);
		}
	}

	// ---- 6. search ----

	private static void search(SearchActivity s, String words) {
		EditText box = (EditText) s.findViewById(R.id.et_search);
		box.setText(words);
		// Sends the keyboard's search action, as the search key does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	@Test
	public void searchCourses() {
		MainActivity main = startMain();
		study(main);
		main.findViewById(R.id.iv_search).performClick();
		SearchActivity s = started(main, SearchActivity.class);
		GridView hot = (GridView) s.findViewById(R.id.gv_tag);
		waitFor("hot words", () -> hot.getAdapter() != null);
		List<String> words = texts(hot);
		assertTrue(words.toString(), words.containsAll(java.util.Arrays.asList("仓储", "供应链", "物流管理", "客户投诉", "运输")));

		// 职场 is found in 11 courses: two pages
		search(s, "职场");
		PullToRefreshListView results = (PullToRefreshListView) s.findViewById(R.id.lv_search);
		ListView found = results.getRefreshableView();
		waitFor("results", () -> rows(found, R.id.tv_name).size() == 10);
		assertEquals("物流人的职场沟通", rows(found, R.id.tv_name).get(0));
		pullUp(results);
		waitFor("page 2", () -> rows(found, R.id.tv_name).size() == 11);
		pullUp(results);
		assertEquals("没有数据了...", lastToast());

		// a result opens the course
		clickRow(found, 0);
		assertEquals("104", started(s, CurriculumActivity.class).getIntent().getStringExtra("catalogueId"));

		// another search; back shows both in the history, newest first
		search(s, "仓储");
		waitFor("仓储", () -> rows(found, R.id.tv_name).contains("物流管理入门"));
		s.findViewById(R.id.iv_back).performClick();
		ListView history = (ListView) s.findViewById(R.id.search_history_lv);
		assertEquals("[仓储, 职场]", rows(history, R.id.tv_content).toString());

		// a word of the history searches again from its first page, and pages on with that word
		clickRow(history, 1);
		waitFor("职场 again", () -> rows(found, R.id.tv_name).size() == 10);
		pullUp(results);
		waitFor("page 2 of 职场", () -> rows(found, R.id.tv_name).size() == 11);

		// after paging, a hot word searches from its first page too
		s.findViewById(R.id.iv_back).performClick();
		// The hot word is clicked at its own index, since grid order comes from the server.
		hot.performItemClick(hot.getChildAt(words.indexOf("仓储")), words.indexOf("仓储"), 0);
		waitFor("仓储 again", () -> rows(found, R.id.tv_name).contains("物流管理入门"));

		// after a history word paged to its end, typed words search from their first page and page on with those
		// words; a pull-up that fails leaves the next one to ask for its page
		s.findViewById(R.id.iv_back).performClick();
		clickRow(history, 0);
		waitFor("仓储 from the history", () -> rows(found, R.id.tv_name).contains("物流管理入门"));
		pullUp(results);
		((EditText) s.findViewById(R.id.et_search)).setText("职场");
		waitFor("typed 职场", () -> "物流人的职场沟通".equals(rows(found, R.id.tv_name).get(0)));
		assertEquals(10, rows(found, R.id.tv_name).size());
		serverDown(() -> pullUp(results));
		assertEquals("亲，网络好像有些不给力吆,请稍后再试试", lastToast());
		pullUp(results);
		waitFor("page 2 of typed 职场", () -> rows(found, R.id.tv_name).size() == 11);

		// an empty search is refused; the history can be cleared
		s.findViewById(R.id.iv_back).performClick();
		// A query of spaces only is refused like an empty one.
		search(s, "  ");
		assertEquals("请输入搜索内容", lastToast());
		s.findViewById(R.id.ll_delete).performClick();
		waitFor("cleared", () -> rows(history, R.id.tv_content).isEmpty());
		assertEquals(View.GONE, s.findViewById(R.id.tv_history).getVisibility());
	}
}
