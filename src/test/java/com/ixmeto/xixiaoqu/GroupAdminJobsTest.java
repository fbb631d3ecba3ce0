/*
 * Tests the group screens: leaving, the founder's admin menu, settings and departments, making
 * admins and transferring the group, the member list, and notices to members. Each test sets up
 * users and a group through backend calls, using group and clickRow from GroupJobsTest, then
 * clicks through the screens and checks toasts, result codes and stored values. join makes a new
 * member by applying and verifying, level reads a user's stored level in a group, home opens the
 * group from My groups, clickCell waits for a grid cell before clicking, and dialogButton presses
 * a button in the latest dialog.
 */
package com.ixmeto.xixiaoqu;

import static com.ixmeto.xixiaoqu.GroupJobsTest.clickRow;
import static com.ixmeto.xixiaoqu.GroupJobsTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

/** The group home, its settings and admins, the member list, notices to all members. */
public class GroupAdminJobsTest extends AppTestBase {

	/**
	 * Applies and then verifies the new user's application, so callers get back the uid of a
	 * member.
	 */
	private static String join(String fid, String mobile, String nickname) throws Exception {
		String uid = newUser(mobile, nickname);
		api("group", "applygroup", "uid", uid, "fid", fid);
		api("group", "applyverify", "uid", uid, "fid", fid);
		return uid;
	}

	/**
	 * Returns the level field as a string; the leave test expects "null" once the user has left.
	 */
	private static String level(String fid, String uid) throws Exception {
		return new JSONObject(api("group", "get_userinfo_in_group", "fid", fid, "uid", uid)).getString("level");
	}

	/** The group home as My groups opens it for the signed-in user. */
	private static Activity home(String me, String name) throws Exception {
		// The group is found by name in My groups, and the wait ends once that name shows anywhere
		// in the home's view tree.
		Activity mine = open(MyShetuanActivity.class, new Intent().putExtra("uid", me));
		clickRow((ListView) mine.findViewById(R.id.myshetuan_listview), name);
		Activity home = follow(mine);
		waitUntil("the group home", () -> texts(home.getWindow().getDecorView()).contains(name));
		return home;
	}

	/**
	 * The wait only checks that some cell holds text, while the click goes to position, or to the
	 * last cell when position is negative. An empty text matches any cell, so clickCell(grid, "",
	 * -1) waits for the grid to fill and then clicks its last cell.
	 */
	private static void clickCell(AdapterView<?> grid, String text, int position) throws Exception {
		waitUntil(text + " in the grid", () -> {
			// The adapter can still be null before the screen sets it, so it is checked on every
			// round.
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
				if (texts(grid.getAdapter().getView(i, null, grid)).contains(text))
					return true;
			return false;
		});
		// For example, three cells and position -1 give p = 2.
		int p = position >= 0 ? position : grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
	}

	private static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void memberLeavesTheGroupFromItsHome() throws Exception {
		String me = signIn("13730220001", "小退");
		String fid = group(newUser("13730220002", "社长巳"), "J22登山社", "3");
		api("group", "applygroup", "uid", me, "fid", fid);
		api("group", "applyverify", "uid", me, "fid", fid);

		Activity home = home(me, "J22登山社");
		assertEquals(GroupManageActivity.class, home.getClass());
		// A plain member's home keeps the admin menu hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.manage_layout).getVisibility());
		home.findViewById(R.id.shetuan_top_more).performClick();
		// The top more button starts a chooser, and the share intent inside EXTRA_INTENT carries
		// text with the group name and its uid and fid query.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("J22登山社"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("uid=" + me + "&fid=" + fid));
		home.findViewById(R.id.exitshetuan).performClick();
		dialogButton(R.id.sure_exit);
		waitUntil("leaving", () -> home.isFinishing());
		assertEquals("退出社团成功！", ShadowToast.getTextOfLatestToast());
		// Leaving finishes the home with result code 13, and the backend's level then reads
		// "null".
		assertEquals(13, shadowOf(home).getResultCode());
		assertEquals("null", level(fid, me));
	}

