/*
 * Drives the personal tab end to end through Robolectric against the replacement server: each test
 * opens MainActivity, logs in with a seeded account or registers a fresh phone, then walks into
 * messages, play records, feedback, account balance, pay records, bank cards or withdrawal and
 * checks what the screens show. The helpers share one MainActivity controller, filled by
 * personalTab(), so back() always resumes the last MainActivity that personalTab() built. Screens
 * are reached by tapping views and taking the next started activity with next(). Replies from the
 * server are waited for with waitFor() rather than assumed after settle(). The red-packet event is
 * switched off before each test and restored after it.
 */
package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.wuliuke.activity.BasicinfoActivity;
import com.valritia.wuliuke.activity.CurriculumActivity;
import com.valritia.wuliuke.activity.FeedbackActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.MsgDetailsActivity;
import com.valritia.wuliuke.activity.MyMessageActivity;
import com.valritia.wuliuke.activity.PayRecordActivity;
import com.valritia.wuliuke.activity.PlayActivity;
import com.valritia.wuliuke.activity.PlayRecordActivity;
import com.valritia.wuliuke.activity.RegistActivity;
import com.valritia.wuliuke.activity.RegistCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/**
 * 个人: the personal tab, messages, play records, feedback, balance and records, bank cards and withdrawal,
 * driven from MainActivity through the screens against the server replacement.
 */
public class PersonalTest extends AppTestBase {

	/**
	 * Seeded account that already has a profile, a balance and pay records on the server.
	 */
	private static final String WANG = "13800000001";
	/**
	 * Base for registered phones, 11 digits starting 1357: the clock's last five digits times 100
	 * are added, so 12345 gives 13571234500. Each run therefore starts from its own base, and
	 * register() steps up by one from it.
	 */
	private static long lastPhone = 13570000000L + System.currentTimeMillis() % 100000 * 100;

	/**
	 * Controller of the MainActivity built by the latest personalTab(); back() pauses and resumes
	 * it.
	 */
	private ActivityController<MainActivity> main;

	/** These jobs don't need the red-packet event, whose cover would open over MainActivity. */
	@Before
	public void noEvent() throws Exception {
		// Turns the event off with the same timing and advertiser count that eventBack() restores.
		Server.event(false, -10, 2870, 4);
	}

	/**
	 * Puts back the event that the other test classes expect to be running.
	 */
	@After
	public void eventBack() throws Exception {
		// Switched on, started ten minutes ago, running for about two more days, with four
		// advertisers.
		Server.event(true, -10, 2870, 4);
	}

	/** MainActivity as the launcher starts it, switched to its 个人 tab. */
	private MainActivity personalTab() {
		// A new MainActivity each call; any earlier controller held in main is replaced.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the tab's first requests and layout finish before the tab is switched.
		settle();
		((RadioButton) main.get().findViewById(R.id.rb_personal)).performClick();
		// Lets the personal tab fill its menu and header before callers look up rows.
		settle();
		return main.get();
	}

	/** Back on MainActivity from a screen it opened: it resumes. */
	private MainActivity back() {
		// Stands in for returning from a child screen: onResume is where MainActivity refreshes
		// the badge and the header.
		main.pause().resume();
		settle();
		return main.get();
	}

	/** Logs in through the personal tab's header and LoginActivity. */
	private MainActivity login(String phone) {
		MainActivity m = personalTab();
		// The header opens LoginActivity while no one is logged in.
		m.findViewById(R.id.ll_user).performClick();
		final LoginActivity login = next(m, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.tv_submit).performClick();
		// LoginActivity finishes only after the server accepts the password.
		waitFor("login", () -> login.isFinishing());
		// Hands MainActivity the login's result code as onActivityResult would, with no data
		// intent.
		shadowOf(m).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		settle();
		return m;
	}

