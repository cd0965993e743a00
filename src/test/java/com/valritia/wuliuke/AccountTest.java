/*
 * End-to-end Robolectric tests of the app's account screens, run against a reachable server. Each
 * test starts activities, clicks views and fills fields, then waits for a toast, a finishing
 * screen or a changed view. It then checks three things: the static login held on MainActivity,
 * the values kept through PrefUtils, and what the server answers to direct form posts. The helpers
 * create users through the same public API calls the register screens make and store a login the
 * way the login screen does. A shadow package manager measures the app's cache and reports the
 * result from a separate thread. Before each test the server event is switched off, and after each
 * test it is switched back on.
 */
package com.valritia.wuliuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

import cn.sharesdk.framework.ShareSDK;

import com.valritia.wuliuke.activity.AboutActivity;
import com.valritia.wuliuke.activity.BasicinfoActivity;
import com.valritia.wuliuke.activity.ContactActivity;
import com.valritia.wuliuke.activity.ForgetPwdActivity;
import com.valritia.wuliuke.activity.LawActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.PerMsgActivity;
import com.valritia.wuliuke.activity.ProblemActivity;
import com.valritia.wuliuke.activity.RegistActivity;
import com.valritia.wuliuke.activity.RegistCodeActivity;
import com.valritia.wuliuke.activity.ServerActivity;
import com.valritia.wuliuke.activity.SettingActivity;
import com.valritia.wuliuke.activity.UpdateActivity;
import com.valritia.wuliuke.utils.PrefUtils;

import server.Server;

/** Account, profile and settings: login, register, password reset, first profile, profile edit, logout, settings, about. */
@Config(shadows = AccountTest.DevicePackageManager.class)
public class AccountTest extends AppTestBase {

	/**
	 * Public endpoint: the action is chosen by the "type" form field, such as login,
	 * getregistercode or reg, and these calls carry no token.
	 */
	private static final String API = "https://edu-server.example/edu/index.php?r=api/public/index";
	/**
	 * Authenticated endpoint: the action name (checkuserinfo, getuserinfo, PostUserInfo) is
	 * appended after "type/", and each call sends uid and token in the form.
	 */
	private static final String AUTH = "https://edu-server.example/edu/index.php?r=api/auth/index/type/";

	/** The red-packet button's endless animation keeps Robolectric's looper busy; these jobs don't need the event. */
	@Before
	public void noEvent() throws Exception {
		Server.event(false, -10, 2870, 4);
	}

	@After
	public void eventBack() throws Exception {
		// Restores the event with the same arguments noEvent used, so it is on again between tests
		// whatever the test did.
		Server.event(true, -10, 2870, 4);
	}

	// ---- jobs ----

	@Test
	public void login() {
		// Starts with no stored login, so the personal tab shows the login/register prompt.
		MainActivity main = startMain();
		View tab = personalTab(main);
		assertTrue(texts(tab).contains("登录 / 注册"));
		tab.findViewById(R.id.ll_user).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		// 13800000001 / abc123 is a user already on the server whose profile is filled (nickname
		// 老王, company 顺达快运).
		logIn(login, "13800000001", "abc123");
		waitFor("login", () -> login.isFinishing());
		// A result code of 3 is what a successful login of a user with a filled profile leaves on
		// the login screen.
		assertEquals(3, shadowOf(login).getResultCode());
		assertEquals("1", MainActivity.userId);
		assertEquals(MainActivity.token, PrefUtils.getString(app(), "token", null));
		assertEquals("1", PrefUtils.getString(app(), "userId", null));
		// Hands that result to MainActivity as if the login screen had returned, which is what
		// makes the tab load the profile.
		shadowOf(main).receiveResult(login.getIntent(), 3, null);
		waitFor("the profile on the tab", () -> texts(tab).contains("老王"));
		assertTrue(texts(tab).contains("顺达快运"));
	}

