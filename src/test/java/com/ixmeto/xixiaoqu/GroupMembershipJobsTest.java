/*
 * Covers three stages of group membership: a visitor applies through ApplyGroupActivity, a manager
 * reviews applications in ZhaoxinManageActivity, and a manager edits or removes members in
 * MemberManageActivity. Tests seed users, departments and applications over api and then drive the
 * screens. They check results through memberOf, which searches the server's verified or unverified
 * member lists, and through backend.pushes, which records the notices sent to each user. Group
 * creation is borrowed from GroupJobsTest. popupFinish here returns the finish view instead of
 * clicking it, so callers press it themselves.
 */
package com.ixmeto.xixiaoqu;

import static com.ixmeto.xixiaoqu.GroupJobsTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

/** Apply to join a group, review the applications, manage the members. */
public class GroupMembershipJobsTest extends AppTestBase {

	/**
	 * Fetches the member list for fid with the given action and returns the first entry whose uid
	 * matches, or null. Tests assert null to prove a user is absent from that list.
	 */
	private static JSONObject memberOf(String fid, String uid, String action) throws Exception {
		JSONArray a = new JSONArray(api("group", action, "fid", fid));
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("uid").equals(uid))
				return a.getJSONObject(i);
		return null;
	}

	/**
	 * Returns the finish button of the latest popup; the caller clicks it, which accepts the
	 * popup's current selection.
	 */
	private static View popupFinish() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.finish);
	}

	/** The row of a list showing text, as the list's adapter builds it. */
	private static View row(ListView list, String text) throws Exception {
		// The wait proves text is in the list before the search starts.
		waitUntil(text + " in the list", () -> rows(list).contains(text));
		// The loop has no end condition and stops only at a matching row. It returns a freshly
		// built row view whose checkboxes and controls the tests then use.
		for (int i = 0;; i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text))
				return v;
		}
	}

	/**
	 * Opens the group page and, once it is ready, taps join and returns the application form it
	 * starts. department is the text whose presence marks the page as loaded.
	 */
	private static Activity applyForm(String fid, String department) throws Exception {
		Activity page = open(ShetuanDetailActivity.class, new Intent().putExtra("tag", "0").putExtra("fid", fid));
		Button join = (Button) page.findViewById(R.id.basic_join_button);
		// the page answers a tap only once it knows whether I applied already (status)
		waitUntil("the join button", () -> join.isClickable() && ((ShetuanDetailActivity) page).status != null
				&& texts(page.getWindow().getDecorView()).contains(department));
		join.performClick();
		return follow(page);
	}

	@Test
	public void visitorAppliesWithADepartmentFromTheGroupPage() throws Exception {
		String me = signIn("13730190001", "小申");
		String owner = newUser("13730190002", "社长壬");
		String fid = group(owner, "J19航模社", "7");
		String admin = newUser("13730190003", "管理员壬");
		// The admin joins, is verified and is made manager. Both owner and admin should therefore
		// receive the application notice.
		api("group", "applygroup", "uid", admin, "fid", fid);
		api("group", "applyverify", "uid", admin, "fid", fid);
		api("group", "set_manager", "uid", admin, "fid", fid);
		api("group", "add_structure", "fid", fid, "fsname", "制作部");
		for (int i = 0; i < 4; i++) // 2 members + 2 × 4 activities: 2 stars
			api("activity", "create_activity", "uid", owner, "fid", fid, "title", "J19试飞" + i);

		Activity page = open(ShetuanDetailActivity.class, new Intent().putExtra("tag", "0").putExtra("fid", fid));
		Button join = (Button) page.findViewById(R.id.basic_join_button);
		// the page answers a tap only once it knows whether I applied already (status)
		waitUntil("the join button", () -> join.isClickable() && ((ShetuanDetailActivity) page).status != null
				&& texts(page.getWindow().getDecorView()).contains("制作部"));
		// The rating bar must show exactly 2 stars for the seeded members and activities.
		assertEquals(2f, ((RatingBar) page.findViewById(R.id.shetuan_ratingbar)).getRating(), 0);
		join.performClick();
		Activity form = follow(page);
		assertEquals(ApplyGroupActivity.class, form.getClass());
		assertTrue(texts(form.getWindow().getDecorView()).contains("J19航模社"));
		form.findViewById(R.id.join_bumen).performClick();
		// Accepting the popup's default picks the one added department, as the next line checks.
		popupFinish().performClick();
		assertEquals("制作部", ((TextView) form.findViewById(R.id.join_bumen)).getText().toString());
		((EditText) form.findViewById(R.id.join_liyou)).setText("喜欢做飞机");
		((EditText) form.findViewById(R.id.join_realname)).setText("申小明");
		// Submitting finishes the form with result code 123. The server then holds the application
		// with department, reason and real name as typed.
		form.findViewById(R.id.shetuan_join_ok).performClick();
		waitUntil("the application", () -> form.isFinishing());
		assertEquals(123, shadowOf(form).getResultCode());
		JSONObject applied = memberOf(fid, me, "get_all_unverfied_users");
		assertEquals("制作部", applied.getString("fsname"));
		assertEquals("喜欢做飞机", applied.getString("reason"));
		assertEquals("申小明", applied.getString("username"));
		// With the adjustment checkbox left unchecked the application has isallowed "0". A later
		// test checks "1" after ticking it.
		assertEquals("0", applied.getString("isallowed"));
		// Each of the two managers receives two pushes. The admin's second push carries the review
		// notice as JSON in its content.
		waitUntil("the notices to the managers", () -> backend.pushes(owner).size() == 2 && backend.pushes(admin).size() == 2);
		JSONObject notice = new JSONObject(backend.pushes(admin).get(1).getString("content"));
		assertEquals("[审核]小申申请加入社团", notice.getString("description"));
		assertEquals(fid, notice.getString("fid"));

		// Handing the 123 result back to the page must make it show the applied state.
		shadowOf(page).receiveResult(form.getIntent(), 123, null);
		waitUntil("the page to show it", () -> join.getText().toString().equals("已申请"));
	}

	@Test
	public void pairingGroupShowsAMemberToChatWithAfterApplying() throws Exception {
		signIn("13730190011", "小配");
		String owner = newUser("13730190012", "社长癸");
		api("user", "update_profile", "uid", owner, "gender", "1");
		String fid = group(owner, "J19桌游社", "3");
		// Turning matchflag on for the group, together with the owner's gender, makes applying
		// show a match dialog.
		api("group", "update_matchflag", "fid", fid, "matchflag", "1");

		// This group has no added department, yet the page shows this one, so the form offers it
		// without an add_structure call.
		Activity form = applyForm(fid, "综合部");
		form.findViewById(R.id.join_bumen).performClick();
		popupFinish().performClick();
		form.findViewById(R.id.shetuan_join_ok).performClick();
		waitUntil("the match", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("社长癸"));
		Dialog match = ShadowDialog.getLatestDialog();
		assertTrue(texts(match.getWindow().getDecorView()).contains("野生学长"));
		match.findViewById(R.id.connect).performClick();
		Intent chat = shadowOf(form).getNextStartedActivity();
		// Tapping connect starts the chat screen with the owner's uid as userId. The form has
		// still set its usual result code.
		assertEquals("com.ixmeto.xixiaoqu.activity.huanxin.ChatActivity", chat.getComponent().getClassName());
		assertEquals(owner, chat.getStringExtra("userId"));
		assertEquals(123, shadowOf(form).getResultCode());
	}

	@Test
	public void applyFormNeedsADepartmentAndAGroupRefusesASecondApplication() throws Exception {
		String me = signIn("13730190021", "小再");
		String fid = group(newUser("13730190022", "社长子"), "J19天文社", "7");

		Activity form = applyForm(fid, "综合部");
		((CheckBox) form.findViewById(R.id.fucongtiaoji_check_box)).setChecked(true);
		form.findViewById(R.id.shetuan_join_ok).performClick();
		assertEquals("填写信息不完整！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, memberOf(fid, me, "get_all_unverfied_users"));

		// Applying over the API first makes the form's own submission a second application, which
		// the server refuses.
		api("group", "applygroup", "uid", me, "fid", fid);
		form.findViewById(R.id.join_bumen).performClick();
		popupFinish().performClick();
		form.findViewById(R.id.shetuan_join_ok).performClick();
		waitUntil("the refusal", () -> "申请失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// After the refusal the form stays open and its submit button is clickable again, so the
		// same form can be resubmitted.
		assertTrue(form.findViewById(R.id.shetuan_join_ok).isClickable());

		// Removing the earlier application lets the resubmission go through. Because the checkbox
		// is ticked, it is stored with isallowed "1".
		api("group", "remove_group_user", "uid", me, "fid", fid);
		form.findViewById(R.id.shetuan_join_ok).performClick();
		waitUntil("the application", () -> form.isFinishing());
		assertEquals("1", memberOf(fid, me, "get_all_unverfied_users").getString("isallowed"));
	}

	@Test
	public void applicantWithAQuoteInTheNicknameStillNotifiesTheOwner() throws Exception {
		// The nickname holds a double quote, yet the notice content must still parse as JSON and
		// keep the quote in its description.
		signIn("13730190031", "小\"申");
		String owner = newUser("13730190032", "社长巳");
		String fid = group(owner, "J19摄影社", "7");

		Activity form = applyForm(fid, "综合部");
		form.findViewById(R.id.join_bumen).performClick();
		popupFinish().performClick();
		form.findViewById(R.id.shetuan_join_ok).performClick();
		waitUntil("the application", () -> form.isFinishing());
		waitUntil("the notices to the owner", () -> backend.pushes(owner).size() == 2);
		JSONObject notice = new JSONObject(backend.pushes(owner).get(0).getString("content"));
		assertEquals("[审核]小\"申申请加入社团", notice.getString("description"));
		assertEquals(fid, notice.getString("fid"));
	}

	@Test
	public void managerApprovesAnApplicantIntoAnotherDepartment() throws Exception {
		String me = signIn("13730200001", "社长丑");
		String fid = group(me, "J20机器人社", "7");
		api("group", "add_structure", "fid", fid, "fsname", "硬件部");
		api("group", "add_structure", "fid", fid, "fsname", "软件部");
		api("group", "add_structure", "fid", fid, "fsname", "宣传部");
		String b = newUser("13730200003", "申请人丙");
		// The applicant for rejection has no department. The one to approve asks for the first
		// department with isallowed "1".
		api("group", "applygroup", "uid", b, "fid", fid, "isallowed", "0");
		String a = newUser("13730200002", "申请人甲");
		api("group", "applygroup", "uid", a, "fid", fid, "fsid", "0", "fsname", "硬件部", "isallowed", "1");

		Activity review = open(ZhaoxinManageActivity.class,
				new Intent().putExtra("fid", fid).putExtra("title", "J20机器人社").putExtra("icon", fid + ".png"));
		ListView list = (ListView) review.findViewById(R.id.zhaoxinlistview);
		View applicant = row(list, "申请人甲");
		// The review screen keeps its department list in the static zuzhi, and the popup needs it
		// loaded before it can offer departments.
		waitUntil("the departments", () -> ZhaoxinManageActivity.zuzhi != null);
		applicant.findViewById(R.id.enrollbumen_layout).performClick();
		// The popup's default moves the applicant into another department, and the list shows the
		// new name before approval.
		popupFinish().performClick();
		waitUntil("the new department", () -> rows(list).contains("软件部"));
		((CheckBox) applicant.findViewById(R.id.fucongtiaoji_checkbox)).setChecked(true);
		// Approval acts on checked rows only. The approved member appears in the verified list
		// with level "4" and the department chosen here.
		review.findViewById(R.id.zhaoxin_pash).performClick();
		waitUntil("the approval", () -> !rows(list).contains("申请人甲"));
		JSONObject member = memberOf(fid, a, "get_all_verfied_users");
		assertEquals("4", member.getString("level"));
		assertEquals("软件部", member.getString("fsname"));

		((CheckBox) row(list, "申请人丙").findViewById(R.id.fucongtiaoji_checkbox)).setChecked(true);
		review.findViewById(R.id.zhaoxin_reject).performClick();
		waitUntil("the rejection", () -> !rows(list).contains("申请人丙"));
		assertEquals(null, memberOf(fid, b, "get_all_unverfied_users"));
		// Each applicant gets two pushes; the approval text is in the second push and the
		// rejection text in the first.
		waitUntil("the outcome notices", () -> backend.pushes(a).size() == 2 && backend.pushes(b).size() == 2);
		assertEquals("恭喜您审核通过！", new JSONObject(backend.pushes(a).get(1).getString("content")).getString("description"));
		assertEquals("您被拒绝加入！", new JSONObject(backend.pushes(b).get(0).getString("content")).getString("description"));
	}

	@Test
	public void managerRejectsAnApplicantAndMustSelectOneFirst() throws Exception {
		String me = signIn("13730200011", "社长寅");
		String fid = group(me, "J20棋牌社", "3");
		String a = newUser("13730200012", "申请人乙");
		api("group", "applygroup", "uid", a, "fid", fid, "fsname", "", "isallowed", "0");

		Activity review = open(ZhaoxinManageActivity.class, new Intent().putExtra("fid", fid).putExtra("title", "J20棋牌社"));
		ListView list = (ListView) review.findViewById(R.id.zhaoxinlistview);
		View applicant = row(list, "申请人乙");
		// Rejecting with no row checked only shows a toast. After checking the row, the applicant
		// disappears from both server lists.
		review.findViewById(R.id.zhaoxin_reject).performClick();
		assertEquals("请先选择您要拒绝的申请者！", ShadowToast.getTextOfLatestToast());
		((CheckBox) applicant.findViewById(R.id.fucongtiaoji_checkbox)).setChecked(true);
		review.findViewById(R.id.zhaoxin_reject).performClick();
		waitUntil("the rejection", () -> !rows(list).contains("申请人乙"));
		assertEquals(null, memberOf(fid, a, "get_all_unverfied_users"));
		assertEquals(null, memberOf(fid, a, "get_all_verfied_users"));
	}

	@Test
	public void applicantsAnotherManagerRemovedStayListedAndAreNotToldOfAPassOrRejectTheServerRefused()
			throws Exception {
		String me = signIn("13730200021", "社长辰");
		String fid = group(me, "J20围棋社", "3");
		String a = newUser("13730200022", "申请人丁");
		String b = newUser("13730200023", "申请人戊");
		api("group", "applygroup", "uid", a, "fid", fid, "fsname", "", "isallowed", "0");
		api("group", "applygroup", "uid", b, "fid", fid, "fsname", "", "isallowed", "0");

		Activity review = open(ZhaoxinManageActivity.class, new Intent().putExtra("fid", fid).putExtra("title", "J20围棋社"));
		ListView list = (ListView) review.findViewById(R.id.zhaoxinlistview);
		View first = row(list, "申请人丁");
		row(list, "申请人戊");
		// Both applications are removed on the server after the list was loaded. The screen's pass
		// and reject calls are then refused.
		api("group", "remove_group_user", "fid", fid, "uid", a);
		api("group", "remove_group_user", "fid", fid, "uid", b);
		((CheckBox) first.findViewById(R.id.fucongtiaoji_checkbox)).setChecked(true);
		review.findViewById(R.id.zhaoxin_pash).performClick();
		// A refused action makes the button clickable again. The rows stay listed and neither
		// applicant gets a push.
		waitUntil("the refused pass", () -> review.findViewById(R.id.zhaoxin_pash).isClickable());
		((CheckBox) row(list, "申请人戊").findViewById(R.id.fucongtiaoji_checkbox)).setChecked(true);
		review.findViewById(R.id.zhaoxin_reject).performClick();
		waitUntil("the refused reject", () -> review.findViewById(R.id.zhaoxin_reject).isClickable());
		assertTrue(rows(list).contains("申请人丁") && rows(list).contains("申请人戊"));
		assertTrue(backend.pushes(a).isEmpty() && backend.pushes(b).isEmpty());
	}

	@Test
	public void managerSetsAMembersDepartmentAndPosition() throws Exception {
		String me = signIn("13730210001", "社长卯");
		String fid = group(me, "J21文学社", "6");
		api("group", "add_structure", "fid", fid, "fsname", "编辑部");
		String m = newUser("13730210002", "社员甲");
		api("group", "applygroup", "uid", m, "fid", fid);
		api("group", "applyverify", "uid", m, "fid", fid);
		// zuzhi is static and shared. Loading another group's review screen and destroying it
		// leaves that group's departments in it before the member screen opens.
		ZhaoxinManageActivity.zuzhi = null;
		ActivityController<ZhaoxinManageActivity> other = Robolectric.buildActivity(ZhaoxinManageActivity.class,
				new Intent().putExtra("fid", group(me, "J21诗社", "6"))).setup();
		waitUntil("the other group's departments", () -> ZhaoxinManageActivity.zuzhi != null);
		other.pause().stop().destroy();

		Activity manage = open(MemberManageActivity.class, new Intent().putExtra("uid", me).putExtra("fid", fid)
				.putExtra("title", "J21文学社").putExtra("level", "9"));
		ListView list = (ListView) manage.findViewById(R.id.memberlistview);
		View member = row(list, "社员甲");
		waitUntil("the departments and positions",
				() -> MemberManageActivity.zuzhi != null && MemberManageActivity.zhiwulist != null);
		member.findViewById(R.id.bumen_edit).performClick();
		// Both popups are accepted at their defaults. The server then records this group's added
		// department and a position not seeded by the test.
		popupFinish().performClick();
		member.findViewById(R.id.zhiwu_edit).performClick();
		popupFinish().performClick();
		((CheckBox) member.findViewById(R.id.member_checkbox)).setChecked(true);
		// Saving applies to checked rows; a success toast follows, then the server values, then
		// the reloaded list.
		manage.findViewById(R.id.member_sure).performClick();
		waitUntil("the update", () -> "成员信息更新成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = memberOf(fid, m, "get_all_verfied_users");
		assertEquals("编辑部", row.getString("fsname"));
		assertEquals("干事", row.getString("fpname"));
		waitUntil("the list reloaded", () -> rows(list).contains("编辑部") && rows(list).contains("干事"));
	}

	@Test
	public void managerRemovesAMemberWhoIsToldButCannotRemoveHimself() throws Exception {
		String me = signIn("13730210011", "社长辰");
		String fid = group(me, "J21街舞社", "6");
		String m = newUser("13730210012", "社员乙");
		api("group", "applygroup", "uid", m, "fid", fid);
		api("group", "applyverify", "uid", m, "fid", fid);

		Activity manage = open(MemberManageActivity.class, new Intent().putExtra("uid", me).putExtra("fid", fid)
				.putExtra("title", "J21街舞社").putExtra("level", "9"));
		ListView list = (ListView) manage.findViewById(R.id.memberlistview);
		((CheckBox) row(list, "社员乙").findViewById(R.id.member_checkbox)).setChecked(true);
		// Removal replaces the list's adapter, so comparing against the old adapter tells the
		// reload apart from a stale list.
		Object before = list.getAdapter();
		manage.findViewById(R.id.member_kick_out).performClick();
		waitUntil("the removal", () -> list.getAdapter() != before && !rows(list).contains("社员乙"));
		assertEquals(null, memberOf(fid, m, "get_all_verfied_users"));
		waitUntil("the push to the member", () -> backend.pushes(m).size() == 2);
		// The removed member receives two pushes, and the first carries the removal text.
		assertTrue(backend.pushes(m).get(0).getString("content").contains("您被剔除社团！"));

		((CheckBox) row(list, "社长辰").findViewById(R.id.member_checkbox)).setChecked(true);
		// Checking one's own row as founder and removing is refused by the server with a toast,
		// and the founder stays a member.
		manage.findViewById(R.id.member_kick_out).performClick();
		waitUntil("the refusal", () -> "创建者不能被踢出！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(memberOf(fid, me, "get_all_verfied_users") != null);
	}

	@Test
	public void managerCannotRemoveTheFounderWhoStaysListedAndIsNotTold() throws Exception {
		String me = signIn("13730210021", "管理员午");
		String owner = newUser("13730210022", "社长午");
		String fid = group(owner, "J21话剧社", "6");
		api("group", "applygroup", "uid", me, "fid", fid);
		api("group", "applyverify", "uid", me, "fid", fid);
		api("group", "set_manager", "uid", me, "fid", fid);

		// A manager who is not the founder opens the screen with level "7" and tries to remove the
		// founder.
		Activity manage = open(MemberManageActivity.class, new Intent().putExtra("uid", me).putExtra("fid", fid)
				.putExtra("title", "J21话剧社").putExtra("level", "7"));
		ListView list = (ListView) manage.findViewById(R.id.memberlistview);
		((CheckBox) row(list, "社长午").findViewById(R.id.member_checkbox)).setChecked(true);
		ListAdapter before = list.getAdapter();
		manage.findViewById(R.id.member_kick_out).performClick();
		// The refused removal still reloads the list.
		waitUntil("the list reloaded", () -> list.getAdapter() != before);
		// the list shown until the reload still holds both members
		assertEquals(2, before.getCount());
		assertTrue(rows(list).contains("社长午"));
		assertTrue(memberOf(fid, owner, "get_all_verfied_users") != null);
		// The founder stays listed and a member on the server, and receives no push.
		assertEquals(0, backend.pushes(owner).size());
	}
}
