/*
 * Exercises the profile side of the app: the Me tab, another user's page with its friend and
 * remark actions, and editing my own name, mobile, gender, college and avatar. Each test seeds
 * users and content through the server API, clicks through activities, hands child results back to
 * their parents, and finally checks the screen together with the server or local storage. Chat
 * tests need two users in one process: chatLogin switches the chat session to the other user so
 * that user can receive or accept invitations, and logInWithChat switches back through the login
 * screen. Small helpers read a TextView's text or a list row as its adapter draws it.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.InviteMessgeDao;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;

/** The Me tab, a user's page (add friend, remark name), editing my own profile. */
public class PeopleJobsTest extends AppTestBase {


	/**
	 * Casts the view with this id to TextView and returns its current text as a String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row at position pos of a list as its adapter draws it (rows below the screen included). */
	private static String row(ListView list, int pos) {
		// Returns "" while the list has pos rows or fewer; for example, asking a 6-row list for
		// pos 6 gives "", so a wait on a row sees no match until that row exists instead of
		// failing.
		return list.getCount() > pos ? texts(list.getAdapter().getView(pos, null, list)) : "";
	}

	/** Logs a user of newUser in on this device and opens the main screen, which logs the user in to chat. */
	private static void logInWithChat(String mobile, String uid) throws Exception {
		// Types the mobile and the password "pw" and clicks login; the main screen that follows is
		// what logs the user in to chat.
		Activity login = open(LoginMainActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login_button).performClick();
		follow(login);
		// Login is judged complete once the app's stored chat user name equals uid.
		waitUntil("the chat login", () -> uid.equals(XixiaoquApp.getInstance().getUserName()));
	}