	@Test
	public void register() throws Exception {
		String phone = "15977000001";
		LoginActivity login = loginFromTab(startMain());
		login.findViewById(R.id.tv_registered).performClick();
		RegistActivity regist = next(login, RegistActivity.class);
		regist.findViewById(R.id.rl_registeredtitle).performClick();
		ServerActivity agreement = next(regist, ServerActivity.class);
		// Tapping the title bar opens the user agreement page in a WebView screen.
		assertEquals("http://dev01.appserver.example/edu/html/UseAgree.html", loaded(agreement));

		type(regist, R.id.et_phone, phone);
		regist.findViewById(R.id.tv_code).performClick();
		// The code screen starts only after the server has answered the code request, so the test
		// waits for it instead of reading it at once.
		waitFor("the code screen", () -> shadowOf(regist).peekNextStartedActivity() != null);
		RegistCodeActivity code = next(regist, RegistCodeActivity.class);
		assertTrue(texts(code.getWindow().getDecorView()).contains(phone));
		type(code, R.id.et_pwd, "pass123");
		// sms(phone) gives the code the server sent to this phone; typing its sixth digit makes
		// the screen check it.
		type(code, R.id.et_code, sms(phone));
		waitFor("the code checked", () -> "验证码正确".equals(lastToast()));
		code.findViewById(R.id.tv_regist).performClick();
		waitFor("registered", () -> code.isFinishing());
		assertEquals("注册成功", lastToast());
		// Registering closes both the code screen and the register screen beneath it.
		assertTrue(regist.isFinishing());
		// A new user has no profile yet, so registration leads to the first-profile screen.
		next(code, BasicinfoActivity.class);
		assertEquals(MainActivity.token, PrefUtils.getString(app(), "token", null));
		// A checkuserinfo flag of "0" means the profile is not filled yet, and a login flag of "1"
		// means the new password is accepted.
		assertEquals("0", flag(post(AUTH + "checkuserinfo", "uid=" + MainActivity.userId + "&token=" + MainActivity.token)));
		assertEquals("1", flag(post(API, "type=login&mobile=" + phone + "&pwd=pass123")));
	}

	@Test
	public void resetPassword() throws Exception {
		String phone = "15977000002";
		newUser(phone, null);
		LoginActivity login = loginFromTab(startMain());
		login.findViewById(R.id.tv_forgetPassword).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.et_phone, phone);
		forget.findViewById(R.id.tv_code).performClick();
		waitFor("the code screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
		RegistCodeActivity code = next(forget, RegistCodeActivity.class);
		// The same code screen serves the password reset, with a submit label and a "找回密码" title
		// in place of the register ones.
		assertEquals("提交", ((TextView) code.findViewById(R.id.tv_regist)).getText().toString());
		assertTrue(texts(code.getWindow().getDecorView()).contains("找回密码"));
		type(code, R.id.et_pwd, "newpw88");
		type(code, R.id.et_code, sms(phone));
		// Typing the sixth digit checks the code; its toast must not come after the login's.
		waitFor("the code checked", () -> "验证码正确".equals(lastToast()));
		code.findViewById(R.id.tv_regist).performClick();
		waitFor("reset", () -> code.isFinishing());
		// A successful reset closes the whole chain: the code screen, the forget screen and the
		// login screen.
		assertTrue(forget.isFinishing() && login.isFinishing());

		// The reset opens a fresh login screen, where the old password must now fail and the new
		// one must succeed.
		LoginActivity again = next(code, LoginActivity.class);
		logIn(again, phone, "abc123");
		waitFor("the old password refused", () -> "密码错误".equals(lastToast()));
		logIn(again, phone, "newpw88");
		waitFor("logged in", () -> again.isFinishing());
		assertEquals(MainActivity.token, PrefUtils.getString(app(), "token", null));
		// newUser was called with no nickname, so this user's profile is empty and login leads to
		// the first-profile screen.
		next(again, BasicinfoActivity.class);
	}

