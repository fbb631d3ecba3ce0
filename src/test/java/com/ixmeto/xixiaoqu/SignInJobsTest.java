/*
 * Drives the sign-in screens of the app through Robolectric and checks each result twice: in the
 * screen that opens next, and in the two preference files ("shared" for the user, "school_shared"
 * for the school) or in the server's own answers fetched with api. Each test sets up its users and
 * data through the server first, then types into views, clicks, and follows the started activities
 * one by one. Steps that wait on a server reply are polled with waitUntil or waitToast, while
 * checks the screen makes before any request are asserted at once. System properties feed the QQ,
 * Wechat and location profiles, and clearDevice removes them after each test.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Log in by phone or QQ, register, recover the password, complete the profile, choose a school, settings. */
public class SignInJobsTest extends AppTestBase {


	/**
	 * Runs after every test so that profiles and platform accounts left by one test do not make
	 * the next test's QQ or Wechat login start out already authorized.
	 */
	@After
	public void clearDevice() {
		System.clearProperty("sharesdk.QQ.profile");
		System.clearProperty("sharesdk.Wechat.profile");
		System.clearProperty("baidu.location");
		// Removing the accounts drops the authorization a previous QQ or Wechat login stored, so
		// each test's platform login begins from scratch.
		ShareSDK.getPlatform(QQ.NAME).removeAccount();
		ShareSDK.getPlatform(Wechat.NAME).removeAccount();
	}

