/*
 * Drives the forum screens end to end under Robolectric. Each test first seeds questions, replies,
 * likes and follows by posting straight to the server started in this JVM, then opens MainActivity
 * and works its lists, question screens and post screen with clicks and touch events. It checks
 * the texts shown, the media players' states and what the server holds afterwards. Screens one
 * Activity starts are built by hand from its recorded Intents (next, reach), and their results go
 * back through receiveResult. FakeMedia, registered per test under the authority media, serves the
 * files the camera and gallery flows write and read, and every wait idles the main looper so
 * network replies land between steps.
 */
package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valritia.wuliuke.activity.CameraActivity;
import com.valritia.wuliuke.activity.ImagePagerActivity;
import com.valritia.wuliuke.activity.JiangHuPlayActivity;
import com.valritia.wuliuke.activity.JianghuReplyActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.PostMsgActivity;
import com.valritia.wuliuke.activity.RewardActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.JianghuAllData;
import com.valritia.wuliuke.page.JiangHuPage;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.PrefUtils;

/** The 江湖 forum, driven from MainActivity through its screens against the server replacement. */
public class ForumTest extends AppTestBase {

	/**
	 * Seeds sixteen questions, so the first page of 15 is full and the oldest, the one-picture
	 * question, sits alone on page 2; the four asked last are the newest and fill rows 0 to 3 in
	 * reverse order of asking.
	 */
	@Test
	public void browseAllQuestionsPageByPageAndRefresh() throws Exception {
		String[] a = register("13900100011");
		// A single uploaded picture URL, reused by every picture block below, so the pager's extra
		// can be compared with it.
		String img = upload(a, "a.jpg", jpeg());
		ask(a, "v0002", "0", "最早的图片题", content("text", "第二页的图", "", "img", "", img));
		for (int i = 0; i < 11; i++) {
			ask(a, "v0001", "0", "吐槽" + i, content("text", "内容" + i, ""));
		}
		// mp4(7) writes a header claiming 7 seconds, which the row later shows as 7" in its
		// audio-time field.
		ask(a, "v0002", "0", "语音题", content("text", "听听", "", "audio", "", upload(a, "r.mp3", mp4(7))));
		ask(a, "v0002", "0", "视频题", content("text", "看看", "", "video", "", upload(a, "v.mp4", mp4(9))));
		ask(a, "v0002", "0", "两图题", content("text", "两张", "", "img", "", img, "img", "", img));
		ask(a, "v0001", "0", "最新的题", content("text", "最新内容", ""));
		MainActivity main = open(null);
		final ListView list = list(main, R.id.lv_dynamic);
		// 15 rows although sixteen questions exist: the first page only.
		assertEquals(15, list.getCount());
		// Row 0 is the question asked last; the asker's number appears masked and both counters
		// start at zero.
		assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("139****0011", "最新的题", "最新内容", "0人", "0人回复")));
		assertEquals(2, ((GridView) row(list, 1).findViewById(R.id.nsg_photo)).getCount());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.rl_video).getVisibility());
		assertEquals("7\"", text(row(list, 3), R.id.tv_audio_time));

		// scrolling to the end loads the next page
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			// Each drag moves the finger 280 pixels up; repeating until the last row is visible is
			// what makes the list ask for the next page.
			drag(list, 300, 20);
		}
		waitFor("page 2", () -> list.getCount() > 15);
		// Position 15 is the first row of page 2, which here holds the oldest question.
		assertEquals("最早的图片题", text(row(list, 15), R.id.tv_title));
		GridView grid = (GridView) row(list, 15).findViewById(R.id.nsg_photo);
		assertEquals(1, grid.getCount());
		// Tapping the grid's only picture starts the full-screen pager with the list of picture
		// URLs as its image_urls extra.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList(img), next(main, ImagePagerActivity.class).getIntent().getSerializableExtra("image_urls"));

		// pulling down reloads the first page only
		String[] b = register("13900100012");
		// Asked by a second user after the app has loaded, so it can reach the screen only through
		// a reload.
		ask(b, "v0001", "0", "刷新后的新题", content("text", "新来的", ""));
		pullDown(main, list);
		waitFor("the new question", () -> "刷新后的新题".equals(text(row(list, 0), R.id.tv_title)));
		// Still 15: the reload replaces both loaded pages with the new first page rather than
		// adding to them.
		assertEquals(15, list.getCount());
	}

	/**
	 * Three media questions asked in this order put the two-picture one at row 0, the video at row
	 * 1 and the voice at row 2.
	 */
	@Test
	public void openImagesFullScreenAndPlayVideoAndAudio() throws Exception {
		String[] a = register("13900100021");
		String img1 = upload(a, "1.jpg", jpeg());
		String img2 = upload(a, "2.jpg", jpeg());
		String audio = upload(a, "r.mp3", mp4(5));
		ask(a, "v0002", "0", "有声音", content("text", "", "", "audio", "", audio));
		ask(a, "v0002", "0", "有视频", content("text", "", "", "video", "", upload(a, "v.mp4", mp4(9))));
		ask(a, "v0002", "0", "有两张图", content("text", "图", "", "img", "", img1, "img", "", img2));
		// the device's players: they know every clip as 9 s long and note what they were asked to play
		final List<DataSource> sources = new ArrayList<DataSource>();
		// The provider answers 9000 ms for any source and notes each source asked for; the create
		// listener keeps each player's shadow in creation order, so the last entry is the player
		// the latest tap made.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(s -> {
			sources.add(s);
			return new ShadowMediaPlayer.MediaInfo(9000, 0);
		});
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		MainActivity main = open(null);
		ListView list = list(main, R.id.lv_dynamic);

		GridView grid = (GridView) row(list, 0).findViewById(R.id.nsg_photo);
		// Tapping the second picture (index 1) should open the pager on that same picture, which
		// the current-item check confirms.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		ImagePagerActivity pager = next(main, ImagePagerActivity.class);
		ViewPager vp = (ViewPager) pager.findViewById(R.id.viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());

		row(list, 1).findViewById(R.id.rl_video).performClick();
		final JiangHuPlayActivity play = next(main, JiangHuPlayActivity.class);
		// The 9000 ms from the provider shows as 00:09 once the play screen has prepared the
		// video.
		waitFor("the video's length", () -> "00:09".equals(text(play, R.id.tv_alltime)));

		View bubble = row(list, 2).findViewById(R.id.fl_audio_length);
		bubble.performClick();
		// The bubble asked a player for exactly the uploaded audio URL.
		assertTrue(sources.contains(DataSource.toDataSource(audio)));
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState()); // the clip loads off the UI thread
		// One idle of the main looper lets the preparation finish, after which the player is
		// started.
		settleLayout();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		bubble.performClick();
		// A second tap on the same bubble stops the voice, taking the player back to IDLE.
		assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());

		// the question's own screen opens its images from the one tapped
		row(list, 0).performClick();
		// Tapping the row starts the question screen; questionScreen parcels its Intent and waits
		// for the reply list's header.
		JianghuReplyActivity question = questionScreen(main);
		images(question.findViewById(R.id.ll_content)).get(1).performClick();
		ImagePagerActivity pager2 = next(question, ImagePagerActivity.class);
		assertEquals(1, ((ViewPager) pager2.findViewById(R.id.viewpager)).getCurrentItem());

		// so does its voice, which loads off the UI thread and stops when the screen goes
		row(list, 2).performClick();
		// Row 2, the voice question, opened on its own screen to check its player separately from
		// the list's.
		JianghuReplyActivity voice = questionScreen(main);
		voice.findViewById(R.id.fl_audio_length).performClick();
		player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
		settleLayout();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Destroying the screen directly, without the back key, still releases the player, which
		// reaches END.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(voice);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void followAndUnfollowAQuestion() throws Exception {
		String[] a = register("13900100031");
		// Sixteen questions put the oldest, 关注我吧0, alone on page 2 at position 15.
		for (int i = 0; i < 16; i++) {
			ask(a, "v0002", "0", "关注我吧" + i, content("text", "求关注", ""));
		}
		// Viewed by a second, signed-in user, so the follow is accepted and counted.
		MainActivity main = open(register("13900100032"));
		final ListView list = list(main, R.id.lv_dynamic);
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, 300, 20);
		}
		waitFor("page 2", () -> list.getCount() > 15);
		final int at = 15;
		final TextView follow = (TextView) row(list, at).findViewById(R.id.tv_addattention);
		assertEquals("关注我吧0", text(row(list, at), R.id.tv_title));
		follow.performClick();
		// The row's counter turns from 0人 to 1人 once the server has answered the follow.
		waitFor("followed", () -> "1人".equals(follow.getText().toString()));

		// the question's screen shows the follow; unfollowing there is shown back in the list
		row(list, at).performClick();
		final JianghuReplyActivity question = questionScreen(main);
		assertEquals("已关注", text(question, R.id.tv_addattention));
		assertEquals("1人关注", text(question, R.id.tv_attention));
		question.findViewById(R.id.tv_addattention).performClick();
		waitFor("unfollowed", () -> "加关注".equals(text(question, R.id.tv_addattention)));
		assertEquals("0人关注", text(question, R.id.tv_attention));
		// The list row shows the unfollow made on the question screen, although reach gave that
		// screen its own parcelled copy of the question.
		assertEquals("0人", text(row(list, at), R.id.tv_addattention));

		// what the server now holds comes back on a refresh
		row(list, at).findViewById(R.id.tv_addattention).performClick();
		// Followed again from the list, so the server ends with one follow on this question.
		waitFor("followed again", () -> "1人".equals(text(row(list, at), R.id.tv_addattention)));
		pullDown(main, list);
		// The pull-down first brings the list back to page 1's 15 rows.
		waitFor("reloaded", () -> list.getCount() == 15);
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, 300, 20);
		}
		waitFor("page 2 again", () -> list.getCount() > 15);
		// Page 2, fetched afresh, keeps the follow held by the server, while the neighbouring row
		// at 14 stays unfollowed.
		assertEquals("1人", text(row(list, at), R.id.tv_addattention));
		assertEquals("0人", text(row(list, at - 1), R.id.tv_addattention));
	}

	@Test
	public void repliesPageByPageAndLikeAReply() throws Exception {
		String[] a = register("13900100041");
		String[] b = register("13900100042");
		String qid = ask(a, "v0002", "0", "回复很多的题", content("text", "大家说说", ""));
		// 21 replies: one more than the first page of 20 takes, so page 2 holds just one.
		for (int i = 0; i < 21; i++) {
			reply(b, qid, "回复" + i);
		}
		MainActivity main = open(a);
		row(list(main, R.id.lv_dynamic), 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		final ListView replies = list(question, R.id.lv_center);
		waitFor("replies", () -> replies.getCount() == 21); // the question's header and the first 20
		// The header states 20 replies, the number on the loaded page.
		assertTrue(texts(question.getWindow().getDecorView()).contains("20个回复"));
		assertEquals("回复0", text(row(replies, 1), R.id.tv_content));
		serverDown(() -> { // page 2 fails to come; the next scroll to the end asks for it again
			while (replies.getLastVisiblePosition() < replies.getCount() - 1) {
				drag(replies, 300, 20);
			}
			settle();
		});
		// Outside serverDown again, one more drag at the end asks for page 2 afresh; 22 rows are
		// the header plus all 21 replies.
		drag(replies, 300, 20);
		waitFor("page 2", () -> replies.getCount() == 22);
		// Row 21 is the 21st reply, 回复20, the one on page 2.
		assertEquals("回复20", text(row(replies, 21), R.id.tv_content));
		question.findViewById(R.id.tv_reply).performClick(); // a reply sent from there brings back page 1
		// The for-result record is read first so its Intent can carry the result back; next() then
		// reads the same start from the plain queue.
		Intent asked = shadowOf(question).getNextStartedActivityForResult().intent;
		PostMsgActivity post = next(question, PostMsgActivity.class);
		((EditText) post.findViewById(R.id.et_content)).setText("我也说说");
		send(post);
		// Hands the post screen's result code and Intent back to the question screen, as the
		// system does when a screen started for a result finishes.
		shadowOf(question).receiveResult(asked, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// 21 rows again: the header plus page 1's 20 of what are now 22 replies.
		waitFor("page 1", () -> replies.getCount() == 21);

		final TextView like = (TextView) row(replies, 1).findViewById(R.id.tv_zan);
		like.performClick();
		// A like shows in both the counter and the selected state; each later tap flips both, 1 to
		// 0 and back to 1.
		waitFor("liked", () -> "1".equals(like.getText().toString()) && like.isSelected());
		like.performClick();
		waitFor("unliked", () -> "0".equals(like.getText().toString()) && !like.isSelected());
		like.performClick();
		waitFor("liked again", () -> "1".equals(like.getText().toString()));
		pullDown(question, replies);
		waitFor("reloaded", () -> replies.getCount() == 21);
		TextView reloaded = (TextView) row(replies, 1).findViewById(R.id.tv_zan);
		// After the reload the like comes from the server: count 1 and still selected for this
		// viewer.
		assertEquals("1", reloaded.getText().toString());
		assertTrue(reloaded.isSelected());
	}

	@Test
	public void shareAQuestion() throws Exception {
		String[] a = register("13900100081");
		String qid = ask(a, "v0002", "0", "分享这个问题", content("text", "值得一看", ""));
		MainActivity main = open(null);
		row(list(main, R.id.lv_dynamic), 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		// The page each share points at, built from the question's id.
		String link = "https://edu-server.example/edu/index.php?r=sharephone/sharephone/index/id/" + qid;
		int[] buttons = { R.id.tv_wechat, R.id.tv_wechatmoments, R.id.tv_qq };
		String[] platforms = { Wechat.NAME, WechatMoments.NAME, QQ.NAME };
		// One pass per platform, with the same popup opened each time: i picks the button and the
		// platform name the share must carry.
		for (int i = 0; i < 3; i++) {
			question.findViewById(R.id.iv_share).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// The popup sits at the bottom of the screen, read from the layout params of its root
			// view.
			assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity);
			popup.getContentView().findViewById(buttons[i]).performClick();
			assertTrue(!popup.isShowing());
			// The latest entry of ShareSDK.shared is the share this click made.
			ShareSDK.Shared shared = ShareSDK.shared.get(ShareSDK.shared.size() - 1);
			assertEquals(platforms[i], shared.platform);
			// For the platform at i == 1 the question's title is the share's title; for the other
			// two it is the share's text.
			assertEquals("分享这个问题", i == 1 ? shared.title : shared.text);
			assertEquals(link, shared.url);
			assertEquals(link, shared.titleUrl);
		}
		// the link opens the question's page
		HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
		// Fetched straight from the in-JVM server, the linked page contains the question's
		// content.
		assertTrue(new String(readAll(page.getInputStream()), "UTF-8").contains("值得一看"));
	}

	@Test
	public void replyWithTextPictureAndVoice() throws Exception {
		// Registers FakeMedia under the authority media for this test, so the gallery pick below
		// resolves to a file.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		ask(register("13900100051"), "v0002", "0", "等你回复", content("text", "谁来", ""));
		MainActivity main = open(register("13900100052"));
		row(list(main, R.id.lv_dynamic), 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		final ListView replies = list(question, R.id.lv_center);
		question.findViewById(R.id.tv_reply).performClick();
		Intent asked = shadowOf(question).getNextStartedActivityForResult().intent;
		final PostMsgActivity post = next(question, PostMsgActivity.class);
		// The screen opened from 回复 carries the reply headline rather than a question's.
		assertEquals("添加回复", text(post, R.id.tv_headline));
		((EditText) post.findViewById(R.id.et_content)).setText("我来回答");
		pick(post, jpeg());
		record(post, 3);
		send(post);
		assertEquals("提交成功", lastToast());
		shadowOf(question).receiveResult(asked, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// 2 rows: the question header and the new reply.
		waitFor("the reply", () -> replies.getCount() == 2);
		assertEquals("我来回答", text(row(replies, 1), R.id.tv_content));

		// the reply in full: its text, picture and voice
		row(replies, 1).performClick();
		// reach parcels the Intent, so the detail screen works on its own copy of the reply.
		MyReplayDetailActivity detail = reach(question, MyReplayDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("我来回答"));
		assertEquals(1, images(detail.findViewById(R.id.ll_content)).size());
		// record(post, 3) wrote a 3-second header, shown here as 3".
		assertEquals("3\"", text(detail, R.id.tv_audio_time));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Set only now, so players made by earlier screens are not noted and players.get(0) is the
		// one this tap makes.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		detail.findViewById(R.id.fl_audio_length).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState()); // loading off the UI thread
		settleLayout();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail); // left other than by the back key
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void askARewardQuestionWithPicturesVoiceAndVideo() throws Exception {
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		// An existing account logged in through the server's login call, since a reward needs
		// gold.
		String[] u = login("13800000001");
		// Parsed as a double, so the check after posting can compare within 0.001.
		double before = Double.parseDouble(balance(u));
		MainActivity main = open(u);
		main.findViewById(R.id.iv_add).performClick();
		// The popup opened by iv_add holds the help item, which starts the question screen.
		popup().findViewById(R.id.tv_help).performClick();
		final PostMsgActivity post = next(main, PostMsgActivity.class);
		// The screen shows the same balance the server gives, once its own request has come back.
		waitFor("the balance", () -> text(post, R.id.tv_balance).equals("账户余额：" + balance(u) + "金币"));
		((EditText) post.findViewById(R.id.ev_title)).setText("仓库怎么盘点");
		((EditText) post.findViewById(R.id.et_content)).setText("求高手指点");
		post.findViewById(R.id.cb_image).performClick();
		// The camera item of the picture popup; capture then drives CameraActivity and the system
		// camera it hands over to.
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		capture(post, CameraActivity.class, jpeg());
		// A second picture, from the gallery; the list row later counts 2 pictures.
		pick(post, jpeg());
		record(post, 3);
		post.findViewById(R.id.cb_video).performClick();
		// The video goes through RewardActivity, which hands over to the camera the same way.
		capture(post, RewardActivity.class, mp4(6));
		post.findViewById(R.id.cb_reward).performClick();
		post.findViewById(R.id.cb_second).performClick();
		// cb_second picks the 10-gold reward, and the reward box then reads 10金币.
		assertEquals("10金币", text(post, R.id.cb_reward));
		send(post);
		assertEquals("提交成功", lastToast());
		// The server took exactly the reward: before − 10.
		assertEquals(before - 10, Double.parseDouble(balance(u)), 0.001);

		// The question is not yet in the list loaded at start; a pull-down fetches it.
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_dynamic)).getRefreshableView();
		pullDown(main, list);
		waitFor("the question", () -> "仓库怎么盘点".equals(text(row(list, 0), R.id.tv_title)));
		View row = row(list, 0);
		assertEquals("10", text(row, R.id.tv_fee));
		// A reward question tells how many likes win it, here 2.
		assertEquals("赢得悬赏需2个赞", text(row, R.id.tv_fee_describe));
		assertEquals(2, ((GridView) row.findViewById(R.id.nsg_photo)).getCount());
		row.performClick();
		JianghuReplyActivity question = questionScreen(main);
		assertTrue(texts(question.getWindow().getDecorView()).contains("求高手指点"));
		assertEquals(2, images(question.findViewById(R.id.ll_content)).size());
		assertEquals("3\"", text(question, R.id.tv_audio_time));
		// iv_begin, the video's control, is present because the question carries a video.
		assertTrue(question.findViewById(R.id.iv_begin) != null);
		assertEquals("10", text(question, R.id.tv_gold));
	}

	@Test
	public void myQuestionsRepliesAndWhatIReceived() throws Exception {
		String[] boss = login("13800000001");
		String[] b = register("13900100071");
		String[] c = register("13900100072");
		// A question with a 5-gold reward from the existing account.
		String qid = ask(boss, "v0010", "5", "悬赏找人", content("text", "谁懂叉车", ""));
		reply(b, qid, "我懂叉车");
		String rid = call("api/public/index/type/getreply/qid/" + qid).getJSONArray("info").getJSONObject(0).getString("id");
		// c's like is the first of the two; the reply's author b needs both.
		like(c, rid);
		like(boss, rid); // the second like wins b the reward
		// b follows c's question through the server, so it appears in b's 回复&关注 tab.
		call("api/public/index/type/forumattention", "questionid", ask(c, "v0002", "0", "关注的问题", content("text", "", "")), "uid",
				b[0], "token", b[1]);
		ask(b, "v0002", "0", "我自己的提问", content("text", "自问", ""));
		// b, a new account, started at 0 and now holds the 5 gold won: 0 + 5.
		assertEquals("5", balance(b));

		MainActivity main = open(b);
		// rb_my opens the 我的 view of 江湖 on its first tab.
		main.findViewById(R.id.rb_my).performClick();
		final ListView mine = myList(main, 0);
		waitFor("my questions", () -> mine.getCount() == 1);
		// Tab 0 lists what b asked, and only that.
		assertTrue(texts(row(mine, 0)).containsAll(Arrays.asList("我发布了问题：", "我自己的提问")));

		clickText(main.getWindow().getDecorView(), "回复&关注");
		final ListView replied = myList(main, 1);
		waitFor("my replies and follows", () -> replied.getCount() == 2);
		// Newest first: the follow made last, then the question replied to.
		assertTrue(texts(row(replied, 0)).containsAll(Arrays.asList("关注的问题", "我关注了该问题")));
		assertTrue(texts(row(replied, 1)).containsAll(Arrays.asList("悬赏找人", "139****0071等人共回复了1条")));
		// Opening the replied question's row lists b's replies on it.
		replied.performItemClick(row(replied, 1), 1, 0);
		final MyReplayActivity replies = next(main, MyReplayActivity.class);
		final ListView list = (ListView) replies.findViewById(R.id.myReplaiesListView);
		waitFor("the replies", () -> list.getCount() == 1);
		assertTrue(texts(replies.getWindow().getDecorView()).contains("1个回复"));
		// The reply row holds the question's title, the reply's text and its 2 likes.
		assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("悬赏找人", "我懂叉车", "2")));
		list.performItemClick(row(list, 0), 0, 0);
		MyReplayDetailActivity detail = reach(replies, MyReplayDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("悬赏找人", "我懂叉车", "139****0071")));
		assertEquals("2", text(detail, R.id.my_replay_detail_praiseNumText));

		clickText(main.getWindow().getDecorView(), "收到");
		final ListView received = myList(main, 2);
		waitFor("what I received", () -> received.getCount() == 3);
		View reused = received.getAdapter().getView(0, null, received); // the reward won, its row reused for a like
		received.getAdapter().getView(1, reused, received);
		// The gold part shown for the reward row is hidden once the same view is bound to a like,
		// so recycling a view does not carry it over.
		assertEquals(View.GONE, reused.findViewById(R.id.my_receive_haveGoldLayout).getVisibility());
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			all.addAll(texts(row(received, i)));
		}
		// Across the three rows: the reward with its 5 gold and both likes.
		assertTrue(all.containsAll(Arrays.asList("我获得了老王的悬赏", "5金币", "139****0072赞了我的回复", "老王赞了我的回复")));
		assertTrue(texts(row(received, 0)).contains("我获得了老王的悬赏"));
		received.performItemClick(row(received, 0), 0, 0);
		// The start may come only after a reply arrives, so the test waits for it before reading
		// it.
		waitFor("the question opens", () -> shadowOf(main).peekNextStartedActivity() != null);
		JianghuReplyActivity question = questionScreen(main);
		ListView answers = list(question, R.id.lv_center);
		// Row 1 (row 0 is the header) is b's reply, marked as the reward's winner.
		assertEquals(View.VISIBLE, row(answers, 1).findViewById(R.id.iv_getreward).getVisibility());

		// the asker sees the reward taken
		MainActivity asker = open(boss);
		asker.findViewById(R.id.rb_my).performClick();
		clickText(asker.getWindow().getDecorView(), "收到");
		final ListView got = myList(asker, 2);
		waitFor("the asker's list", () -> got.getCount() > 0);
		// The asker's received list shows that b won, the amount and the winning reply.
		assertTrue(texts(row(got, 0)).containsAll(Arrays.asList("139****0071获得了我的悬赏", "5金币", "我懂叉车")));
	}

	@Test
	public void askingNeedsLoginATitleAndTheGold() throws Exception {
		MainActivity guest = open(null);
		guest.findViewById(R.id.iv_add).performClick();
		popup().findViewById(R.id.tv_help).performClick();
		// A guest gets the login dialog instead of the post screen.
		loginDialogLeadsToLogin(guest);

		MainActivity main = open(register("13900100091"));
		main.findViewById(R.id.iv_add).performClick();
		popup().findViewById(R.id.tv_help).performClick();
		final PostMsgActivity post = next(main, PostMsgActivity.class);
		// A new account's balance: 0.
		waitFor("the balance", () -> text(post, R.id.tv_balance).equals("账户余额：0金币"));
		post.findViewById(R.id.tv_post).performClick();
		// Posting without a title is refused by toast before anything is sent.
		assertEquals("标题不能为空", lastToast());
		((EditText) post.findViewById(R.id.ev_title)).setText("没钱也想悬赏");
		post.findViewById(R.id.cb_reward).performClick();
		post.findViewById(R.id.cb_first).performClick();
		// Picking the first reward with 0 gold is refused as soon as it is tapped.
		assertEquals("金币不足，请充值", lastToast());
		// Cleared so the next check sees a toast from the post tap, not the one left over.
		ShadowToast.reset();
		post.findViewById(R.id.tv_post).performClick();
		assertEquals("金币不足，请充值", lastToast());
		settle();
		// Still not finishing after a while: the post was not sent.
		assertTrue(!post.isFinishing());

		// without a reward it goes out as a help question
		post.findViewById(R.id.cb_first).performClick();
		// Unchecking the reward puts back the plain label.
		assertEquals("悬赏", text(post, R.id.cb_reward));
		send(post);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_dynamic)).getRefreshableView();
		pullDown(main, list);
		waitFor("the question", () -> "没钱也想悬赏".equals(text(row(list, 0), R.id.tv_title)));
		// Without a reward the fee area is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.ll_fee).getVisibility());
	}

	@Test
	public void attachmentsUploadFirstAndCanBeTakenOut() throws Exception {
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		// Asked by one user and answered by another, so the reply is not the asker's own.
		String qid = ask(register("13900100101"), "v0002", "0", "附件题", content("text", "", ""));
		MainActivity main = open(register("13900100102"));
		row(list(main, R.id.lv_dynamic), 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		final PostMsgActivity post = replyScreen(question);
		post.findViewById(R.id.tv_post).performClick();
		// An empty reply is refused before any upload.
		assertEquals("回复内容不能为空", lastToast());

		// a voice shorter than 3 seconds is dropped
		post.findViewById(R.id.cb_audio).performClick();
		View record = post.findViewById(R.id.bt_record);
		// Down and up with no looper time between them make a recording far below 3 seconds.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间太短", lastToast());

		// posting waits for the uploads
		((EditText) post.findViewById(R.id.et_content)).setText("正文");
		pick(post, jpeg());
		post.findViewById(R.id.tv_post).performClick();
		// The picture's upload has not been answered yet, so posting is held back.
		assertEquals("亲，数据还未上传完成，请稍等", lastToast());
		// settle gives the upload's reply time to arrive.
		settle();
		pick(post, jpeg());
		settle();
		List<View> blocks = new ArrayList<View>();
		// Attachment blocks are the children that hold an et_addcontent field; the content view
		// holds other children too.
		for (View v : children(post.findViewById(R.id.ll_content))) {
			if (v.findViewById(R.id.et_addcontent) != null) {
				blocks.add(v);
			}
		}
		// One block per picked picture: 2.
		assertEquals(2, blocks.size());
		((EditText) blocks.get(0).findViewById(R.id.et_addcontent)).setText("第一张");

		// taking the second picture out leaves the text as it was, and the reply can still be posted
		for (View v : views(blocks.get(1))) {
			if (v instanceof ImageButton) {
				v.performClick(); // the delete button (the app renumbers its id)
			}
		}
		// The main text field keeps its text after the block is taken out.
		assertEquals("正文", text(post, R.id.et_content));
		send(post);
		// The stored reply, the first in the question's reply list.
		JSONArray media = call("api/public/index/type/getreply/qid/" + qid).getJSONArray("info").getJSONObject(0).getJSONArray("media");
		// Two blocks: the main text, then the first picture with its description; the deleted
		// picture was not sent.
		assertEquals(2, media.length());
		assertEquals("正文", media.getJSONObject(0).getString("describe"));
		assertEquals("img", media.getJSONObject(1).getString("mtype"));
		assertEquals("第一张", media.getJSONObject(1).getString("describe"));
	}

	@Test
	public void followLikeAndReplyNeedLogin() throws Exception {
		String[] a = register("13900100111");
		// The question gets one reply so a like button is on screen.
		reply(a, ask(a, "v0002", "0", "游客看看", content("text", "", "")), "一条回复");
		MainActivity main = open(null);
		ListView list = list(main, R.id.lv_dynamic);
		// Following from the list as a guest.
		row(list, 0).findViewById(R.id.tv_addattention).performClick();
		loginDialogLeadsToLogin(main);
		row(list, 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		question.findViewById(R.id.tv_reply).performClick();
		loginDialogLeadsToLogin(question);
		ListView replies = list(question, R.id.lv_center);
		// The header plus the one reply.
		waitFor("the reply", () -> replies.getCount() == 2);
		row(replies, 1).findViewById(R.id.tv_zan).performClick();
		loginDialogLeadsToLogin(question);
		question.findViewById(R.id.tv_addattention).performClick();
		loginDialogLeadsToLogin(question);
		// None of the refused actions changed a count.
		assertEquals("0", text(row(replies, 1), R.id.tv_zan));
		assertEquals("0人关注", text(question, R.id.tv_attention));
	}

	@Test
	public void aRewardCountdownRunsDownThroughItsLastHourAndStopsWithTheScreen() throws Exception {
		// The question object is built by hand so its asking time can be set, then passed in the
		// Intent under the same key the list uses.
		JianghuAllData.JiangHuAllList q = new JianghuAllData.JiangHuAllList();
		q.id = ask(login("13800000001"), "v0010", "5", "快到期的悬赏", content("text", "", ""));
		q.type = "v0010";
		// Asked (23·60 − 1) minutes and 30 s ago, that is 22 h 59 min 30 s; the screen then reads
		// 01:00.
		q.addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - (23 * 60 - 1) * 60000L - 30000));
		ActivityController<JianghuReplyActivity> screen = Robolectric.buildActivity(JianghuReplyActivity.class,
				new Intent(app(), JianghuReplyActivity.class).putExtra("JiangHuAllList", q)).setup();
		JianghuReplyActivity question = screen.get();
		assertEquals("01:00", question.tv_time_hour.getText() + ":" + question.tv_time_minute.getText());
		for (int i = 0; i < 35; i++) {
			// Moves the looper's clock on one minute at a time, running the countdown's delayed
			// posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			if (i == 29) {
				// After 30 minutes (i from 0 to 29) the countdown reads 00:30.
				assertEquals("00:30", question.tv_time_hour.getText() + ":" + question.tv_time_minute.getText());
				screen.pause().stop().destroy(); // the countdown goes with the screen
			}
		}
		// Five more minutes passed after the screen was destroyed and the display stayed at 00:30.
		assertEquals("00:30", question.tv_time_hour.getText() + ":" + question.tv_time_minute.getText());
	}

	@Test
	public void attachmentsKeepTheirPlacesAndFailedUploadsOrRepliesCanBeRetried() throws Exception {
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		String[] a = register("13900100131");
		String qid = ask(a, "v0002", "0", "附件对号", content("text", "", ""));
		MainActivity main = open(a);
		row(list(main, R.id.lv_dynamic), 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		final PostMsgActivity post = replyScreen(question);
		post.findViewById(R.id.cb_image).performClick();
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		capture(post, CameraActivity.class, null); // a shot that can't be read adds nothing
		// No attachment block was added.
		assertTrue(post.findViewById(R.id.et_addcontent) == null);
		final byte[] picture = jpeg();
		serverDown(() -> { // an upload that fails is taken out
			// The Runnable cannot throw a checked exception, so pick's is rethrown unchecked.
			try {
				pick(post, picture);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Waits inside serverDown, so the upload runs while the unreachable proxy is still
			// set.
			waitFor("the failure", () -> "上传失败".equals(lastToast()));
		});
		// The failed upload's block is gone.
		assertTrue(post.findViewById(R.id.et_addcontent) == null);
		pick(post, jpeg()); // two pictures picked before their uploads answer, both taken out, then a voice
		pick(post, jpeg());
		settle();
		// Deletes both picture blocks, whether or not their uploads have answered yet.
		for (View v : views(post.findViewById(R.id.ll_content))) {
			if (v instanceof ImageButton) {
				v.performClick();
			}
		}
		record(post, 3);
		send(post);
		JSONArray media = call("api/public/index/type/getreply/qid/" + qid).getJSONArray("info").getJSONObject(0).getJSONArray("media");
		// Two blocks stored, the text block and the voice; index 1 is the voice.
		assertEquals(2, media.length());
		assertEquals("audio", media.getJSONObject(1).getString("mtype"));

		MainActivity.token = "expired"; // the server refuses the upload, then the reply; the reply can be sent again
		// A new reply screen, which sends the changed static token.
		final PostMsgActivity again = replyScreen(question);
		// Cleared so the wait below sees only toasts from this screen.
		ShadowToast.reset();
		pick(again, jpeg());
		waitFor("the refusal", () -> "上传失败".equals(lastToast()));
		assertTrue(again.findViewById(R.id.et_addcontent) == null);
		((EditText) again.findViewById(R.id.et_content)).setText("再来");
		again.findViewById(R.id.tv_post).performClick();
		waitFor("the reply refused", () -> "提交失败".equals(lastToast()));
		// After the refusal the post button is clickable again, so the reply can be sent once
		// more.
		assertTrue(again.findViewById(R.id.tv_post).isClickable());
	}

	@Test
	public void theAskersOwnAnswerCannotTakeTheReward() throws Exception {
		String[] boss = login("13800000001");
		String[] b = register("13900100121");
		String[] c = register("13900100122");
		// A question with a 20-gold reward.
		String qid = ask(boss, "v0010", "20", "自问自答不算", content("text", "", ""));
		reply(boss, qid, "我自己答");
		reply(b, qid, "我来答");
		// Replies come oldest first: index 0 is the asker's own, index 1 is b's.
		JSONArray rows = call("api/public/index/type/getreply/qid/" + qid).getJSONArray("info");
		for (String[] u : new String[][] { b, c }) {
			// Two likes on the asker's own answer reach the count the reward needs, yet must not
			// pay it out.
			like(u, rows.getJSONObject(0).getString("id"));
		}
		// b's balance after those likes, the base for the checks below.
		double won = Double.parseDouble(balance(b));
		MainActivity main = open(c);
		final ListView list = list(main, R.id.lv_dynamic);
		assertEquals("赢得悬赏需2个赞", text(row(list, 0), R.id.tv_fee_describe));
		row(list, 0).performClick();
		JianghuReplyActivity question = questionScreen(main);
		final ListView replies = list(question, R.id.lv_center);
		waitFor("the replies", () -> replies.getCount() == 3);
		// Row 2 is b's reply: the header, the asker's reply, then b's.
		final TextView like = (TextView) row(replies, 2).findViewById(R.id.tv_zan);
		like.performClick();
		waitFor("liked", () -> "1".equals(like.getText().toString()));
		// One like is short of two, so b's balance is unchanged.
		assertEquals(won, Double.parseDouble(balance(b)), 0.001);
		like(boss, rows.getJSONObject(1).getString("id"));
		// The asker's like is the second on b's reply: b gains 20.
		assertEquals(won + 20, Double.parseDouble(balance(b)), 0.001);
		pullDown(main, list);
		// After the reload the list row reports the reward as taken.
		waitFor("reward taken", () -> "悬赏成功".equals(text(row(list, 0), R.id.tv_fee_describe)));
	}

	@Test
	public void aPageThatDoesNotComeIsNotAddedByTheNextRefresh() throws Exception {
		String[] boss = login("13800000001");
		// 16 plain questions and 1 with a reward make 17, so page 2 exists; the reward question is
		// newest and first.
		for (int i = 0; i < 16; i++) {
			ask(boss, "v0002", "0", "无赏" + i, content("text", "", ""));
		}
		ask(boss, "v0010", "3", "有赏", content("text", "", ""));
		MainActivity main = open(boss);
		final ListView list = list(main, R.id.lv_dynamic);
		// Reaching the end with the server unreachable makes page 2 fail.
		serverDown(() -> {
			toTheEnd(list);
			settle();
		});
		// The adapter in place before the pull-down, to tell when the reload has replaced it.
		Object shown = list.getAdapter();
		pullDown(main, list);
		reloaded(list, shown);

		main.findViewById(R.id.rb_my).performClick();
		final ListView mine = myList(main, 0);
		// The asker's own questions: the first page, 15 of 17.
		waitFor("my questions", () -> mine.getCount() == 15);
		View reused = mine.getAdapter().getView(1, null, mine); // a question without reward, its row reused for one with
		mine.getAdapter().getView(0, reused, mine);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.my_listLayout).getVisibility());
		// The reward is shown with two decimals: 3 becomes 3.00.
		assertEquals("3.00", text(reused, R.id.my_goldNum_text));
		for (int i = 0; i < 2; i++) { // then the tab comes back; then a pull-down
			ShadowToast.reset();
			serverDown(() -> {
				toTheEnd(mine);
				waitFor("the failure", () -> "可能网络不太好，请求数据失败".equals(lastToast()));
			});
			// Held so reloaded can see the list replaced.
			Object before = mine.getAdapter();
			if (i == 0) { // swiped to 收到, which takes the tab out of the pager, and back
				((JiangHuPage) main.getContentFragment().mPagers.get(0)).vp_study.setCurrentItem(2, false);
				((JiangHuPage) main.getContentFragment().mPagers.get(0)).vp_study.setCurrentItem(0, false);
			} else {
				pullDown(main, mine);
			}
			// Either way the list comes back holding page 1 only; the failed page 2 is not added.
			reloaded(mine, before);
		}
	}

	/** Scrolls the list to its last row. */
	private static void toTheEnd(ListView list) {
		// Each 280-pixel drag up shows further rows; the loop ends once the last row is visible.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, 300, 20);
		}
	}

	/** Waits until the list of 15 rows is loaded again, then checks that it holds that one page only. */
	private static void reloaded(ListView list, Object before) {
		// Ends on a new adapter or a changed count, whichever shows the reload first; with the
		// same adapter and 15 rows it keeps waiting.
		waitFor("the reload", () -> list.getAdapter() != before || list.getCount() != 15);
		assertEquals(15, list.getCount());
	}

	// ---- the screens ----

	private static void loginDialogLeadsToLogin(Activity from) {
		// The latest AlertDialog, which the refused action showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("亲，你还没有登录哦", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.tv_ok_btn).performClick();
		assertTrue(!dialog.isShowing());
		Intent login = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is asked for with onlyLogin set to true.
		assertTrue(login.getBooleanExtra("onlyLogin", false));
	}

	/**
	 * Pre-order: the root first, then each child's subtree in turn.
	 */
	private static List<View> views(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup) {
			for (View v : children(root)) {
				out.addAll(views(v));
			}
		}
		return out;
	}

	private static List<View> children(View group) {
		List<View> out = new ArrayList<View>();
		// The cast requires a ViewGroup; any other view throws ClassCastException.
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			out.add(((ViewGroup) group).getChildAt(i));
		}
		return out;
	}

	/** The list of one tab of 江湖's "我的" view (0 发布, 1 回复&关注, 2 收到). */
	private static ListView myList(MainActivity main, int tab) {
		// The main screen's first page is the JiangHuPage; its own pages hold the three tabs by
		// index.
		JiangHuPage jianghu = (JiangHuPage) main.getContentFragment().mPagers.get(0);
		return ((PullToRefreshListView) ((BasePage) jianghu.mPagers.get(tab)).mRootView.findViewById(R.id.my_page_listview))
				.getRefreshableView();
	}

	private static void clickText(View root, String text) {
		// Clicks each TextView whose text matches, not just the first found.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
		// Runs at each view visited, so one call idles the looper many times.
		settleLayout();
	}

	/** The content of the popup window shown last. */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Stands in for the device's media store: it scans what the camera wrote and answers a gallery pick with its file. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * The path query answers with; pick sets it before delivering the gallery result.
		 */
		static String picked;
		/** The files scanned, by the URI each was given. */
		static final Map<String, String> files = new HashMap<String, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Numbered by the count of files scanned so far: the first call gets .../1, the second
			// .../2; the map never shrinks, so each URI is new.
			Uri uri = Uri.parse("content://media/external/file/" + (files.size() + 1));
			// arg is the path being scanned; capture reads it back through the URI the camera
			// Intent carries.
			files.put(uri.toString(), arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers any URI with one row whose DATA column is the picked path, so the URI pick
			// hands back needs no entry here.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// getType, insert, delete and update do nothing and answer null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The capture screen hands over to the system camera, which takes the shot into the file it was given. */
	private static void capture(Activity from, Class<? extends Activity> type, byte[] shot) throws Exception {
		// The asking screen's for-result record, whose Intent carries the capture screen's result
		// back.
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity capture = next(from, type);
		// Drops the capture screen's plain start record; the for-result read below yields the
		// camera Intent.
		shadowOf(capture).getNextStartedActivity();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		// EXTRA_OUTPUT is a URI FakeMedia.call gave out; its map gives the file path behind it.
		File file = new File(FakeMedia.files.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()));
		if (shot != null) {
			Files.write(file.toPath(), shot);
		} else {
			// With shot null the file is removed, so the result points at nothing.
			file.delete(); // the camera kept nothing
		}
		// Null data: the shot is in the file, not in the result.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		// Then the capture screen's own result goes back to the screen that asked.
		shadowOf(from).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** A picture chosen in the gallery. */
	private static void pick(Activity from, byte[] picture) throws Exception {
		from.findViewById(R.id.cb_image).performClick();
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		// A nanoTime name gives each pick its own file, so a later pick does not overwrite an
		// earlier one.
		File file = new File(app().getExternalFilesDir(null), System.nanoTime() + ".jpg");
		Files.write(file.toPath(), picture);
		FakeMedia.picked = file.getPath();
		// Drops the gallery's plain start record so later next() calls see only later starts.
		shadowOf(from).getNextStartedActivity();
		Intent gallery = shadowOf(from).getNextStartedActivityForResult().intent;
		// FakeMedia.query answers with the picked path whatever number this URI carries.
		shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Taps 发表, again while the screen asks to wait for its uploads, until the post is sent. */
	private static void send(final PostMsgActivity post) {
		// Cleared so a stale wait toast does not trigger a second tap.
		ShadowToast.reset();
		post.findViewById(R.id.tv_post).performClick();
		waitFor("posted", () -> {
			// Each time the wait toast shows, it is cleared and 发表 tapped again; the loop ends
			// when the screen finishes.
			if ("亲，数据还未上传完成，请稍等".equals(lastToast())) {
				ShadowToast.reset();
				post.findViewById(R.id.tv_post).performClick();
			}
			return post.isFinishing();
		});
	}

	/** Holds the record button until the screen counts the seconds, the microphone filling the file the app named. */
	private static void record(final PostMsgActivity post, final int seconds) throws Exception {
		// The audio box shows the record button.
		post.findViewById(R.id.cb_audio).performClick();
		View button = post.findViewById(R.id.bt_record);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Waits until the timer shows the seconds and a quote, e.g. 3" for record(post, 3), with
		// waitFor sleeping 20 ms of real time between idles.
		waitFor("the recording", () -> text(post, R.id.tv_time).equals(seconds + "\""));
		File newest = null;
		// The newest file in wuliuke/audio on external storage; with >= a tie goes to the file
		// listed later.
		for (File f : new File(Environment.getExternalStorageDirectory(), "wuliuke/audio").listFiles()) {
			newest = newest == null || f.lastModified() >= newest.lastModified() ? f : newest;
		}
		// Overwritten with a header of the same length, so the duration read from the file matches
		// the timer.
		Files.write(newest.toPath(), mp4(seconds));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Confirms the recording after the finger is lifted.
		post.findViewById(R.id.bt_record_complete).performClick();
	}

	/** Taps 回复 on a question and opens the reply screen it starts for a result. */
	private static PostMsgActivity replyScreen(JianghuReplyActivity question) {
		question.findViewById(R.id.tv_reply).performClick();
		// The for-result record is dropped, since no result is handed back from these screens;
		// next() reads the plain one.
		shadowOf(question).getNextStartedActivityForResult();
		return next(question, PostMsgActivity.class);
	}

	/** The question screen a list opened, once its replies have come (it shows the question as their header). */
	private static JianghuReplyActivity questionScreen(Activity from) {
		JianghuReplyActivity question = reach(from, JianghuReplyActivity.class);
		// list() waits until at least one row, the question header, is there.
		list(question, R.id.lv_center);
		return question;
	}

	/**
	 * Like next(), but the Intent reaches the new Activity through a Parcel, as it does on a device, so that the
	 * question a list hands over is the new screen's own copy.
	 */
	private static <T extends Activity> T reach(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		// The Intent goes through a Parcel and is read back at position 0 as a new object.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// Extras are unparcelled when first read; this loader lets classes of the app in them,
		// such as JiangHuAllList, be found.
		copy.setExtrasClassLoader(type.getClassLoader());
		T activity = Robolectric.buildActivity(type, copy).setup().get();
		// One idle so the new screen's first layout and posted work run.
		settleLayout();
		return activity;
	}

	/** The app started by a user (signed in when u is given), with the red-packet cover it opens over 江湖 put away. */
	private static MainActivity open(String[] u) {
		if (u != null) {
			// Written before startMain so the started app finds the login.
			signIn(u);
		}
		MainActivity main = startMain();
		// Drains each start the main screen made, the red-packet cover included, so later next()
		// or reach() calls read starts the test's taps made.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	private static ListView list(Activity a, int id) {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// Waits until the first rows have come from the server.
		waitFor("the list", () -> list.getCount() > 0);
		return list;
	}

	/** The row at position, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the row into view; the idle lays the list out again before children
		// are read.
		list.setSelection(position);
		settleLayout();
		// The index among the shown children: position 15 with 12 as the first visible position
		// gives child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The pictures shown in a question's or reply's content. */
	private static List<View> images(View content) {
		List<View> out = new ArrayList<View>();
		for (View v : children(content)) {
			if (v instanceof ImageView) {
				out.add(v);
			}
		}
		return out;
	}

	private static void settleLayout() {
		// One idle, with no wall-clock wait, unlike settle: enough for posted layout work, not for
		// a network reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// The view must be a TextView; a missing id gives null and a NullPointerException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Pulls the list down from its top, the way a user asks for a refresh. */
	private static void pullDown(Activity a, ListView list) {
		// Scrolled to the top first, since the pull is taken as a refresh only from there.
		list.setSelection(0);
		settleLayout();
		// Drags the list's parent 380 pixels down, from 20 to 400, in 38-pixel steps.
		drag((View) list.getParent(), 20, 400);
	}

	/** A finger drag from y to y, slow enough not to fling. */
	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// One down event, ten moves 50 ms apart, and an up, all in the same gesture with start
		// time t.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i lands at from + (to − from)·i/10: drag(list, 300, 20) goes 28 pixels up each
			// step and ends at 20.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		}
		// The up comes 2000 ms after the down, well after the last move, so the finger leaves with
		// little speed.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, to, 0));
		settleLayout();
	}

	// ---- set-up calls made straight to the server, as other users' phones would make them ----

	private static JSONObject call(String route, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv holds key, value pairs; an odd count runs past the array on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			// Values are URL-encoded, keys taken as they stand: ("mobile", "139...") becomes
			// mobile=139....
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return send(route, null, body.toString().getBytes("UTF-8"));
	}

	private static JSONObject send(String route, String type, byte[] body) throws Exception {
		// setDoOutput makes this a POST; the route rides in the r query parameter.
		HttpURLConnection c = (HttpURLConnection) new URL("https://edu-server.example/edu/index.php?r=" + route).openConnection();
		c.setReadTimeout(10000);
		c.setDoOutput(true);
		if (type != null) {
			c.setRequestProperty("Content-Type", type);
		}
		c.getOutputStream().write(body);
		return new JSONObject(new String(readAll(c.getInputStream()), "UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until the stream's end returns −1, gathering each chunk of up to 4096 bytes.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** A new user: {uid, token}. */
	private static String[] register(String phone) throws Exception {
		// Asks for a registration code first; sms then reads that code from the in-JVM server.
		call("api/public/index/type/getregistercode", "mobile", phone);
		JSONObject info = call("api/public/index/type/reg", "mobile", phone, "pwd", "abc123", "vcode", sms(phone)).getJSONObject("info");
		// {uid, token} taken from info.userinfo.id and info.token.access_token.
		return new String[] { info.getJSONObject("userinfo").getString("id"), info.getJSONObject("token").getString("access_token") };
	}

	/** The login the app keeps, as LoginActivity stores it. */
	private static void signIn(String[] u) {
		// The same preference keys, userId and token, that open() relies on the started app
		// finding.
		PrefUtils.putString(app(), "userId", u[0]);
		PrefUtils.putString(app(), "token", u[1]);
	}

	/** A login, as the login screen makes it: {uid, token}. */
	private static String[] login(String phone) throws Exception {
		// The server's login call, as the login screen makes it; the reply has the same shape as
		// registration's.
		JSONObject info = call("api/public/index/type/login", "mobile", phone, "pwd", "abc123", "exp", "86400000").getJSONObject("info");
		return new String[] { info.getJSONObject("userinfo").getString("id"), info.getJSONObject("token").getString("access_token") };
	}

	/** The balance as the server gives it. */
	private static String balance(String[] u) {
		// Checked exceptions are wrapped so balance can be called inside waitFor's lambdas.
		try {
			return call("api/auth/index/type/getusergold/", "uid", u[0], "token", u[1]).getJSONObject("info").getString("num");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A file uploaded the way the app uploads attachments; its URL. */
	private static String upload(String[] u, String name, byte[] data) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// uid and token as plain form fields, each opened by the boundary b0.
		for (String[] f : new String[][] { { "uid", u[0] }, { "token", u[1] } }) {
			body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		}
		// The file part, named file with the given filename and followed by the raw bytes.
		body.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		// The reply's info is the uploaded file's URL.
		return send("api/auth/index/type/uploade", "multipart/form-data; boundary=b0", body.toByteArray()).getString("info");
	}

	/** The post body the app builds: ctype, describe, url for each block. */
	private static String content(String... blocks) throws Exception {
		JSONArray media = new JSONArray();
		// Steps three at a time: content("text", "a", "") gives
		// {"media":[{"ctype":"text","describe":"a","url":""}]}; the count must be a multiple of
		// three.
		for (int i = 0; i < blocks.length; i += 3) {
			media.put(new JSONObject().put("ctype", blocks[i]).put("describe", blocks[i + 1]).put("url", blocks[i + 2]));
		}
		return new JSONObject().put("media", media).toString();
	}

	/** Asks a question; its id. */
	private static String ask(String[] u, String subtype, String reward, String title, String content) throws Exception {
		// Posts the question, then reads back its id.
		call("api/public/index/type/addforumcontent", "ftype", "q", "subtype", subtype, "reward", reward, "title", title,
				"content", content, "uid", u[0], "token", u[1]);
		// The first entry of page 0 is the newest, so the question just asked, as row 0 of the
		// app's list also shows.
		return call("api/public/index/type/getqustionall", "num", "0").getJSONArray("info").getJSONObject(0).getString("id");
	}

	private static void like(String[] u, String rid) throws Exception {
		// A like on one reply by the given user.
		call("api/public/index/type/replypraise", "replyid", rid, "uid", u[0], "token", u[1]);
	}

	private static void reply(String[] u, String qid, String text) throws Exception {
		// A reply with a single text block and no attachment.
		call("api/public/index/type/addforumcontent", "ftype", "r", "questionid", qid, "content", content("text", text, ""), "uid",
				u[0], "token", u[1]);
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40×30 RGB image with untouched pixels, encoded as JPEG by ImageIO.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** An MPEG-4 file head whose movie header says it lasts the given seconds. */
	private static byte[] mp4(int seconds) {
		// 116 bytes: a moov box of 116 holding an mvhd box of 108; the unwritten tail stays zero.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(116);
		// After version/flags and the two time fields come the timescale 1000 and the duration
		// seconds·1000, so mp4(7) lasts 7000/1000 = 7 s.
		b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000)
				.putInt(seconds * 1000);
		return b.array();
	}
}