	@Test
	public void firstProfile() throws Exception {
		String phone = "15977000003";
		newUser(phone, null);
		LoginActivity login = loginFromTab(startMain());
		logIn(login, phone, "abc123");
		waitFor("login", () -> login.isFinishing());
		BasicinfoActivity basic = next(login, BasicinfoActivity.class);
		ViewGroup stations = (ViewGroup) basic.findViewById(R.id.twl_position);
		ViewGroup study = (ViewGroup) basic.findViewById(R.id.twl_study);
		// Both tag lists come from the server: any number of station tags, and exactly three study
		// tags.
		waitFor("the tags", () -> stations.getChildCount() > 0 && study.getChildCount() == 3);
		// Keeps the chosen station's text so it can be compared with the position the server
		// stores.
		String station = ((TextView) stations.getChildAt(1)).getText().toString();
		stations.getChildAt(1).performClick();
		// Picking the first and third study tags (children 0 and 2) must be stored as personaltag
		// "1,3".
		study.getChildAt(0).performClick();
		study.getChildAt(2).performClick();
		// 老王 is the nickname of the existing user, so this first submit must be refused.
		type(basic, R.id.et_name, "老王");
		basic.findViewById(R.id.tv_submit).performClick();
		waitFor("a taken nickname refused", () -> "昵称已被使用".equals(lastToast()));
		type(basic, R.id.et_name, "新手小李");
		basic.findViewById(R.id.tv_submit).performClick();
		waitFor("submitted", () -> basic.isFinishing());
		next(basic, MainActivity.class);
		JSONObject me = userInfo();
		assertEquals("新手小李", me.getString("nickname"));
		assertEquals(station, me.getString("position"));
		assertEquals("1,3", me.getString("personaltag"));
		assertEquals("1", flag(post(AUTH + "checkuserinfo", "uid=" + MainActivity.userId + "&token=" + MainActivity.token)));
	}