	/**
	 * Both files are opened in private mode; the tests read the user keys from "shared" and the
	 * school keys from "school_shared".
	 */
	private static SharedPreferences prefs(Activity a, String file) {
		return a.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Sets the text straight on the EditText without key events, so any listener on typing sees
	 * only the final text.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Toasts raised after a server reply come late, so this polls the latest toast text until it
	 * matches instead of asserting once.
	 */
	private static void waitToast(String text) throws Exception {
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void clickRow(ListView list, String text) throws Exception {
		// The rows are filled in after a load, so the method waits for the text before it looks
		// for the row.
		waitUntil(text + " in the list", () -> texts(list).contains(text));
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				// getChildAt counts only the rows on screen, so the adapter position is the first
				// visible position plus the child index; for example, the third child with first
				// visible position 5 is item 7.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		// Reached only when the text appeared in the list as a whole but in no single row.
		throw new AssertionError(text + " not shown");
	}

	/** On the welcome screen: picks a school by name through CheckSchoolActivity. */
	private static void pickSchoolByName(Activity welcome, String query, String school) throws Exception {
		welcome.findViewById(R.id.qq_school).performClick();
		Activity pick = follow(welcome);
		// The search field is clicked as a user would before the query goes in, and the matching
		// school row is then picked from the result list.
		pick.findViewById(R.id.checkschool).performClick();
		type(pick, R.id.checkschool, query);
		clickRow((ListView) pick.findViewById(R.id.xuanze_school), school);
		// Hands the picker's result back to the welcome screen, which then shows the chosen
		// school.
		returnResult(welcome, pick);
	}

	@Test
	public void phoneLoginStoresTheProfileAndOpensTheMainScreen() throws Exception {
		String uid = newUser("13710000001", "小登");
		Activity login = open(LoginMainActivity.class, new Intent());
		type(login, R.id.login_username, "13710000001");
		type(login, R.id.password, "pw");
		login.findViewById(R.id.login_button).performClick();
		Activity main = follow(login);
		assertEquals(MainActivity.class, main.getClass());
		// The school id "3" and the name are expected from the profile that newUser set up for
		// this user.
		assertEquals(uid, prefs(main, "shared").getString("uid", ""));
		assertEquals("小登", prefs(main, "shared").getString("nickname", ""));
		assertEquals("3", prefs(main, "school_shared").getString("scid", ""));
		assertEquals("苏州大学", prefs(main, "school_shared").getString("sname", ""));
	}

	@Test
	public void loginRefusesBadInputAndSendsIncompleteOrKnownUsersOn() throws Exception {
		newUser("13710000002", "小错");
		Activity login = open(LoginMainActivity.class, new Intent());
		type(login, R.id.login_username, "13710000002");
		login.findViewById(R.id.login_button).performClick();
		// The empty password is refused before any request is sent, so the toast is already there
		// and needs no waiting.
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_button).performClick();
		waitToast("用户名或密码不正确！");
		// After a wrong password no screen opens and no uid is stored.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", prefs(login, "shared").getString("uid", ""));

		// Registered through the server with no nickname or school, so this login is expected to
		// go to the welcome step instead of the main screen.
		api("user", "register", "username", "13710000003", "password", "pw");
		type(login, R.id.login_username, "13710000003");
		type(login, R.id.password, "pw");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(QQorWecatWelcomeActivity.class, follow(login).getClass());

		// A fresh login screen forwards at once to the welcome step and finishes, because the
		// incomplete user from the previous login is still stored.
		Activity again = open(LoginMainActivity.class, new Intent());
		assertEquals(QQorWecatWelcomeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void qqLoginOfANewUserCompletesTheProfileAndOpensTheMainScreen() throws Exception {
		String host = newUser("13710000010", "头像主");
		// Gives the host user an uploaded avatar, whose image URL then serves as the QQ profile
		// picture below.
		api("user", "update_icon", "uid", host, "image_file_data", PNG);
		String avatar = "http://test.campus.example/uc_server/data/avatar/000/00/00/" + host + "_avatar_middle.png";
		// The QQ userId becomes the username the server knows this account by, as the lookup below
		// shows.
		System.setProperty("sharesdk.QQ.profile", "{\"userId\":\"qq-j3-0001\",\"nickname\":\"小Q\","
				+ "\"figureurl_qq_2\":\"" + avatar + "\",\"city\":\"苏州\",\"gender\":\"男\"}");
		Activity login = open(LoginMainActivity.class, new Intent());
		login.findViewById(R.id.qqlogin).performClick();
		Activity welcome = follow(login);
		assertEquals(QQorWecatWelcomeActivity.class, welcome.getClass());
		assertEquals("小Q", ((TextView) welcome.findViewById(R.id.qq_username)).getText().toString());
		pickSchoolByName(welcome, "浙江", "浙江大学");
		assertEquals("浙江大学", ((TextView) welcome.findViewById(R.id.qq_school_edit)).getText().toString());
		welcome.findViewById(R.id.qq_welcome_ok).performClick();
		assertEquals(MainActivity.class, follow(welcome).getClass());

		JSONObject known = new JSONObject(api("user", "fetch_qq_wechat_userinfo", "username", "qq-j3-0001"));
		assertEquals(1, known.getInt("status"));
		assertEquals("小Q", known.getString("nickname"));
		// The QQ gender is expected to be stored as "1" and the chosen school as id "2".
		assertEquals("1", known.getString("gender"));
		assertEquals("2", known.getString("scid"));
		assertEquals("2", prefs(welcome, "school_shared").getString("scid", ""));
		String icon = known.getString("uid") + "_avatar_middle.png";
		// The avatar upload ends after the main screen has opened, so the test polls until the
		// stored icon path equals the uid followed by "_avatar_middle.png".
		waitUntil("the QQ avatar upload", () -> icon.equals(prefs(welcome, "shared").getString("iconpath", "")));
		assertEquals(icon, new JSONObject(api("user", "fetch_qq_wechat_userinfo", "username", "qq-j3-0001"))
				.getString("iconpath"));
	}

	@Test
	public void qqLoginReportsAMissingProfileAndWechatTakesAKnownUserStraightIn() throws Exception {
		Activity login = open(LoginMainActivity.class, new Intent());
		login.findViewById(R.id.qqlogin).performClick();
		// Without a QQ profile property the authorization fails: an error toast shows and no
		// screen opens.
		waitToast("授权操作遇到错误，请阅读Logcat输出");
		assertNull(shadowOf(login).getNextStartedActivity());

		// Sets up the Wechat account on the server with a nickname, a school and an icon, so the
		// login below finds a complete profile.
		String uid = new JSONObject(api("user", "fetch_qq_wechat_userinfo", "username", "wx-j3-0002")).getString("uid");
		api("user", "update_profile", "uid", uid, "nickname", "老Q", "scid", "1", "sname", "南京大学");
		api("user", "update_icon", "uid", uid, "image_file_data", "aWNvbg==");
		System.setProperty("sharesdk.Wechat.profile", "{\"userId\":\"wx-j3-0002\",\"nickname\":\"微信名\","
				+ "\"headimgurl\":\"\",\"city\":\"\"}");
		login.findViewById(R.id.wechatlogin).performClick();
		assertEquals(MainActivity.class, follow(login).getClass());
		// The stored nickname is the one from the server, not the one in the Wechat profile.
		assertEquals("老Q", prefs(login, "shared").getString("nickname", ""));
		assertEquals("1", prefs(login, "school_shared").getString("scid", ""));
	}

	@Test
	public void registeringLeadsThroughTheWelcomeStepToTheMainScreen() throws Exception {
		Activity login = open(LoginMainActivity.class, new Intent());
		login.findViewById(R.id.register_link).performClick();
		Activity register = follow(login);
		type(register, R.id.register_mobile, "13710000004");
		type(register, R.id.register_password, "secret");
		type(register, R.id.register_password_again, "secret");
		// The two passwords match, so registration goes on to the welcome step.
		register.findViewById(R.id.register_button).performClick();
		Activity welcome = follow(register);
		assertEquals(QQorWecatWelcomeActivity.class, welcome.getClass());
		type(welcome, R.id.qq_username, "新同学");
		pickSchoolByName(welcome, "苏州科技", "苏州科技大学");
		welcome.findViewById(R.id.qq_welcome_ok).performClick();
		assertEquals(MainActivity.class, follow(welcome).getClass());

		// Logs in through the server to confirm that the welcome step saved the typed nickname and
		// school id "4".
		JSONObject me = new JSONObject(api("user", "login", "username", "13710000004", "password", "secret"));
		assertEquals("1", me.getString("status"));
		assertEquals("新同学", me.getString("nickname"));
		assertEquals("4", me.getString("scid"));
		assertEquals("新同学", prefs(welcome, "shared").getString("nickname", ""));
	}

	@Test
	public void registeringAcceptsA166Mobile() throws Exception {
		Activity register = open(RegisterActivity.class, new Intent());
		type(register, R.id.register_mobile, "16612345678");
		type(register, R.id.register_password, "secret");
		type(register, R.id.register_password_again, "secret");
		register.findViewById(R.id.register_button).performClick();
		// No toast means the 166 number passed the mobile check before the request.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(QQorWecatWelcomeActivity.class, follow(register).getClass());
		assertEquals("1", new JSONObject(api("user", "login", "username", "16612345678", "password", "secret"))
				.getString("status"));
	}

	@Test
	public void forgottenPasswordIsReplacedForTheTypedMobile() throws Exception {
		newUser("13710000005", "忘忘");
		Activity login = open(LoginMainActivity.class, new Intent());
		type(login, R.id.login_username, "13710000005");
		login.findViewById(R.id.forget_link).performClick();
		Activity forget = follow(login);
		// The mobile typed on the login screen arrives already filled in on the recovery screen.
		assertEquals("13710000005", ((EditText) forget.findViewById(R.id.forget_mobile)).getText().toString());
		type(forget, R.id.forget_password, "newpw");
		type(forget, R.id.forget_password_again, "newpw");
		forget.findViewById(R.id.forget_button).performClick();
		// The recovery screen finishes only after the reset succeeds; the new password then logs
		// in with status "1".
		waitUntil("the reset", () -> forget.isFinishing());
		assertEquals("1", new JSONObject(api("user", "login", "username", "13710000005", "password", "newpw"))
				.getString("status"));
	}

	@Test
	public void registrationRecoveryAndWelcomeRefuseWhatTheyCannotDo() throws Exception {
		newUser("13710000006", "已注册");
		Activity register = open(RegisterActivity.class, new Intent());
		type(register, R.id.register_mobile, "13710000006");
		type(register, R.id.register_password, "a");
		type(register, R.id.register_password_again, "b");
		register.findViewById(R.id.register_button).performClick();
		// The password mismatch is caught on the screen before any request, so the toast is
		// checked at once.
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password_again, "a");
		register.findViewById(R.id.register_button).performClick();
		// With matching passwords the request goes out, and the server refuses the number that is
		// already registered.
		waitToast("该用户已注册");
		assertNull(shadowOf(register).getNextStartedActivity());

		// Hands the recovery screen an unregistered number as the mobile_number extra, bypassing
		// the login screen.
		Intent mobile = new Intent().putExtra("mobile_number", "13710000099");
		Activity forget = open(ForgetPwdActivity.class, mobile);
		type(forget, R.id.forget_password, "x");
		type(forget, R.id.forget_password_again, "x");
		forget.findViewById(R.id.forget_button).performClick();
		waitToast("该手机号未注册！");
		// The recovery screen stays open after the refusal.
		assertTrue(!forget.isFinishing());

		// A welcome step with no school chosen refuses to continue and starts nothing.
		Activity welcome = open(QQorWecatWelcomeActivity.class, new Intent());
		welcome.findViewById(R.id.qq_welcome_ok).performClick();
		assertEquals("请选择学校！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void activitiesTabSwitchesToTheNearestSchoolPicked() throws Exception {
		String uid = newUser("13710000007", "换校");
		api("activity", "create_activity", "uid", uid, "scid", "4", "title", "J5科大讲座", "cid", "8");
		// Fixes the device location that the nearby-school list is expected to be ordered by.
		System.setProperty("baidu.location", "31.2680,120.5590");
		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.changeschool).performClick();
		// The change-school button opens a popup, and clicking its content opens the school
		// picker.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().performClick();
		Activity pick = follow(main);
		assertEquals(CheckSchoolActivity.class, pick.getClass());
		ListView near = (ListView) pick.findViewById(R.id.checkschool_fujin_school);
		// Waits until more than three rows are shown, so the order checks below run on a filled
		// list.
		waitUntil("the nearby schools", () -> near.getChildCount() > 3);
		assertTrue(texts(near).startsWith("苏州科技大学"));
		// Nearer schools are expected above farther ones.
		assertTrue(texts(near).indexOf("苏州大学") < texts(near).indexOf("浙江大学"));
		clickRow(near, "苏州科技大学");
		// Picking the row already writes the school id "4" before the result is handed back.
		assertEquals("4", prefs(pick, "school_shared").getString("scid", ""));
		returnResult(main, pick);
		ListView list = (ListView) main.findViewById(R.id.allactivitylist);
		// Once the result is back, the activities tab reloads for school "4" and shows the
		// activity created for it above.
		waitUntil("the other school's activities", () -> texts(list).contains("J5科大讲座"));
	}

	@Test
	public void settingsSendFeedbackChangeThePasswordAndLogOut() throws Exception {
		// Signs in with password "pw", which the password change below uses as the old one.
		String uid = signIn("13710000008", "设置");
		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.personal).performClick();
		// The Me tab's views exist only after the tab has been built, so the test waits for the
		// settings row.
		waitUntil("the Me tab", () -> main.findViewById(R.id.setting_layout) != null);
		main.findViewById(R.id.setting_layout).performClick();
		Activity settings = follow(main);
		assertEquals(InstallActivity.class, settings.getClass());

		// In this flow the check_update view opens the feedback screen, which finishes once the
		// server has stored the text.
		settings.findViewById(R.id.check_update).performClick();
		Activity feedback = follow(settings);
		type(feedback, R.id.feedback_content, "J6 希望增加夜间模式");
		feedback.findViewById(R.id.feedback_submit).performClick();
		waitUntil("the feedback", () -> feedback.isFinishing());
		assertTrue(api("feedback", "getfeedback", "uid", uid).contains("J6 希望增加夜间模式"));

		// The old password "pw" is accepted, and the new "pw2" then logs in through the server.
		settings.findViewById(R.id.edit_password).performClick();
		Activity password = follow(settings);
		type(password, R.id.old_password, "pw");
		type(password, R.id.new_password, "pw2");
		type(password, R.id.new_password_again, "pw2");
		password.findViewById(R.id.edit_password_button).performClick();
		waitUntil("the password change", () -> password.isFinishing());
		assertEquals("1", new JSONObject(api("user", "login", "username", "13710000008", "password", "pw2"))
				.getString("status"));

		// Confirming the logout dialog finishes the main screen, restarts MainActivity, and clears
		// the uid and school id.
		settings.findViewById(R.id.Cancellation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs(settings, "shared").getString("uid", ""));
		assertEquals("", prefs(settings, "school_shared").getString("scid", ""));
	}

	@Test
	public void settingsRefuseAWrongOldPasswordAndALogoutWithoutNetwork() throws Exception {
		signIn("13710000009", "断网");
		// The password screen checks the old password with the server, so the refusal toast is
		// awaited and the screen stays open.
		Activity password = open(EditPasswordActivity.class, new Intent());
		type(password, R.id.old_password, "nope");
		type(password, R.id.new_password, "pw2");
		type(password, R.id.new_password_again, "pw2");
		password.findViewById(R.id.edit_password_button).performClick();
		waitToast("原密码不正确");
		assertTrue(!password.isFinishing());

		open(MainActivity.class, new Intent());
		Activity settings = open(InstallActivity.class, new Intent());
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) settings
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the logout is refused with a
		// toast and the stored uid stays.
		shadowOf(cm).setActiveNetworkInfo(null);
		settings.findViewById(R.id.Cancellation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
		assertEquals("您的网络出现异常，请检查!", ShadowToast.getTextOfLatestToast());
		assertTrue(!prefs(settings, "shared").getString("uid", "").isEmpty());
	}
}