	/** Registers a new phone through LoginActivity, RegistActivity and RegistCodeActivity; the app starts again logged in. */
	private MainActivity register() throws Exception {
		// Pre-increment, so the first registration of a run uses base plus one and the phone stays
		// unique within the run.
		String phone = String.valueOf(++lastPhone);
		MainActivity m = personalTab();
		m.findViewById(R.id.ll_user).performClick();
		LoginActivity login = next(m, LoginActivity.class);
		login.findViewById(R.id.tv_registered).performClick();
		final RegistActivity regist = next(login, RegistActivity.class);
		((EditText) regist.findViewById(R.id.et_phone)).setText(phone);
		regist.findViewById(R.id.tv_code).performClick();
		// RegistCodeActivity is started only after the server has sent the SMS code.
		waitFor("register code", () -> shadowOf(regist).peekNextStartedActivity() != null);
		RegistCodeActivity code = next(regist, RegistCodeActivity.class);
		((EditText) code.findViewById(R.id.et_pwd)).setText("abc123");
		((EditText) code.findViewById(R.id.et_code)).setText(sms(phone));
		code.findViewById(R.id.tv_regist).performClick();
		// The token is static, so it stays set for the new MainActivity that personalTab() builds
		// next.
		waitFor("registered", () -> MainActivity.token != null);
		// Registration ends on BasicinfoActivity. The test leaves it there and starts MainActivity
		// again.
		assertEquals(BasicinfoActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
		return personalTab();
	}

	/**
	 * Personal menu rows used here: 0 messages, 2 play records, 3 account, 4 feedback.
	 */
	private static ListView menu(MainActivity m) {
		return (ListView) m.findViewById(R.id.lv_center);
	}

	/**
	 * The unread count sits on the messages row; it is GONE at zero or when logged out.
	 */
	private static TextView badge(MainActivity m) {
		return (TextView) row(menu(m), 0).findViewById(R.id.tv_drop);
	}

	/** The row shown for a list position. */
	private static View row(AbsListView list, int position) {
		// Only rows on screen are children, so a position off screen gives null here. Callers
		// scroll first, as playRecordsNewestFirst does with setSelection.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row. */
	private static void tap(AbsListView list, int position) {
		// Goes through the list's item-click listener with the row's own view and id, as a real
		// tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A message list's titles, in order. */
	private static List<String> titles(ListView list) {
		// Only rows on screen are read, which covers the three or fewer messages these tests use.
		String[] out = new String[list.getChildCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = text(list.getChildAt(i), R.id.tv_msg);
		}
		return Arrays.asList(out);
	}

	/** Opens a message of the list; its row turns black once the server has it as read. */
	private static void read(final ListView list, final int position) {
		tap(list, position);
		// Waits on the tapped row's own text view. The colour changes only after the server's
		// reply, not on the tap itself.
		waitFor("read", () -> ((TextView) row(list, position).findViewById(R.id.tv_msg)).getCurrentTextColor() == Color.BLACK);
	}

	/**
	 * Waits for exactly the expected row count, so an earlier, longer list does not pass.
	 */
	private static MyMessageActivity messages(MainActivity m, int rows) {
		tap(menu(m), 0);
		MyMessageActivity msgs = next(m, MyMessageActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.lv_list);
		waitFor(rows + " messages", () -> list.getChildCount() == rows);
		return msgs;
	}

	@Test
	public void personalTabShowsMyProfileAndUnreadCount() {
		MainActivity m = login(WANG);
		assertEquals(Arrays.asList("老王", "顺达快运", "仓库管理员"), texts(m.findViewById(R.id.ll_user)));
		TextView badge = badge(m);
		tap(menu(m), 0);
		MyMessageActivity msgs = next(m, MyMessageActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.lv_list);
		waitFor("messages", () -> list.getChildCount() > 0);
		int unread = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// The unread colour. Read rows are drawn in another colour.
			unread += ((TextView) list.getChildAt(i).findViewById(R.id.tv_msg)).getCurrentTextColor() == Color.parseColor("#108495") ? 1 : 0;
		}
		// A hidden badge counts as zero unread.
		assertEquals(String.valueOf(unread), badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0");
	}

	@Test
	public void unreadBadgeCountsDownAndGoesAtZero() throws Exception {
		MainActivity m = register();
		// A new account starts with three unread welcome messages.
		assertEquals("3", badge(m).getText().toString());
		MyMessageActivity msgs = messages(m, 3);
		ListView list = (ListView) msgs.findViewById(R.id.lv_list);
		read(list, 0);
		final MainActivity one = back();
		// The badge is refreshed from the server on resume, so the test waits for it instead of
		// asserting at once.
		waitFor("badge 2", () -> "2".equals(badge(one).getText().toString()));
		assertEquals(View.VISIBLE, badge(one).getVisibility());
		read(list, 1);
		read(list, 2);
		final MainActivity none = back();
		// At zero the badge is hidden rather than showing 0.
		waitFor("badge gone", () -> badge(none).getVisibility() == View.GONE);
	}

	@Test
	public void messageOpenedIsReadAndDeletedIsGone() throws Exception {
		MainActivity m = register();
		MyMessageActivity msgs = messages(m, 3);
		final ListView list = (ListView) msgs.findViewById(R.id.lv_list);
		// Newest message first.
		assertEquals(Arrays.asList("红包活动预告", "新课上线", "欢迎来到物留客"), titles(list));

		// Opening a message marks it read; read() also opens MsgDetailsActivity, checked next.
		read(list, 1);
		MsgDetailsActivity detail = next(msgs, MsgDetailsActivity.class);
		assertEquals("新课上线", text(detail.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("职场提升分类新增课程《物流人的职场沟通》，快去学习吧。", text(detail.getWindow().getDecorView(), R.id.tv_content));

		// Row 0 is still unread here; deleting it also lowers the badge.
		tap(list, 0);
		final MsgDetailsActivity first = next(msgs, MsgDetailsActivity.class);
		first.findViewById(R.id.tv_delete).performClick();
		waitFor("deleted", () -> first.isFinishing());
		assertEquals("删除成功", lastToast());

		final MainActivity back = back();
		// Of three unread, one was read and one deleted, leaving one.
		waitFor("badge 1", () -> "1".equals(badge(back).getText().toString()));
		msgs = messages(back, 2);
		ListView again = (ListView) msgs.findViewById(R.id.lv_list);
		assertEquals(Arrays.asList("新课上线", "欢迎来到物留客"), titles(again));
		// After the list is rebuilt, the read message shows in this colour, not the black seen
		// right after tapping.
		assertEquals(Color.parseColor("#333333"), ((TextView) row(again, 0).findViewById(R.id.tv_msg)).getCurrentTextColor());
		// The remaining unread message keeps the unread colour.
		assertEquals(Color.parseColor("#108495"), ((TextView) row(again, 1).findViewById(R.id.tv_msg)).getCurrentTextColor());
	}

	@Test
	public void playRecordsNewestFirst() throws Exception {
		MainActivity m = register();
		((RadioButton) m.findViewById(R.id.rb_study)).performClick();
		// The study tab's top grid of courses. Its first course has more than three lesson rows.
		final GridView top = (GridView) m.findViewById(R.id.mgv_head);
		waitFor("courses", () -> top.getChildCount() > 0);
		tap(top, 0);
		CurriculumActivity course = next(m, CurriculumActivity.class);
		final ExpandableListView lessons = (ExpandableListView) course.findViewById(R.id.elv_curriculum);
		// More than three rows, so the two lessons played come after any header views and are real
		// lessons.
		waitFor("lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() > 3);
		String[] played = new String[2];
		for (int i = 0; i < 2; i++) {
			// Header views come before lesson rows in the list positions.
			int position = lessons.getHeaderViewsCount() + i;
			// Scrolls the lesson into view so row() finds its view.
			lessons.setSelection(position);
			settle();
			// Removes the number prefix such as "1. ", because play records show the bare lesson
			// title.
			played[i] = text(row(lessons, position), R.id.tv_title).replaceFirst("^\\d+\\. ", "");
			tap(lessons, position);
			final CurriculumActivity c = course;
			// PlayActivity starts only after the play request is answered. getNextStartedActivity
			// then consumes the start, so the next lesson waits for its own.
			waitFor("play", () -> shadowOf(c).peekNextStartedActivity() != null);
			assertEquals(PlayActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
		}

		m = back();
		((RadioButton) m.findViewById(R.id.rb_personal)).performClick();
		settle();
		tap(menu(m), 2);
		PlayRecordActivity records = next(m, PlayRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.lv_play);
		// Two group headers and two records.
		waitFor("records", () -> list.getChildCount() == 4);
		// A today header, the later lesson first, then an earlier-group header with no older
		// records for a new account.
		assertEquals(Arrays.asList("今天", "播放了--" + played[1], "播放了--" + played[0], "更早"),
				Arrays.asList(texts(list.getChildAt(0)).get(0), texts(list.getChildAt(1)).get(0), texts(list.getChildAt(2)).get(0),
						texts(list.getChildAt(3)).get(0)));
	}

	@Test
	public void feedbackSentIsListedAndEmptyIsRefused() throws Exception {
		MainActivity m = register();
		tap(menu(m), 4);
		FeedbackActivity feedback = next(m, FeedbackActivity.class);
		settle();
		final EditText content = (EditText) feedback.findViewById(R.id.et_content);
		feedback.findViewById(R.id.tv_submit).performClick();
		// Refused locally, without a request, so the toast is there straight after the click.
		assertEquals("反馈内容不能为空", lastToast());

		// Surrounding spaces are trimmed before sending, as the listed text shows.
		content.setText("  视频能不能加个倍速  ");
		feedback.findViewById(R.id.tv_submit).performClick();
		final ListView list = (ListView) feedback.findViewById(R.id.lv_list);
		waitFor("feedback listed", () -> list.getChildCount() == 1);
		assertEquals("感谢您的反馈", lastToast());
		// The input is cleared once the feedback is accepted.
		assertEquals("", content.getText().toString());
		assertEquals("视频能不能加个倍速", text(list.getChildAt(0), R.id.tv_content));

		m = back();
		tap(menu(m), 4);
		FeedbackActivity again = next(m, FeedbackActivity.class);
		final ListView kept = (ListView) again.findViewById(R.id.lv_list);
		// The list comes back from the server for this user on a new screen.
		waitFor("feedback kept", () -> kept.getChildCount() == 1);
		assertEquals("视频能不能加个倍速", text(kept.getChildAt(0), R.id.tv_content));
	}

	@Test
	public void balanceAndRecordsWithDetail() {
		MainActivity m = login(WANG);
		tap(menu(m), 3);
		BalanceOfAccountActivity account = next(m, BalanceOfAccountActivity.class);
		final TextView balance = (TextView) account.findViewById(R.id.tv_balance);
		// The balance shows "0" until the server answers, so any other value means it has loaded.
		waitFor("balance", () -> !"0".equals(balance.getText().toString()));
		account.findViewById(R.id.tv_payrecords).performClick();
		PayRecardsActivity records = next(account, PayRecardsActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.lv_Now);
		waitFor("records", () -> list.getChildCount() > 0);
		View newest = row(list, 0);
		// The newest record's balance after the operation is the current balance.
		assertEquals("余额：" + balance.getText() + "金币", text(newest, R.id.personal_BalanceAcount_Text));

		tap(list, 0);
		PayDrawDetailActivity detail = next(records, PayDrawDetailActivity.class);
		final View d = detail.getWindow().getDecorView();
		// Detail fields arrive with the server's reply; an order number starting with this prefix
		// means they have.
		waitFor("detail", () -> text(d, R.id.trade_OrderText).startsWith("WLK"));
		assertEquals(text(newest, R.id.personal_opationSum_Text), text(d, R.id.widthwidth_account));
		assertEquals(text(newest, R.id.personal_opationTime_Text), text(d, R.id.operation_timeText));
		assertEquals(text(newest, R.id.personal_opation_Text), text(d, R.id.BeiZhu_Text));
		assertEquals(balance.getText().toString(), text(d, R.id.balanceAccount_Text));
		// Each record is one of four kinds: withdrawal, reward, top-up or refund.
		assertTrue(Arrays.asList("提现", "悬赏", "充值", "退回").contains(text(d, R.id.widthdraw_type_Text)));
	}

	/** From 我的账户 to 提现 (DrawMoneyActivity), once the card list has come. */
	private DrawMoneyActivity drawMoney(MainActivity m) {
		tap(menu(m), 3);
		BalanceOfAccountActivity account = next(m, BalanceOfAccountActivity.class);
		account.findViewById(R.id.tv_drawmoney).performClick();
		DrawMoneyActivity draw = next(account, DrawMoneyActivity.class);
		final ListView cards = (ListView) draw.findViewById(R.id.personal_my_showBCInfoListView);
		// Even without a bound card the list has a row, the add-card row, so this wait ends for
		// new accounts too.
		waitFor("cards", () -> cards.getChildCount() > 0);
		return draw;
	}

	/** Fills AddBackCardActivity and sends it. */
	private static void addCard(final AddBackCardActivity add, String name, String number) {
		((EditText) add.findViewById(R.id.personal_dw_BCNameEditText)).setText(name);
		((EditText) add.findViewById(R.id.personal_dw_BCnumEditText)).setText(number);
		// The next-step view stays unclickable until a name is entered, so this click may do
		// nothing.
		add.findViewById(R.id.personal_addBC2_nextLayout).performClick();
	}

	@Test
	public void bankCardAddedShownAndRemovedWithCode() throws Exception {
		MainActivity m = register();
		DrawMoneyActivity draw = drawMoney(m);
		ListView cards = (ListView) draw.findViewById(R.id.personal_my_showBCInfoListView);
		assertTrue(texts(cards).contains("添加银行卡"));
		// With no card, row 0 is the add-card row.
		tap(cards, 0);
		final AddBackCardActivity add = next(draw, AddBackCardActivity.class);
		addCard(add, "张三", "6222021234567890123");
		// AddBackCardActivity finishes only after the server binds the card, and then starts
		// DrawMoneyActivity again.
		waitFor("card added", () -> add.isFinishing());
		assertEquals("添加银行卡成功", lastToast());
		draw = next(add, DrawMoneyActivity.class);
		final ListView mine = (ListView) draw.findViewById(R.id.personal_my_showBCInfoListView);
		// Waits for exactly one entry, so the add-card row from before does not pass.
		waitFor("card shown", () -> mine.getChildCount() > 0 && mine.getAdapter().getCount() == 1);
		// The bank is named for the number, and the 19 digits are masked to the first four and
		// last four.
		assertEquals(Arrays.asList("工商银行", "6222***********0123"), texts(mine));

		// Unbinding is offered on a long click, which Robolectric's list has no gesture for, so
		// the listener is called directly.
		mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final DrawMoneyActivity d = draw;
		// The code screen opens only after the server sends the SMS.
		waitFor("unbind code", () -> shadowOf(d).peekNextStartedActivity() != null);
		RemoveBackDialogActivity remove = next(draw, RemoveBackDialogActivity.class);
		final View r = remove.getWindow().getDecorView();
		waitFor("phone shown", () -> text(r, R.id.personal_DWphoneNum_Text).startsWith("已经往手机"));
		// The account registered last in this test is lastPhone.
		String phone = String.valueOf(lastPhone);
		// The 11-digit phone keeps its first three and last three digits, with five stars between.
		assertEquals("已经往手机" + phone.substring(0, 3) + "*****" + phone.substring(8) + "发送验证码", text(r, R.id.personal_DWphoneNum_Text));
		String code = sms(phone);
		((EditText) remove.findViewById(R.id.gpv_customUi)).setText(wrong(code));
		remove.findViewById(R.id.personal_input_YanZhengText).performClick();
		waitFor("wrong code refused", () -> "验证码错误".equals(lastToast()));
		// A wrong code leaves the button on confirm, so the user can try again.
		assertEquals("确定", text(r, R.id.personal_input_YanZhengText));
		((EditText) remove.findViewById(R.id.gpv_customUi)).setText(code);
		remove.findViewById(R.id.personal_input_YanZhengText).performClick();
		waitFor("removed", () -> "解除绑定成功".equals(lastToast()));
		// On success the button turns to done. Tapping it goes to the account screen, not back to
		// the card list.
		assertEquals("完成", text(r, R.id.personal_input_YanZhengText));
		remove.findViewById(R.id.personal_input_YanZhengText).performClick();
		next(remove, BalanceOfAccountActivity.class);

		m = back();
		// Unbinding leaves the add-card row as the only row again.
		assertTrue(texts(drawMoney(m).findViewById(R.id.personal_my_showBCInfoListView)).contains("添加银行卡"));
	}

	private static String wrong(String code) {
		// Raises the first digit by one, wrapping 9 to 0, so the code always differs in that
		// digit: 4821 gives 5821 and 9821 gives 0821.
		return (code.charAt(0) == '9' ? "0" : String.valueOf((char) (code.charAt(0) + 1))) + code.substring(1);
	}

	@Test
	public void bankCardRules() throws Exception {
		MainActivity m = register();
		DrawMoneyActivity draw = drawMoney(m);
		tap((ListView) draw.findViewById(R.id.personal_my_showBCInfoListView), 0);
		final AddBackCardActivity add = next(draw, AddBackCardActivity.class);
		View nextStep = add.findViewById(R.id.personal_addBC2_nextLayout);
		((EditText) add.findViewById(R.id.personal_dw_BCnumEditText)).setText("6222021234567890123");
		// The next step turns clickable only once a name is entered.
		assertFalse("no name, no next step", nextStep.isClickable());
		// Name but no number: the click is refused on the spot with a toast.
		addCard(add, "张三", "");
		assertFalse(nextStep.isClickable());
		assertEquals("请输入一个正确的银行卡号码！", lastToast());
		// Eight digits pass the local check but are refused after a request, so the test waits for
		// the toast.
		addCard(add, "张三", "62220212");
		waitFor("short number refused", () -> "请输入一个正确的银行卡号码！".equals(lastToast()));
		assertFalse(add.isFinishing());

		// A 16-digit number is accepted.
		addCard(add, "张三", "6228481234567890");
		waitFor("card added", () -> add.isFinishing());
		draw = next(add, DrawMoneyActivity.class);
		// A second card is tried through the add-card view, which shows once a card is bound.
		draw.findViewById(R.id.personal_addbankCardLayout).performClick();
		final AddBackCardActivity second = next(draw, AddBackCardActivity.class);
		addCard(second, "张三", "6222021234567890123");
		// The server refuses a second card, and the screen stays open.
		waitFor("one card only", () -> "您已绑定银行卡，请先解除绑定".equals(lastToast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void withdrawWithCodeLowersBalance() throws Exception {
		MainActivity m = login(WANG);
		DrawMoneyActivity draw = drawMoney(m);
		tap((ListView) draw.findViewById(R.id.personal_my_showBCInfoListView), 0);
		final AddBackCardActivity add = next(draw, AddBackCardActivity.class);
		// The last four digits appear in the withdrawal record's text at the end of this test.
		addCard(add, "王磊", "6217001234567894321");
		waitFor("card added", () -> add.isFinishing());
		draw = next(add, DrawMoneyActivity.class);
		final ListView cards = (ListView) draw.findViewById(R.id.personal_my_showBCInfoListView);
		waitFor("card shown", () -> cards.getChildCount() > 0 && cards.getAdapter().getCount() == 1);
		final EditText amount = (EditText) draw.findViewById(R.id.personal_addBC_EditText);
		// The hint gives the most the user can withdraw. It arrives once the card and earnings
		// have loaded.
		waitFor("limit shown", () -> amount.getHint() != null && amount.getHint().toString().startsWith("您目前最多可提现"));
		// Leaves DrawMoneyActivity open; draw and amount are still used below.
		m = back();
		tap(menu(m), 3);
		BalanceOfAccountActivity account = next(m, BalanceOfAccountActivity.class);
		final TextView balance = (TextView) account.findViewById(R.id.tv_balance);
		waitFor("balance", () -> !"0".equals(balance.getText().toString()));
		// Read before withdrawing, to compare with the balance after.
		double before = Double.parseDouble(balance.getText().toString());

		// More than the earnings (300) and less than the gold: the server refuses, and the dialog doesn't say it's done.
		final DrawMoneyActivity d = draw;
		amount.setText("400");
		draw.findViewById(R.id.personal_addBC_nextLayout).performClick();
		waitFor("withdraw code", () -> shadowOf(d).peekNextStartedActivity() != null);
		WidthDrawDialogActivity refused = next(draw, WidthDrawDialogActivity.class);
		((EditText) refused.findViewById(R.id.gpv_customUi)).setText(sms(WANG));
		refused.findViewById(R.id.personal_input_YanZhengText).performClick();
		waitFor("refused", () -> String.valueOf(lastToast()).startsWith("您目前最多可提现"));
		// Refusal leaves the dialog on confirm rather than done.
		assertEquals("确定", text(refused.getWindow().getDecorView(), R.id.personal_input_YanZhengText));

		// The same DrawMoneyActivity is used again; its amount field keeps the new value.
		amount.setText("20");
		draw.findViewById(R.id.personal_addBC_nextLayout).performClick();
		waitFor("withdraw code", () -> shadowOf(d).peekNextStartedActivity() != null);
		WidthDrawDialogActivity dialog = next(draw, WidthDrawDialogActivity.class);
		final View w = dialog.getWindow().getDecorView();
		// The seeded phone masked: first three and last three digits.
		waitFor("phone shown", () -> "已经往手机138*****001发送验证码".equals(text(w, R.id.personal_DWphoneNum_Text)));
		String code = sms(WANG);
		((EditText) dialog.findViewById(R.id.gpv_customUi)).setText(wrong(code));
		dialog.findViewById(R.id.personal_input_YanZhengText).performClick();
		waitFor("wrong code refused", () -> "验证码错误".equals(lastToast()));
		assertEquals("确定", text(w, R.id.personal_input_YanZhengText));
		((EditText) dialog.findViewById(R.id.gpv_customUi)).setText(code);
		dialog.findViewById(R.id.personal_input_YanZhengText).performClick();
		// The done text is the sign that the server accepted the withdrawal.
		waitFor("accepted", () -> "完成".equals(text(w, R.id.personal_input_YanZhengText)));
		assertEquals("现金将于5个工作日内转入您的银行卡中。", text(w, R.id.personal_DWphoneNum_Text));
		settle();
		// Tapping done leaves the dialog for a fresh account screen.
		dialog.findViewById(R.id.personal_input_YanZhengText).performClick();
		BalanceOfAccountActivity after = next(dialog, BalanceOfAccountActivity.class);
		final TextView now = (TextView) after.findViewById(R.id.tv_balance);
		waitFor("balance", () -> !"0".equals(now.getText().toString()));
		// The balance drops by exactly the amount withdrawn.
		assertEquals(before - 20, Double.parseDouble(now.getText().toString()), 0.001);

		after.findViewById(R.id.tv_payrecords).performClick();
		PayRecardsActivity records = next(after, PayRecardsActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.lv_Now);
		waitFor("records", () -> list.getChildCount() > 0);
		// The newest record is this withdrawal, as a negative amount.
		assertEquals("-20", text(row(list, 0), R.id.personal_opationSum_Text));
		// The record names the bank and the card's last four digits.
		assertEquals("提现至建设银行（尾号4321）", text(row(list, 0), R.id.personal_opation_Text));
	}

	@Test
	public void withdrawAmountRules() {
		MainActivity m = login(WANG);
		DrawMoneyActivity draw = drawMoney(m);
		EditText amount = (EditText) draw.findViewById(R.id.personal_addBC_EditText);
		View nextStep = draw.findViewById(R.id.personal_addBC_nextLayout);
		for (String bad : new String[] { "100000", "abc", "12.5" }) {
			amount.setText(bad);
			nextStep.performClick();
			// The bad input is the assertion message, so a failure shows which one was let
			// through.
			assertEquals(bad, "请输入一个合适的提现金额！", lastToast());
		}
		settle();
		// No code screen was started for any of the three inputs.
		assertEquals(null, shadowOf(draw).peekNextStartedActivity());
	}

	@Test
	public void failedRequestsAndEndedLoginsAreShown() {
		// Static login state that the screens read. The token is not one the server knows.
		MainActivity.userId = "1";
		MainActivity.token = "expired";
		// The server can't be reached: each list stops its loading and says so.
		serverDown(() -> {
			for (Class<? extends Activity> type : Arrays.asList(MyMessageActivity.class, PlayRecordActivity.class, PayRecordActivity.class)) {
				// Clears earlier toasts so the wait sees this screen's own toast.
				ShadowToast.reset();
				// Built directly, without MainActivity; fl_progress is the loading view each list
				// screen hides once its request ends.
				View progress = Robolectric.buildActivity(type).setup().get().findViewById(R.id.fl_progress);
				waitFor(type.getSimpleName() + " failed", () -> progress.getVisibility() == View.GONE && lastToast() != null);
				assertTrue(lastToast().startsWith("亲，网络好像有些不给力"));
			}
		});
		// The login has ended: the screens say so instead of stopping the app.
		Robolectric.buildActivity(PayDrawDetailActivity.class).setup();
		waitFor("no login refused", () -> "请先登录".equals(lastToast()));
		// Both code dialogs first fetch the user's details, and with this token that fetch fails.
		for (Class<? extends Activity> type : Arrays.asList(RemoveBackDialogActivity.class, WidthDrawDialogActivity.class)) {
			ShadowToast.reset();
			Robolectric.buildActivity(type).setup();
			waitFor(type.getSimpleName() + " without a user", () -> "获取用户信息失败！".equals(lastToast()));
		}
	}

	@Test
	public void personalRowsNeedLogin() {
		MainActivity m = personalTab();
		assertEquals(Arrays.asList("登录 / 注册"), texts(m.findViewById(R.id.ll_user)));
		assertEquals(View.GONE, badge(m).getVisibility());
		// Messages, play records and account; row 4, feedback, is open to all.
		for (int row : new int[] { 0, 2, 3 }) {
			tap(menu(m), row);
			assertEquals("亲，您还没有登录吆;快去登录吧,有惊喜啊。", lastToast());
			assertEquals(null, shadowOf(m).peekNextStartedActivity());
		}
		tap(menu(m), 4);
		FeedbackActivity feedback = next(m, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.et_content)).setText("没登录也能反馈吗");
		feedback.findViewById(R.id.tv_submit).performClick();
		// Feedback is accepted without a login.
		waitFor("sent", () -> "感谢您的反馈".equals(lastToast()));
		settle();
		// The list stays empty, as there is no user to list feedback for.
		assertEquals(0, ((ListView) feedback.findViewById(R.id.lv_list)).getChildCount());
	}
}