	/** Another user's device: signs that user in to chat (creating the account). */
	private static void chatLogin(String user) throws Exception {
		// An EaseMobException from account creation is ignored and the login below is tried
		// anyway.
		try {
			EMChatManager.getInstance().createAccountOnServer(user, "123456");
		} catch (EaseMobException e) {
		}
		// AtomicBoolean gives the callback a settable flag and makes its write visible to the
		// thread that waits.
		AtomicBoolean done = new AtomicBoolean();
		EMChatManager.getInstance().login(user, "123456", new EMCallBack() {
			public void onSuccess() {
				done.set(true);
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitUntil("chat login of " + user, done::get);
	}

	private static Activity meTab() throws Exception {
		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.personal).performClick();
		// post_num exists only after the Me tab's views are inflated, so its presence marks the
		// tab as ready.
		waitUntil("the Me tab", () -> main.findViewById(R.id.post_num) != null);
		return main;
	}

	@Test
	public void meTabShowsMyNameAndCountsAndLeadsToMyPages() throws Exception {
		String uid = signIn("13711000001", "我自己");
		// Two activities and one post for this user, so the counters below should read 2 and 1.
		api("activity", "create_activity", "uid", uid, "scid", "3", "title", "J32晚会", "cid", "3");
		api("activity", "create_activity", "uid", uid, "scid", "3", "title", "J32讲座", "cid", "8");
		api("bbs", "create_subject", "uid", uid, "content", "J32的帖子", "ptid", "1");
		Activity main = meTab();
		assertEquals("我自己", text(main, R.id.username));
		// The counters load later; once activity_num shows 2, post_num is read directly.
		waitUntil("the counters", () -> text(main, R.id.activity_num).equals("2"));
		assertEquals("1", text(main, R.id.post_num));

		main.findViewById(R.id.activity_layout).performClick();
		// getNextStartedActivity pops the intent the click started; its uid extra must be mine.
		Intent activities = shadowOf(main).getNextStartedActivity();
		assertEquals(UserActivityPageActivity.class.getName(), activities.getComponent().getClassName());
		assertEquals(uid, activities.getStringExtra("uid"));
		main.findViewById(R.id.cover_user_photo).performClick();
		assertEquals(MyselfActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meTabNeedsALoginAndFlagsUnreadNotices() throws Exception {
		// Without a sign-in, the Me tab starts LoginMainActivity and its views are never inflated,
		// so post_num is null.
		Activity visitor = open(MainActivity.class, new Intent());
		visitor.findViewById(R.id.personal).performClick();
		assertEquals(LoginMainActivity.class.getName(),
				shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
		assertNull(visitor.findViewById(R.id.post_num));

		String uid = signIn("13711000002", "有通知");
		// Writes one unread notice (status 0) straight into the local notice table, so the Me tab
		// should show its unread markers.
		SQLiteDatabase db = new InforSQLiteHelper(RuntimeEnvironment.getApplication(), "information_v4.db")
				.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("uid", uid);
		row.put("status", 0);
		row.put("content", "[J32社] 有新成员申请加入");
		db.insert("xixiaoquinfo", null, row);
		db.close();
		Activity main = meTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_num_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.group_unread_check_msg).getVisibility());
	}

	@Test
	public void userPageShowsTheProfileAndSendsAFriendRequest() throws Exception {
		String other = newUser("13711000003", "小他");
		// Sets profile fields whose rendered texts the user page is checked for below.
		api("user", "update_profile", "uid", other, "sdid", "301", "entrance", "2014", "gender", "1");
		api("bbs", "create_subject", "uid", other, "content", "J33的帖子", "ptid", "1");
		api("activity", "create_activity", "uid", other, "scid", "3", "title", "J33球赛", "cid", "10");
		String me = newUser("13711000004", "我来加");
		logInWithChat("13711000004", me);
		Activity page = open(UserCenter.class, new Intent().putExtra("uid", other));
		ListView list = (ListView) page.findViewById(R.id.comments_list_view);
		// Profile, posts and activities all render into this one list, so each tab click is
		// checked by waiting for its text to appear.
		waitUntil("the profile", () -> texts(list).contains("计算机科学与技术学院"));
		assertTrue(texts(list).contains("小他 | "));
		assertTrue(texts(list).contains("苏州大学"));
		assertTrue(texts(list).contains("2014"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.add_to_contactlist).getVisibility());
		page.findViewById(R.id.tv_tiezi).performClick();
		waitUntil("his posts", () -> texts(list).contains("J33的帖子"));
		page.findViewById(R.id.tv_huodong).performClick();
		waitUntil("his activities", () -> texts(list).contains("J33球赛"));

		page.findViewById(R.id.add_to_contactlist).performClick();
		String sent = page.getString(R.string.send_successful);
		waitUntil("the request", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		chatLogin(other);
		InviteMessgeDao invitations = new InviteMessgeDao(page);
		// The invitation is waited for in InviteMessgeDao, and its sender must be me.
		waitUntil("the invitation", () -> !invitations.getUserUnReadMessagesList(other).isEmpty());
		assertEquals(me, invitations.getUserUnReadMessagesList(other).get(0).getFrom());
	}

	@Test
	public void aFriendGetsARemarkNameFromTheUserPage() throws Exception {
		String friend = newUser("13711000005", "老朋友");
		String me = newUser("13711000006", "备注人");
		chatLogin(friend);
		EMContactManager.getInstance().acceptInvitation(me);
		// Logs the friend out so my own login through the login screen can take over the chat
		// session.
		EMChatManager.getInstance().logout(null);
		logInWithChat("13711000006", me);
		waitUntil("the contacts", () -> XixiaoquApp.getInstance().getContactList().containsKey(friend));

		Activity page = open(UserCenter.class, new Intent().putExtra("uid", friend));
		ListView list = (ListView) page.findViewById(R.id.comments_list_view);
		// Row 6 of the page's list is the remark row; row() returns "" until the list is that
		// long.
		waitUntil("the remark row", () -> row(list, 6).contains("备注"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.banner_layout_single).getVisibility());
		// getGlobalVisibleRect is true only when at least part of the view is visible on screen.
		assertTrue(page.findViewById(R.id.send_message_single).getGlobalVisibleRect(new Rect()));
		// The click goes by position 6 alone, with a null view.
		list.performItemClick(null, 6, 0);
		Activity edit = follow(page);
		assertEquals(EditNameActivity.class, edit.getClass());
		assertEquals("老朋友", ((EditText) edit.findViewById(R.id.editname)).getText().toString());
		((EditText) edit.findViewById(R.id.editname)).setText("老铁");
		edit.findViewById(R.id.editname_ok).performClick();
		waitUntil("the remark", () -> edit.isFinishing());
		// Delivers the editor's result back to the page, which then shows the new remark.
		returnResult(page, edit);
		waitUntil("the remark shown", () -> row(list, 6).contains("老铁"));
		// The server's mark list for me must hold the new remark as well.
		assertTrue(api("user", "get_user_marklist", "uid", me).contains("老铁"));
	}

	@Test
	public void userPageOffersFriendActionsOnlyToOtherSignedInUsers() throws Exception {
		String other = newUser("13711000007", "陌生人");
		Activity visitor = open(UserCenter.class, new Intent().putExtra("uid", other));
		// A visitor who is not signed in sees neither friend banner.
		assertEquals(View.GONE, visitor.findViewById(R.id.banner_layout).getVisibility());
		assertEquals(View.GONE, visitor.findViewById(R.id.banner_layout_single).getVisibility());

		String me = signIn("13711000008", "路人");
		Activity mine = open(UserCenter.class, new Intent().putExtra("uid", me));
		// On my own page the friend banner stays hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.banner_layout).getVisibility());
		Activity page = open(UserCenter.class, new Intent().putExtra("uid", other));
		ListView list = (ListView) page.findViewById(R.id.comments_list_view);
		waitUntil("the remark row", () -> row(list, 6).contains("备注"));
		// Drains every intent started so far, so the assertNull below sees only what the remark
		// click starts.
		while (shadowOf(page).getNextStartedActivity() != null)
			;
		list.performItemClick(null, 6, 0);
		// For a user who is not a friend, the remark click only shows this toast and starts no
		// activity.
		assertEquals("你们还不是好友，快去加好友吧", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void myProfileIsEditedAndSavedFromTheMeTab() throws Exception {
		String uid = signIn("13711000009", "旧名字");
		// Gender 1 is drawn as 男; after the edits below it must read 女 and be saved as 0.
		api("user", "update_profile", "uid", uid, "gender", "1");
		Activity main = meTab();
		main.findViewById(R.id.cover_user_photo).performClick();
		Activity myself = follow(main);
		waitUntil("my profile", () -> text(myself, R.id.myself_gender).equals("男"));

		myself.findViewById(R.id.myself_nickname_layout).performClick();
		Activity name = follow(myself);
		assertEquals("旧名字", ((EditText) name.findViewById(R.id.editname)).getText().toString());
		((EditText) name.findViewById(R.id.editname)).setText("新名字");
		name.findViewById(R.id.editname_ok).performClick();
		returnResult(myself, name);
		myself.findViewById(R.id.myself_mobile_layout).performClick();
		Activity mobile = follow(myself);
		((EditText) mobile.findViewById(R.id.editmobile)).setText("13711999999");
		mobile.findViewById(R.id.editmobile_ok).performClick();
		returnResult(myself, mobile);
		myself.findViewById(R.id.myself_gender_layout).performClick();
		// Confirms the gender popup with its finish button; the checks below expect 女 on screen
		// and gender 0 on the server.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.finish)
				.performClick();
		// The college popup needs MyselfActivity.xueyuan loaded, so the test waits for that static
		// field first.
		waitUntil("the colleges", () -> MyselfActivity.xueyuan != null);
		myself.findViewById(R.id.myself_college_layout).performClick();
		// Confirms the college popup; the saved profile must then name 音乐学院 as sdname.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.finish)
				.performClick();
		assertEquals("新名字", text(myself, R.id.myself_nickname));
		assertEquals("女", text(myself, R.id.myself_gender));

		myself.findViewById(R.id.myself_save).performClick();
		waitUntil("the save", () -> myself.isFinishing());
		JSONObject saved = new JSONObject(api("user", "get_full_profile", "uid", uid));
		assertEquals("新名字", saved.getString("nickname"));
		assertEquals("13711999999", saved.getString("mobile"));
		assertEquals("0", saved.getString("gender"));
		assertEquals("音乐学院", saved.getString("sdname"));
		// Saving also writes the new nickname into the "shared" preferences.
		assertEquals("新名字", myself.getSharedPreferences("shared", 0).getString("nickname", ""));
	}

	@Test
	public void myAvatarIsTakenCroppedAndUploaded() throws Exception {
		String uid = signIn("13711000010", "换头像");
		Activity myself = open(MyselfActivity.class, new Intent());
		myself.findViewById(R.id.myself_photo_layout).performClick();
		// Picks the camera option in the avatar dialog, which starts an image capture intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		Intent camera = shadowOf(myself).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// PNG bytes are written to the file the capture intent named as its output, then RESULT_OK
		// leads the activity to start a crop intent.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			out.write(java.util.Base64.getDecoder().decode(PNG));
		}
		shadowOf(myself).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(myself).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries no data; the upload that follows is checked through the stored
		// icon path.
		shadowOf(myself).receiveResult(crop, Activity.RESULT_OK, null);
		// The expected path is uid plus "_avatar_middle.png", e.g. uid 42 gives
		// "42_avatar_middle.png"; the preferences and the server must both report it.
		String icon = uid + "_avatar_middle.png";
		waitUntil("the avatar upload", () -> icon.equals(myself.getSharedPreferences("shared", 0)
				.getString("iconpath", "")));
		assertEquals(icon, new JSONObject(api("user", "get_icon", "uid", uid)).getString("iconpath"));
	}

	@Test
	public void nameAndMobileEditorsRefuseEmptyOrInvalidInput() throws Exception {
		// An empty nickname gets the toast "请输入昵称!" and the editor stays open.
		Activity name = open(EditNameActivity.class, new Intent().putExtra("name", "x"));
		((EditText) name.findViewById(R.id.editname)).setText("");
		name.findViewById(R.id.editname_ok).performClick();
		assertEquals("请输入昵称!", ShadowToast.getTextOfLatestToast());
		assertTrue(!name.isFinishing());
		// "12345" is refused as a mobile number with a toast, and the editor stays open.
		Activity mobile = open(EditMobileActivity.class, new Intent().putExtra("mobile", "13711000011"));
		((EditText) mobile.findViewById(R.id.editmobile)).setText("12345");
		mobile.findViewById(R.id.editmobile_ok).performClick();
		assertEquals("您输入的不是手机号!", ShadowToast.getTextOfLatestToast());
		assertTrue(!mobile.isFinishing());
	}
}