	@Test
	public void founderHomeShowsTheAdminMenuSwitchesPairingAndRefusesLeaving() throws Exception {
		String me = signIn("13730220011", "社长午");
		String fid = group(me, "J22骑行社", "3");

		Activity home = home(me, "J22骑行社");
		assertEquals(View.VISIBLE, home.findViewById(R.id.manage_layout).getVisibility());
		home.findViewById(R.id.matchManager).performClick();
		// matchManager switches pairing on, as shown by both the toast and matchflag "1" in the
		// group info.
		waitUntil("pairing on", () -> "开启配对功能".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", new JSONObject(api("group", "getgroupinfo", "uid", me, "fid", fid)).getString("matchflag"));

		home.findViewById(R.id.exitshetuan).performClick();
		dialogButton(R.id.sure_exit);
		// The founder's attempt to leave is refused by toast; the home stays open and the level
		// stays "9".
		waitUntil("the refusal", () -> "会长不能退出社团！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(home.isFinishing());
		assertEquals("9", level(fid, me));

		home.findViewById(R.id.newmanage).performClick();
		// newmanage starts ZhaoxinManageActivity with the group's fid and name as extras.
		Intent review = shadowOf(home).getNextStartedActivity();
		assertEquals(ZhaoxinManageActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(fid, review.getStringExtra("fid"));
		assertEquals("J22骑行社", review.getStringExtra("title"));
	}

	@Test
	public void founderEditsTheSloganAndAddsADepartmentInTheSettings() throws Exception {
		String me = signIn("13730230001", "社长未");
		String fid = group(me, "J23合唱社", "6");
		Activity home = home(me, "J23合唱社");
		home.findViewById(R.id.basicinstall).performClick();
		Activity settings = follow(home);
		assertEquals(ShetuanBasicInstallActivity.class, settings.getClass());
		EditText slogan = (EditText) settings.findViewById(R.id.install_shetuan_kouhao);
		// The settings load asynchronously; the stored default slogan showing up means the form
		// has its data.
		waitUntil("the settings", () -> slogan.getText().toString().equals("J23合唱社的口号"));
		assertEquals("校级组织", ((TextView) settings.findViewById(R.id.shetuan_install_sort)).getText().toString());
		assertEquals(1f, ((RatingBar) settings.findViewById(R.id.inatsll_ratingbar)).getRating(), 0);

		slogan.setText("用歌声连接你我");
		((EditText) settings.findViewById(R.id.install_shetuan_introduce)).setText("每周三排练");
		settings.findViewById(R.id.shetuan_install_button).performClick();
		waitUntil("the saved slogan", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject info = new JSONObject(api("group", "getgroupinfo", "uid", me, "fid", fid));
		assertEquals("用歌声连接你我", info.getString("kouhao"));
		assertEquals("每周三排练", info.getString("description"));

		AdapterView<?> departments = (AdapterView<?>) settings.findViewById(R.id.grid_view_jiagou);
		// Clicking the last cell of the department grid opens the dialog with bumen_edit and the
		// add button.
		clickCell(departments, "", -1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bumen_edit)).setText("声部");
		dialogButton(R.id.jiagou_add_button);
		// Waiting for 声部 confirms the add, which is also expected at index 1 of get_structure.
		clickCell(departments, "声部", 1);
		assertEquals("声部", new JSONArray(api("group", "get_structure", "fid", fid)).getJSONObject(1)
				.getString("fsname"));
	}

	@Test
	public void departmentsAreRenamedAndDeletedButNotDuplicated() throws Exception {
		String me = signIn("13730230011", "社长申");
		String fid = group(me, "J23乐团", "6");
		api("group", "add_structure", "fid", fid, "fsname", "弦乐部");
		api("group", "add_structure", "fid", fid, "fsname", "管乐部");
		Activity settings = open(ShetuanBasicInstallActivity.class, new Intent().putExtra("uid", me)
				.putExtra("fid", fid).putExtra("sid", "3").putExtra("title", "J23乐团"));
		AdapterView<?> departments = (AdapterView<?>) settings.findViewById(R.id.grid_view_jiagou);

		// Once 管乐部 has loaded, the last cell opens the add dialog; entering the existing name 弦乐部
		// is refused by toast.
		clickCell(departments, "管乐部", -1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bumen_edit)).setText("弦乐部");
		dialogButton(R.id.jiagou_add_button);
		assertEquals("架构名字已经存在！", ShadowToast.getTextOfLatestToast());

		// Cell 1 is 弦乐部, renamed through jiagou_sure_button; cell 2 is 管乐部, which is deleted.
		clickCell(departments, "弦乐部", 1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bumen_edit)).setText("弦乐声部");
		dialogButton(R.id.jiagou_sure_button);
		waitUntil("the rename", () -> "部门修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		clickCell(departments, "管乐部", 2);
		dialogButton(R.id.jiagou_delete_button);
		waitUntil("the deletion", () -> "部门删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray left = new JSONArray(api("group", "get_structure", "fid", fid));
		// Two were added and one deleted, and two remain, so the group already held one department
		// before the adds.
		assertEquals(2, left.length());
		assertEquals("弦乐声部", left.getJSONObject(1).getString("fsname"));
	}

	@Test
	public void founderMakesAMemberAdminThenTransfersTheGroup() throws Exception {
		String me = signIn("13730230021", "社长酉");
		String fid = group(me, "J23棋社", "3");
		String a = join(fid, "13730230022", "社员丙");
		String b = join(fid, "13730230023", "社员丁");
		Activity settings = open(ShetuanBasicInstallActivity.class, new Intent().putExtra("uid", me)
				.putExtra("fid", fid).putExtra("sid", "3").putExtra("title", "J23棋社"));
		TextView founder = (TextView) settings.findViewById(R.id.manager_shetuan);
		waitUntil("the settings", () -> founder.getText().toString().equals("社长酉"));

		// The last cell of the admin grid opens ChooseManagerActivity in admin mode.
		clickCell((AdapterView<?>) settings.findViewById(R.id.grid_view_manager), "", -1);
		Activity choose = follow(settings);
		assertEquals("设置管理员", ((TextView) choose.findViewById(R.id.ashetuan_member_title_recent)).getText());
		clickRow((ListView) choose.findViewById(R.id.choose_manager_listview), "社员丙");
		assertEquals(1, shadowOf(choose).getResultCode());
		// The chooser's result is not delivered on its own here, so it is handed to settings with
		// receiveResult using the chooser's own intent and code 1.
		shadowOf(settings).receiveResult(choose.getIntent(), 1, shadowOf(choose).getResultIntent());
		// The chosen member's level is expected to turn "7".
		waitUntil("the new admin", () -> "7".equals(level(fid, a)));

		settings.findViewById(R.id.transfer_group_button).performClick();
		Activity transfer = follow(settings);
		assertEquals("转让", ((TextView) transfer.findViewById(R.id.ashetuan_member_title_recent)).getText());
		clickRow((ListView) transfer.findViewById(R.id.choose_manager_listview), "社员丁");
		// A transfer asks for confirmation before returning code 2. Afterwards the founder field
		// shows 社员丁, b's level reads "9" and the old founder's "7".
		dialogButton(R.id.sure_exit);
		assertEquals(2, shadowOf(transfer).getResultCode());
		shadowOf(settings).receiveResult(transfer.getIntent(), 2, shadowOf(transfer).getResultIntent());
		waitUntil("the new founder", () -> founder.getText().toString().equals("社员丁"));
		assertEquals("9", level(fid, b));
		assertEquals("7", level(fid, me));
	}

	@Test
	public void choosingAnExistingAdminReturnsNothing() throws Exception {
		String me = signIn("13730230031", "社长戌");
		String fid = group(me, "J23茶社", "3");
		Activity choose = open(ChooseManagerActivity.class,
				new Intent().putExtra("fid", fid).putExtra("uids", me).putExtra("isTransfer", false));
		clickRow((ListView) choose.findViewById(R.id.choose_manager_listview), "社长戌");
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());
		assertEquals(choose.getString(R.string.existed_manager), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberListIsGroupedByDepartmentAndOpensAMembersPage() throws Exception {
		String me = signIn("13730240001", "社长亥");
		String fid = group(me, "J24校报", "5");
		String m = join(fid, "13730240002", "记者甲");
		String fsid = new JSONObject(api("group", "add_structure", "fid", fid, "fsname", "采编部")).getString("fsid");
		// m is put into the new department 采编部 so that the member list groups them under it.
		api("group", "update_users", "fid", fid, "uid", m, "fsid", fsid, "fsname", "采编部");

		Activity home = home(me, "J24校报");
		home.findViewById(R.id.memberlist).performClick();
		Activity list = follow(home);
		assertEquals(GroupMemberManageActivity.class, list.getClass());
		ListView members = (ListView) list.findViewById(R.id.shetuan_member_listview);
		waitUntil("the member list", () -> rows(members).contains("记者甲"));
		// The expected text has the 采编部 row directly before 记者甲's row, so the member is listed
		// under that department.
		assertTrue(rows(members), rows(members).contains("采编部 | \n记者甲 | "));
		clickRow(members, "记者甲");
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(UserCenter.class.getName(), page.getComponent().getClassName());
		assertEquals(m, page.getStringExtra("uid"));
	}

	@Test
	public void noticeReachesEveryMember() throws Exception {
		String me = signIn("13730250001", "社长甲子");
		String fid = group(me, "J25环保社", "8");
		String m = join(fid, "13730250002", "社员戊");
		Activity home = home(me, "J25环保社");
		home.findViewById(R.id.shetuaninform).performClick();
		Activity inform = follow(home);
		assertEquals(GroupInformActivity.class, inform.getClass());
		((EditText) inform.findViewById(R.id.info_content)).setText("周六上午植树，\"8点\"集合");
		inform.findViewById(R.id.info_send).performClick();
		waitUntil("the notice to be sent", () -> inform.isFinishing());
		// The member gets one push per platform, android first and then ios; the content field is
		// a JSON string holding the notice as description and the fid.
		waitUntil("the pushes", () -> backend.pushes(m).size() == 2);
		List<JSONObject> got = backend.pushes(m);
		assertEquals("android", got.get(0).getString("platform"));
		assertEquals("ios", got.get(1).getString("platform"));
		JSONObject content = new JSONObject(got.get(0).getString("content"));
		assertEquals("周六上午植树，\"8点\"集合", content.getString("description"));
		assertEquals(fid, content.getString("fid"));
	}

	@Test
	public void emptyNoticeIsNotSent() throws Exception {
		String me = signIn("13730250011", "社长乙丑");
		String fid = group(me, "J25摄影协会", "6");
		String m = join(fid, "13730250012", "社员己");
		Activity inform = open(GroupInformActivity.class, new Intent().putExtra("uid", me).putExtra("fid", fid)
				.putExtra("title", "J25摄影协会"));
		// Sending with no text is refused, and neither the member nor the founder receives a push.
		inform.findViewById(R.id.info_send).performClick();
		waitUntil("the refusal", () -> "发送通知不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.pushes(m).isEmpty());
		assertTrue(backend.pushes(me).isEmpty());
	}
}