	@Test
	public void editProfile() throws Exception {
		keepLogin(newUser("15977000004", "编辑前"));
		MainActivity main = startMain();
		View tab = personalTab(main);
		waitFor("the profile on the tab", () -> texts(tab).contains("编辑前"));
		tab.findViewById(R.id.ll_user).performClick();
		// Started through the controller rather than next(), so edit() can pause and resume this
		// screen after each edit.
		ActivityController<PerMsgActivity> screen = started(main, PerMsgActivity.class);
		PerMsgActivity msg = screen.get();
		waitFor("the profile", () -> "编辑前".equals(text(msg, R.id.tv_name)));

		edit(screen, R.id.rl_user, "编辑后");
		edit(screen, R.id.rl_ems, "li@wuliu.cn");
		edit(screen, R.id.rl_company, "远达物流");
		waitFor("the edits", () -> "编辑后".equals(text(msg, R.id.tv_name)) && "li@wuliu.cn".equals(text(msg, R.id.tv_emsname))
				&& "远达物流".equals(text(msg, R.id.tv_cpname)));

		msg.findViewById(R.id.rl_position).performClick();
		// The station row opens a dialog whose tags are loaded from the server.
		AlertDialog stations = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup tags = (ViewGroup) stations.findViewById(R.id.twl_content);
		waitFor("the station tags", () -> tags.getChildCount() > 0);
		String station = ((TextView) tags.getChildAt(2)).getText().toString();
		tags.getChildAt(2).performClick();
		waitFor("the station", () -> station.equals(text(msg, R.id.tv_posname)));

		msg.findViewById(R.id.rl_photo).performClick();
		// Chooses the gallery option, which must start an ACTION_PICK intent; the picked image URI
		// is then fed back as the result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_Selection).performClick();
		Intent pick = shadowOf(msg).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(msg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The picked image goes on to a crop intent, whose result carries the cropped bitmap under
		// the "data" extra.
		Intent crop = shadowOf(msg).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(msg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("the upload", () -> "头像上传成功".equals(lastToast()));
		// The header shows the very bitmap returned by the crop, not a copy or a reload.
		assertEquals(photo, ((BitmapDrawable) ((ImageView) msg.findViewById(R.id.image_user)).getDrawable()).getBitmap());
		String face = userInfo().getString("face");
		// The server keeps the uploaded photo under an /uploads/face/ path.
		assertTrue(face, face.startsWith("/uploads/face/"));

		msg.findViewById(R.id.iv_back).performClick();
		assertTrue(msg.isFinishing());
		// Going back makes the tab show the new nickname, company and station.
		waitFor("the tab updated", () -> texts(tab).contains("编辑后") && texts(tab).contains("远达物流") && texts(tab).contains(station));
		ImageView portrait = (ImageView) tab.findViewById(R.id.user_image);
		// The portrait has changed once its drawable is a bitmap that was not made from the
		// R.drawable.bg resource.
		waitFor("the portrait on the tab", () -> portrait.getDrawable() instanceof BitmapDrawable
				&& shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.bg);
		JSONObject me = userInfo();
		assertEquals("编辑后", me.getString("nickname"));
		assertEquals("li@wuliu.cn", me.getString("email"));
		assertEquals("远达物流", me.getString("company"));
		assertEquals(station, me.getString("position"));
	}

	@Test
	public void logout() throws Exception {
		// user[0] is the id and user[1] the token; the token is kept so the test can check on the
		// server that it is no longer valid.
		String[] user = newUser("15977000005", "要退出");
		keepLogin(user);
		MainActivity main = startMain();
		View tab = personalTab(main);
		waitFor("the profile on the tab", () -> texts(tab).contains("要退出"));
		tab.findViewById(R.id.ll_user).performClick();
		PerMsgActivity msg = next(main, PerMsgActivity.class);
		msg.findViewById(R.id.tv_sign).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok_btn).performClick();
		// Confirming in the dialog logs out; this screen finishes and the static token and both
		// stored values are cleared.
		waitFor("logged out", () -> msg.isFinishing());
		assertEquals("退出成功", lastToast());
		assertNull(MainActivity.token);
		assertNull(PrefUtils.getString(app(), "token", null));
		assertNull(PrefUtils.getString(app(), "userId", null));
		assertTrue(texts(tab).contains("登录 / 注册"));
		assertFalse(texts(tab).contains("要退出"));
		// checktoken answering "0" for the old token shows the server dropped the session too, not
		// only the app.
		assertEquals("0", flag(post("https://edu-server.example/edu/index.php?r=api/public/checktoken", "token=" + user[1])));
		// With no login, the user row opens the login screen again.
		tab.findViewById(R.id.ll_user).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void settings() throws Exception {
		// Writes 5000 bytes into a WebView cache folder, so the measured cache size is known; it
		// is shown through Formatter.formatFileSize.
		File cached = new File(app().getCacheDir(), "org.chromium.android_webview/page");
		cached.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(cached);
		out.write(new byte[5000]);
		out.close();
		MainActivity main = startMain();
		personalTab(main).findViewById(R.id.rb_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		TextView size = (TextView) setting.findViewById(R.id.tv_size);
		// The size comes back through DevicePackageManager's observer on its own thread, so the
		// label changes only after a wait.
		waitFor("the cache size", () -> Formatter.formatFileSize(app(), 5000).equals(size.getText().toString()));

		// Each switch starts off, so one tap on each turns it on, and the change is kept at once
		// in PrefUtils.
		setting.findViewById(R.id.sb_play).performClick();
		setting.findViewById(R.id.sb_download).performClick();
		setting.findViewById(R.id.sb_push).performClick();
		assertTrue(PrefUtils.getBoolean(app(), "sb_play", false) && PrefUtils.getBoolean(app(), "sb_download", false)
				&& PrefUtils.getBoolean(app(), "sb_push", false));
		// A new visit shows the kept choices: one more tap turns push off, in the push service too.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		again.findViewById(R.id.sb_push).performClick();
		assertFalse(PrefUtils.getBoolean(app(), "sb_push", true));
		// Turning push off also clears the "enabled" flag the push service keeps in its own
		// "umeng_push" preferences.
		assertFalse(app().getSharedPreferences("umeng_push", 0).getBoolean("enabled", true));
		assertTrue(PrefUtils.getBoolean(app(), "sb_play", false));

		// Cleaning the cache deletes the file, after which the size shown must read zero.
		setting.findViewById(R.id.rl_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok_btn).performClick();
		waitFor("the cache emptied", () -> Formatter.formatFileSize(app(), 0).equals(size.getText().toString()));
		assertFalse(cached.exists());
		// Waits until no observer thread is still running, so none outlives this test and touches
		// the next one.
		waitFor("the binder threads back", () -> DevicePackageManager.inObserver.get() == 0);

		// Counts the recorded shares first, so the share added by the tap is found at that index.
		int shares = ShareSDK.shared.size();
		setting.findViewById(R.id.rb_share).performClick();
		assertEquals(shares + 1, ShareSDK.shared.size());
		ShareSDK.Shared shared = ShareSDK.shared.get(shares);
		assertEquals("物留客", shared.title);
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.valritia.wuliuke", shared.url);
	}

	@Test
	public void about() {
		MainActivity main = startMain();
		personalTab(main).findViewById(R.id.rb_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.rb_about).performClick();
		AboutActivity about = next(setting, AboutActivity.class);
		// The shown version is the app's own; the server reports 1.1, which the screen keeps under
		// UPDATE_number and uses to show the new-version mark.
		assertEquals("V1.0", text(about, R.id.tv_version));
		waitFor("a newer version", () -> about.findViewById(R.id.tv_newVersion).getVisibility() == View.VISIBLE);
		assertEquals("1.1", PrefUtils.getString(app(), "UPDATE_number", null));
		about.findViewById(R.id.rb_updata).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertTrue(texts(offer.getWindow().getDecorView()).contains("发现新版本，是否立即更新？"));
		// No storage to download to: the toast says so, and no progress dialog opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		offer.findViewById(R.id.tv_ok_btn).performClick();
		assertEquals("sd卡不可用", lastToast());
		// The latest dialog is still the offer, which closes on confirmation, so no other dialog
		// was opened after it.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Each of the three rows opens its own WebView screen, which loads a fixed page.
		about.findViewById(R.id.rb_contact).performClick();
		assertEquals("http://dev01.app.example/edu/html/ContactUs.html", loaded(next(about, ContactActivity.class)));
		about.findViewById(R.id.rb_problem).performClick();
		assertEquals("http://dev01.app.example/edu/html/CommonProblem.html", loaded(next(about, ProblemActivity.class)));
		about.findViewById(R.id.rb_law).performClick();
		assertEquals("http://dev01.app.example/edu/html/LegalProtocol.html", loaded(next(about, LawActivity.class)));
	}

	// ---- rules, branches and error paths ----

	@Test
	public void loginRefusals() throws Exception {
		MainActivity main = startMain();
		LoginActivity login = loginFromTab(main);
		// Empty fields and a password with a space in it are refused on the device, so these
		// toasts are checked without waiting.
		logIn(login, "", "abc123");
		assertEquals("手机号不能为空", lastToast());
		logIn(login, "13800000001", "");
		assertEquals("密码不能为空", lastToast());
		logIn(login, "13800000001", "abc 12");
		assertEquals("密码格式不正确", lastToast());
		logIn(login, "13800000001", "wrong99");
		// A wrong password and an unregistered phone are refused by the server, so these need a
		// wait.
		waitFor("a wrong password refused", () -> "密码错误".equals(lastToast()));
		logIn(login, "15977000099", "abc123");
		waitFor("an unknown phone refused", () -> "该手机号未注册".equals(lastToast()));
		// With the server unreachable, the login shows the network failure toast instead of
		// logging in.
		serverDown(() -> {
			logIn(login, "13800000001", "abc123");
			waitFor("the failure shown", () -> "亲，网络好像有些不给力呐,请稍后再试试".equals(lastToast()));
		});
		assertFalse(login.isFinishing());
		// None of the refused attempts may leave a token behind.
		assertNull(MainActivity.token);
		// The profile of user 2 is not filled: the first-profile screen comes instead.
		logIn(login, "13800000002", "abc123");
		waitFor("login", () -> login.isFinishing());
		assertEquals("2", PrefUtils.getString(app(), "userId", null));
		next(login, BasicinfoActivity.class);
		// Going to the first-profile screen also finishes MainActivity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void registerRefusals() throws Exception {
		String phone = "15977000006";
		// Built directly rather than from the login screen, since only its checks are under test.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.tv_code).performClick();
		assertEquals("手机号不能为空", lastToast());
		// The number has 11 digits but fails the phone format check, so it is refused before any
		// request is made.
		type(regist, R.id.et_phone, "12345678901");
		regist.findViewById(R.id.tv_code).performClick();
		assertEquals("手机格式不对", lastToast());
		type(regist, R.id.et_phone, "13800000001");
		regist.findViewById(R.id.tv_code).performClick();
		waitFor("a registered phone refused", () -> "该手机号已注册".equals(lastToast()));

		type(regist, R.id.et_phone, phone);
		regist.findViewById(R.id.tv_code).performClick();
		waitFor("the code screen", () -> shadowOf(regist).peekNextStartedActivity() != null);
		RegistCodeActivity code = next(regist, RegistCodeActivity.class);
		String right = sms(phone);
		// The wrong code is chosen so that it can never equal the real one: if the real code is
		// 123456, 654321 is used instead.
		String wrong = right.equals("123456") ? "654321" : "123456";
		type(code, R.id.et_pwd, "pass123");
		code.findViewById(R.id.tv_regist).performClick();
		assertEquals("验证码不能为空", lastToast());
		// Five digits do not start a check; after settle() the toast is still the earlier
		// empty-code one.
		type(code, R.id.et_code, "12345");
		settle();
		assertEquals("验证码不能为空", lastToast());
		code.findViewById(R.id.tv_regist).performClick();
		// Submitting with five digits is refused for the length on the device.
		assertEquals("验证码必须为6位", lastToast());
		type(code, R.id.et_code, wrong);
		waitFor("the typed code checked", () -> "验证码错误".equals(lastToast()));
		// "short" fails the password format check even though the code field is full.
		type(code, R.id.et_pwd, "short");
		code.findViewById(R.id.tv_regist).performClick();
		assertEquals("密码格式错误", lastToast());
		type(code, R.id.et_pwd, "pass123");
		code.findViewById(R.id.tv_regist).performClick();
		waitFor("the wrong code refused", () -> "验证码错误".equals(lastToast()));
		assertFalse(code.isFinishing());
		// Login flag "0" shows that no account was created for this phone.
		assertEquals("0", flag(post(API, "type=login&mobile=" + phone + "&pwd=pass123")));
	}

	@Test
	public void resetRefusals() throws Exception {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		forget.findViewById(R.id.tv_code).performClick();
		assertEquals("手机号不能为空", lastToast());
		type(forget, R.id.et_phone, "15977000098");
		forget.findViewById(R.id.tv_code).performClick();
		waitFor("an unknown phone refused", () -> "该手机号未注册".equals(lastToast()));
		// An unregistered phone must not open the code screen.
		assertNull(shadowOf(forget).peekNextStartedActivity());

		String phone = "15977000007";
		newUser(phone, null);
		type(forget, R.id.et_phone, phone);
		forget.findViewById(R.id.tv_code).performClick();
		waitFor("the code screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
		RegistCodeActivity code = next(forget, RegistCodeActivity.class);
		String wrong = sms(phone).equals("123456") ? "654321" : "123456";
		type(code, R.id.et_pwd, "newpw88");
		type(code, R.id.et_code, wrong);
		waitFor("the typed code checked", () -> "验证码错误".equals(lastToast()));
		code.findViewById(R.id.tv_regist).performClick();
		settle();
		// Submitting the wrong code again gives the same error and the screen stays open.
		assertEquals("验证码错误", lastToast());
		assertFalse(code.isFinishing());
		// The old password abc123 still works, so nothing was changed on the server.
		assertEquals("1", flag(post(API, "type=login&mobile=" + phone + "&pwd=abc123")));
	}

	@Test
	public void firstProfileRefusals() throws Exception {
		keepLogin(newUser("15977000008", null));
		// BasicinfoActivity is started without MainActivity, so the static login that MainActivity
		// would read from the stored values is set by hand.
		MainActivity.userId = PrefUtils.getString(app(), "userId", null);
		MainActivity.token = PrefUtils.getString(app(), "token", null);
		BasicinfoActivity basic = Robolectric.buildActivity(BasicinfoActivity.class).setup().get();
		ViewGroup stations = (ViewGroup) basic.findViewById(R.id.twl_position);
		waitFor("the tags", () -> stations.getChildCount() > 0);
		basic.findViewById(R.id.tv_submit).performClick();
		assertEquals("昵称不能为空", lastToast());
		type(basic, R.id.et_name, "没选岗位");
		basic.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择岗位", lastToast());
		stations.getChildAt(0).performClick();
		// A token the server doesn't know makes the submit fail with the "please log in" toast
		// after the local checks pass.
		MainActivity.token = "expired";
		basic.findViewById(R.id.tv_submit).performClick();
		waitFor("no login refused", () -> "请先登录".equals(lastToast()));
		assertFalse(basic.isFinishing());
	}

	@Test
	public void editRefusals() throws Exception {
		keepLogin(newUser("15977000009", "改不了"));
		MainActivity.userId = PrefUtils.getString(app(), "userId", null);
		MainActivity.token = PrefUtils.getString(app(), "token", null);
		// update(tag, key, value) opens the edit screen directly; tag 0 with key strName edits the
		// nickname, tag 1 with strEms the email, and tag 2 with strCompany the company.
		UpdateActivity name = update(0, "strName", "改不了");
		save(name, "");
		assertEquals("用户名不能为空", lastToast());
		save(name, "有 空格");
		assertEquals("用户名格式不对", lastToast());
		// Fifteen characters is one over the fourteen allowed for a nickname.
		save(name, "一二三四五六七八九十一二三四五");
		assertEquals("用户名长度在14位以内", lastToast());
		save(name, "老王");
		waitFor("a taken nickname refused", () -> "昵称已被使用".equals(lastToast()));
		assertFalse(name.isFinishing());

		UpdateActivity email = update(1, "strEms", "");
		save(email, "");
		assertEquals("邮箱不能为空", lastToast());
		save(email, "li.wuliu.cn");
		assertEquals("邮箱格式不对", lastToast());

		UpdateActivity company = update(2, "strCompany", "");
		save(company, "");
		assertEquals("公司不能为空", lastToast());
		// The same fifteen characters are refused for the company as well.
		save(company, "一二三四五六七八九十一二三四五");
		assertEquals("公司名称必须在15位之间", lastToast());
		MainActivity.token = "expired";
		save(company, "远达物流");
		waitFor("no login refused", () -> "请先登录".equals(lastToast()));
		assertFalse(company.isFinishing());
		// Reads the profile with the stored token, since MainActivity.token was overwritten; the
		// nickname must be unchanged after every refusal.
		assertEquals("改不了", new JSONObject(post(AUTH + "getuserinfo", "uid=" + MainActivity.userId + "&token="
				+ PrefUtils.getString(app(), "token", null))).getJSONObject("info").getString("nickname"));
	}

	// ---- helpers ----

	/**
	 * A device of the app's time (targetSdk 22) measures the app's cache and answers on a binder thread;
	 * Robolectric's own answer comes on the main thread with no measure.
	 */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class DevicePackageManager extends ShadowApplicationPackageManager {
		/** Answers still inside the app's observer: a binder thread must come back from it. */
		static final AtomicInteger inObserver = new AtomicInteger();

		/**
		 * Measures both cache folders, then hands the stats to the app's observer on a new thread
		 * and tracks the pending answer in inObserver.
		 */
		@Implementation
		@Override
		protected void getPackageSizeInfoAsUser(String pkg, int userId,
				@ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
			final PackageStats stats = new PackageStats(pkg);
			// The internal cache and the external cache are measured separately; a missing folder
			// counts as 0.
			stats.cacheSize = size(app().getCacheDir());
			stats.externalCacheSize = size(app().getExternalCacheDir());
			// The counter is raised before the thread starts, so a waiter can never see zero while
			// an answer is still pending.
			inObserver.incrementAndGet();
			Thread binder = new Thread(() -> {
				try {
					((IPackageStatsObserver) observer).onGetStatsCompleted(stats, true);
					// The counter goes down only once the observer callback has returned.
					inObserver.decrementAndGet();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// A daemon thread, so a stuck callback cannot keep the test JVM alive.
			binder.setDaemon(true);
			binder.start();
		}

		/**
		 * Sums file lengths recursively: a null or missing path counts 0, a file counts its
		 * length, and a folder counts the sum of its children, so a cache holding the 5000-byte
		 * page gives 5000.
		 */
		private static long size(File f) {
			if (f == null || !f.exists()) {
				return 0;
			}
			if (f.isFile()) {
				return f.length();
			}
			long n = 0;
			for (File c : f.listFiles()) {
				n += size(c);
			}
			return n;
		}
	}

	/**
	 * Selects the personal tab, lets pending work run, and returns the root view of the fourth
	 * pager, which is index 3.
	 */
	private static View personalTab(MainActivity main) {
		main.findViewById(R.id.rb_personal).performClick();
		settle();
		return main.getContentFragment().mPagers.get(3).mRootView;
	}

	private static LoginActivity loginFromTab(MainActivity main) {
		personalTab(main).findViewById(R.id.ll_user).performClick();
		return next(main, LoginActivity.class);
	}

	/**
	 * Fills both fields before the tap, so each call replaces what the last one typed.
	 */
	private static void logIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.tv_submit).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The URL the screen's WebView loaded last.
	 */
	private static String loaded(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Like next(), keeping the controller so that the screen can be resumed when the one above it closes. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Fails at once if the next started activity is not of the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Opens the edit screen from a row of the profile screen, saves the text and comes back. */
	private static void edit(ActivityController<PerMsgActivity> screen, int row, String value) {
		PerMsgActivity msg = screen.get();
		msg.findViewById(row).performClick();
		UpdateActivity update = next(msg, UpdateActivity.class);
		save(update, value);
		waitFor("saved", () -> update.isFinishing());
		assertEquals("修改成功", lastToast());
		// Result code 12 is what the edit screen leaves after a successful save.
		assertEquals(12, shadowOf(update).getResultCode());
		// Pausing and resuming the profile screen stands in for coming back to it, which is when
		// it refreshes its rows.
		screen.pause().resume();
	}

	private static UpdateActivity update(int tag, String key, String value) {
		// Builds the edit screen from the same extras the profile screen sends: a tag, a title and
		// the current value under the field's key.
		Intent intent = new Intent(app(), UpdateActivity.class).putExtra("tag", tag).putExtra("title", "修改").putExtra(key, value);
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
	}

	private static void save(UpdateActivity update, String value) {
		// Types and saves in one step, so every call of save is a new submit attempt.
		type(update, R.id.et_updatemsg, value);
		update.findViewById(R.id.tv_save).performClick();
	}

	/** A user made the way the register screens make one (an SMS code, then reg), with a filled profile when a nickname is given. */
	private static String[] newUser(String phone, String nickname) throws Exception {
		// Asks for a register code first, so that sms(phone) has a code to return for the reg
		// call.
		post(API, "type=getregistercode&mobile=" + phone);
		JSONObject info = new JSONObject(post(API, "type=reg&mobile=" + phone + "&pwd=abc123&vcode=" + sms(phone))).getJSONObject("info");
		// Takes the new user's id and access token from the reg reply.
		String[] user = { info.getJSONObject("userinfo").getString("id"), info.getJSONObject("token").getString("access_token") };
		if (nickname != null) {
			// Fills the profile with the given nickname and a fixed company and station, each
			// URL-encoded because they are Chinese text.
			assertEquals("1", flag(post(AUTH + "PostUserInfo", "uid=" + user[0] + "&token=" + user[1] + "&nickname="
					+ URLEncoder.encode(nickname, "UTF-8") + "&company=" + URLEncoder.encode("顺达快运", "UTF-8") + "&position="
					+ URLEncoder.encode("仓库管理员", "UTF-8"))));
		}
		return user;
	}

	/** The login kept as LoginActivity keeps it; MainActivity reads it when it starts. */
	private static void keepLogin(String[] user) {
		// Stored under the same keys the login tests read back: "userId" and "token".
		PrefUtils.putString(app(), "userId", user[0]);
		PrefUtils.putString(app(), "token", user[1]);
	}

	/** What the server now holds for the logged-in user. */
	private static JSONObject userInfo() throws Exception {
		JSONObject reply = new JSONObject(post(AUTH + "getuserinfo", "uid=" + MainActivity.userId + "&token=" + MainActivity.token));
		// A flag other than "1" fails the test here, not later on a missing field.
		assertEquals("1", reply.getString("flag"));
		return reply.getJSONObject("info");
	}

	private static String flag(String reply) throws Exception {
		return new JSONObject(reply).getString("flag");
	}

	/**
	 * Sends one form-encoded POST in UTF-8 and returns the whole reply body as text; status codes
	 * are not checked.
	 */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
