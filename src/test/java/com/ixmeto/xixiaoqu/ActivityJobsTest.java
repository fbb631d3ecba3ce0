/*
 * Drives the activity screens end to end under Robolectric. Each test seeds data through api
 * calls, signs a user in, and opens a screen. It then clicks views as a user would and waits until
 * the shown texts or the next started intent match. forResult chains screens started for a result,
 * so the finder, tag and institute pickers run and hand their choice back to the screen that
 * opened them. Distinct phone numbers from mobile() and clock-based title marks keep data from
 * other tests and runs out of each check. resetFinder restores the finder's static filter fields
 * after every test.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.ixmeto.xixiaoqu.adapter.ActivityAdapter;
import com.ixmeto.xixiaoqu.adapter.ActivityNormalAdapter;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivityJoinFragment;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivitySponsorFragment;
import com.ixmeto.xixiaoqu.search.holder.ActivityFinderHolder;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

/** Browsing and filtering activities, the activity page and sign-up, my activities, a group's activities. */
public class ActivityJobsTest extends AppTestBase {

	/**
	 * Shared by all tests in the process and only ever incremented, so mobile() never repeats
	 * within a run.
	 */
	private static int seq;

	private static String mobile() {
		// Zero-pads seq to six digits after a fixed prefix: the third call gives "13720000003",
		// eleven digits.
		return String.format("13720%06d", ++seq);
	}

	/** The finder's filters are process-wide statics: put them back for the tests that follow. */
	@After
	public void resetFinder() {
		// Restores what the following tests expect: type "0" with the all button highlighted, tag
		// "0", and isAll and isCampus both on. A filter left set would silently narrow the
		// activity list in the next test.
		ActivityFinderHolder.typeId = "0";
		ActivityFinderHolder.typeViewId = R.id.all;
		ActivityFinderHolder.typeResourceId = R.drawable.findact_every_btn_selected;
		ActivityFinderHolder.preciousTypeNormalViewId = R.drawable.findact_every_btn_normal;
		ActivityFinderHolder.tagId = "0";
		ActivityFinderHolder.isAll = true;
		ActivityFinderHolder.isCampus = true;
	}

	/**
	 * Puts the creator's uid and scid "3" ahead of the given pairs and returns the aid from the
	 * create_activity reply; create(u, "title", "X") sends uid, u, scid, 3, title, X.
	 */
	static String create(String uid, String... kv) throws Exception {
		// Four extra slots for the two fixed pairs; kv must itself hold whole key/value pairs.
		String[] all = new String[kv.length + 4];
		all[0] = "uid";
		all[1] = uid;
		all[2] = "scid";
		all[3] = "3";
		System.arraycopy(kv, 0, all, 4, kv.length);
		return new JSONObject(api("activity", "create_activity", all)).getString("aid");
	}

	/** Clicks a list row as the user would (header rows count as positions). */
	static void clickRow(AdapterView<?> list, int position) {
		// Child indices count from the first visible position: position 5 with first visible 3 is
		// child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row scrolled out of view has no child, so the adapter builds one and the click still
		// carries a view.
		if (row == null)
			row = list.getAdapter().getView(position, null, list);
		// Runs the list's item listener with the position and id a real tap would give, header
		// rows included.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * Only rows currently laid out are searched, so the text must be on screen; the result is an
	 * adapter position, not a child index.
	 */
	static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getFirstVisiblePosition() + i;
		throw new AssertionError("no row with " + text + " in " + texts(list));
	}

	/** Opens the screen that from started for a result, lets run act on it, and hands its result back to from. */
	private static Activity forResult(Activity from, ScreenAction act) throws Exception {
		// The screen may be started after the triggering click returns, so this waits until an
		// intent is queued.
		waitUntil("a screen to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a later check on from sees only what
		// comes after it.
		Intent request = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, so the same helper serves the finder, the
		// tags picker and the institute picker.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
		// Opens the screen with the very intent it was started with, so it sees the extras the
		// caller sent.
		Activity screen = open(cls, request);
		act.run(screen);
		// The result is only read once the screen finishes, so act must end with the action that
		// closes it.
		waitUntil(cls.getSimpleName() + " to finish", () -> screen.isFinishing());
		// Hands the result code and data back to from, which is how picked filters reach the
		// calling screen.
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so nested forResult calls and waits fit
	 * inside a lambda.
	 */
	interface ScreenAction {
		void run(Activity screen) throws Exception;
	}

	private static ListView activityList(Activity main) {
		// Looked up on each call, so the lambdas inside the waits read the current list.
		return (ListView) main.findViewById(R.id.allactivitylist);
	}

	@Test
	public void filterByTypeAndTitleNarrowsTheActivitiesTab() throws Exception {
		// A clock-based mark keeps the titles unique; searching by it shows only this test's rows.
		String mark = "J7" + System.nanoTime() % 100000;
		String uid = signIn(mobile(), "浏览者");
		// Types 4 and 8 differ so the type filter can split them; 8 is what the lecture button
		// sets, as a later test asserts.
		create(uid, "title", "周末桌游" + mark, "cid", "4");
		create(uid, "title", "名师讲座" + mark, "cid", "8");
		Activity main = open(MainActivity.class, new Intent());
		waitUntil("both activities", () -> texts(activityList(main)).contains("周末桌游" + mark)
				&& texts(activityList(main)).contains("名师讲座" + mark));

		main.findViewById(R.id.found_huodong_top_right).performClick();
		// Chooses the lecture type and the mark as the title query; bingo ends the finder so its
		// result returns to main.
		forResult(main, finder -> {
			finder.findViewById(R.id.lecture).performClick();
			((EditText) finder.findViewById(R.id.query)).setText(mark);
			finder.findViewById(R.id.bingo).performClick();
		});
		// Both conditions together show narrowing: the lecture remains and the other type is gone.
		waitUntil("the lecture alone", () -> texts(activityList(main)).contains("名师讲座" + mark)
				&& !texts(activityList(main)).contains("周末桌游" + mark));
	}

	@Test
	public void tagFromTagsFinderAndInstituteFromInstituteFinderFilterTheList() throws Exception {
		String mark = "T" + System.nanoTime() % 100000;
		String uid = signIn(mobile(), "标签者");
		// Only the signed-in user gets sdid 303, which is what separates their activity from
		// other's in the institute step.
		api("user", "update_profile", "uid", uid, "sdid", "303");
		// Two activities share tag 3 and one has tag 2, so the tag step keeps both tag-3 rows and
		// drops the hike.
		create(uid, "title", "草地音乐会" + mark, "cid", "4", "tagids", "3");
		create(uid, "title", "户外徒步" + mark, "cid", "10", "tagids", "2");
		String other = newUser(mobile(), "别院");
		create(other, "title", "院外音乐" + mark, "cid", "4", "tagids", "3");
		Activity main = open(MainActivity.class, new Intent());
		waitUntil("the activities", () -> texts(activityList(main)).contains("户外徒步" + mark));

		main.findViewById(R.id.found_huodong_top_right).performClick();
		forResult(main, finder -> {
			finder.findViewById(R.id.moretags).performClick();
			// The tags picker is started by the finder, not by main, so its result goes back to
			// the finder before bingo is tapped.
			forResult(finder, tags -> {
				pick((android.widget.GridView) tags.findViewById(R.id.tags_view), "音乐");
			});
			((EditText) finder.findViewById(R.id.query)).setText(mark);
			finder.findViewById(R.id.bingo).performClick();
		});
		waitUntil("the music activities", () -> texts(activityList(main)).contains("院外音乐" + mark)
				&& !texts(activityList(main)).contains("户外徒步" + mark));

		// Second round changes only the institute, with no bingo click: forResult waits for the
		// finder to finish, so the institute pick alone must close it.
		main.findViewById(R.id.found_huodong_top_right).performClick();
		forResult(main, finder -> {
			finder.findViewById(R.id.moreinstitute).performClick();
			forResult(finder, inst -> {
				pick((android.widget.GridView) inst.findViewById(R.id.institutes_view), "音乐学院");
			});
		});
		// Both remaining rows share tag 3; only the institute setting can drop other's activity
		// here.
		waitUntil("the institute's music activity alone", () -> texts(activityList(main)).contains("草地音乐会" + mark)
				&& !texts(activityList(main)).contains("院外音乐" + mark));
	}

	/** Waits for a grid of names and clicks the cell showing exactly that name. */
	private static void pick(android.widget.GridView grid, String name) throws Exception {
		// Grid cells appear only after the grid loads; this waits for the first one.
		waitUntil("the grid", () -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (texts(grid.getChildAt(i)).equals(name + " | ")) {
				// Passes i as both position and id.
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no " + name + " in " + texts(grid));
	}

	@Test
	public void finderUntapsATypeKeepsOneScopeOnAndTogglesTheTemplate() throws Exception {
		signIn(mobile(), "切换者");
		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.found_huodong_top_right).performClick();
		Activity finder = follow(main);
		// Tapping the selected type a second time clears it back to "0".
		finder.findViewById(R.id.lecture).performClick();
		assertEquals("8", ActivityFinderHolder.typeId);
		finder.findViewById(R.id.lecture).performClick();
		assertEquals("0", ActivityFinderHolder.typeId);
		// Turning one scope off and then trying to turn off the other is refused with a toast,
		// leaving isCampus true.
		finder.findViewById(R.id.tv_quanguo_act).performClick();
		assertFalse(ActivityFinderHolder.isAll);
		finder.findViewById(R.id.tv_xiaoyuan_act).performClick();
		assertEquals("全国和校园必须而选一！", ShadowToast.getTextOfLatestToast());
		assertTrue(ActivityFinderHolder.isCampus);

		// The template button writes "big" to preferences and swaps in ActivityAdapter; a second
		// tap writes "" and brings back ActivityNormalAdapter.
		finder.findViewById(R.id.exchange_icon_dialog).performClick();
		assertEquals("big", SharedPreferencesTools.getInstance(main).getValue("actTemplate"));
		assertTrue(unwrap(activityList(main)) instanceof ActivityAdapter);
		finder.findViewById(R.id.exchange_icon_dialog).performClick();
		assertEquals("", SharedPreferencesTools.getInstance(main).getValue("actTemplate"));
		assertTrue(unwrap(activityList(main)) instanceof ActivityNormalAdapter);
	}

	/**
	 * Reaches the app's own adapter beneath a header/footer wrapper, when present, and the
	 * animation decorator.
	 */
	private static Object unwrap(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// Expects the decorator layer to be there; without it the cast fails the test.
		return ((BaseAdapterDecorator) a).getDecoratedBaseAdapter();
	}

	@Test
	public void aJoinedRowOpensTheMembersBoardAndAnotherTheDetailPage() throws Exception {
		String mark = "R" + System.nanoTime() % 100000;
		String organiser = newUser(mobile(), "发起人");
		String joinedAid = create(organiser, "title", "已报名的" + mark, "cid", "4");
		create(organiser, "title", "未报名的" + mark, "cid", "4");
		String uid = signIn(mobile(), "报名者");
		// Signs up through the api before the screen opens, so the list already shows this row as
		// joined.
		api("activity", "apply_activity", "uid", uid, "aid", joinedAid);
		Activity main = open(MainActivity.class, new Intent());
		ListView list = activityList(main);
		waitUntil("the rows", () -> texts(list).contains("未报名的" + mark) && texts(list).contains("已报名的" + mark));

		// A joined row must open HuoDongBasicActivity with the aid and founder, while a row not
		// joined opens the detail page.
		clickRow(list, rowOf(list, "已报名的" + mark));
		Intent joined = shadowOf(main).getNextStartedActivity();
		assertEquals(HuoDongBasicActivity.class.getName(), joined.getComponent().getClassName());
		assertEquals(joinedAid, joined.getStringExtra("aid"));
		assertEquals(organiser, joined.getStringExtra("founderId"));
		clickRow(list, rowOf(list, "未报名的" + mark));
		assertEquals(ActivityDetailActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Posts with isactivity "1" and this aid, so the post belongs to the activity's board.
		api("bbs", "create_subject", "uid", organiser, "content", "集合时间改到九点", "isactivity", "1", "aid", joinedAid);
		// Reopens the board with the intent the list sent, so it reads the same aid and founderId.
		Activity board = open(HuoDongBasicActivity.class, joined);
		waitUntil("the activity's board", () -> texts(board.findViewById(R.id.huodong_basic_list)).contains("集合时间改到九点"));
	}

	@Test
	public void theListPagesBySixAndAnEmptySearchOffersAllAgain() throws Exception {
		String mark = "P" + System.nanoTime() % 100000;
		String uid = signIn(mobile(), "翻页者");
		// Eight activities: one full page of six, then two more.
		for (int i = 1; i <= 8; i++)
			create(uid, "title", "第" + i + "场" + mark, "cid", "4");
		Activity main = open(MainActivity.class, new Intent());
		ListView list = activityList(main);
		main.findViewById(R.id.found_huodong_top_right).performClick();
		forResult(main, finder -> {
			((EditText) finder.findViewById(R.id.query)).setText(mark);
			finder.findViewById(R.id.bingo).performClick();
		});
		// The six activities plus two more adapter rows; the last of these is the footer fetched
		// below.
		waitUntil("the first page", () -> list.getAdapter().getCount() == 6 + 2 && texts(list).contains(mark));
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The footer layout's first child is the text that reads "加载更多" and takes the click.
		TextView more = (TextView) ((android.view.ViewGroup) footer).getChildAt(0);
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		waitUntil("the second page", () -> list.getAdapter().getCount() == 8 + 2);
		// All eight are loaded, so the load-more text must be hidden.
		assertEquals(View.GONE, more.getVisibility());

		main.findViewById(R.id.found_huodong_top_right).performClick();
		forResult(main, finder -> {
			((EditText) finder.findViewById(R.id.query)).setText(mark + "没有");
			finder.findViewById(R.id.bingo).performClick();
		});
		View tip = main.findViewById(R.id.searchTipLayout);
		waitUntil("the empty tip", () -> tip.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.initBBS).performClick();
		// Checking the eighth activity and the hidden tip together confirms the whole unfiltered
		// list is back.
		waitUntil("all activities again", () -> texts(list).contains("第8场" + mark) && tip.getVisibility() == View.GONE);
	}

	/**
	 * The keys must match the detail screen's exactly, which is why "imageURl" is spelled this
	 * way.
	 */
	private static Intent detailIntent(String aid, String title, String founder) {
		Intent i = new Intent();
		i.putExtra("title", title);
		i.putExtra("aid", aid);
		i.putExtra("userid", founder);
		i.putExtra("imageURl", "");
		i.putExtra("starttime", "2030/05/01 19:00");
		i.putExtra("dtemplate", "template_play");
		i.putExtra("founderId", founder);
		i.putExtra("fid", "0");
		return i;
	}

	@Test
	public void signUpLikeAndSeeTheMembersOfAnActivity() throws Exception {
		String organiser = newUser(mobile(), "组织者");
		// joinnum 20 is the limit shown in the "0/20" count.
		String aid = create(organiser, "title", "春游", "cid", "4", "place", "东吴门", "joinnum", "20");
		String me = mobile();
		String uid = signIn(me, "小春");
		Activity detail = open(ActivityDetailActivity.class, detailIntent(aid, "春游", organiser));
		// Also waits for the static enroll_Result to hold this user's phone, so the sign-up state
		// is loaded before the button is tapped.
		waitUntil("the details", () -> texts(detail.getWindow().getDecorView()).contains("东吴门")
				&& ActivityDetailActivity.enroll_Result.contains(me));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("0/20"));

		detail.findViewById(R.id.basic_button).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		// The join dialog arrives already filled with the signed-in phone number.
		assertEquals(me, ((EditText) join.findViewById(R.id.phone_edit)).getText().toString());
		((EditText) join.findViewById(R.id.name_edit)).setText("陈小春");
		((EditText) join.findViewById(R.id.qq_edit)).setText("12345");
		join.findViewById(R.id.join_button).performClick();
		TextView button = (TextView) detail.findViewById(R.id.basic_button);
		// Both the button text and the count change once the sign-up succeeds.
		waitUntil("the sign-up", () -> "已报名".equals(button.getText().toString())
				&& texts(detail.getWindow().getDecorView()).contains("1/20"));
		// Confirms the server stored the name and QQ typed into the dialog.
		JSONObject signUp = new JSONArray(api("activity", "fetch_all_activity_users_by_level", "aid", aid))
				.getJSONObject(0);
		assertEquals(uid, signUp.getString("uid"));
		assertEquals("陈小春", signUp.getString("realname"));
		assertEquals("12345", signUp.getString("qq"));

		detail.findViewById(R.id.huodong_detail_support).performClick();
		waitUntil("the like", () -> "赞 1".equals(((TextView) detail.findViewById(R.id.huodong_detail_support))
				.getText().toString()));

		detail.findViewById(R.id.huodong_detail_members).performClick();
		Activity members = follow(detail);
		assertEquals(HuodongMemberActivity.class, members.getClass());
		waitUntil("the member list", () -> texts(members.findViewById(R.id.huodong_member)).contains("小春"));
		assertEquals("1", ((TextView) members.findViewById(R.id.huodong_member_num)).getText().toString());
	}

	@Test
	public void signUpIsRefusedWhenFullOrAlreadyDoneOrLoggedOut() throws Exception {
		String organiser = newUser(mobile(), "满员者");
		// A limit of 1 means the single api sign-up below fills the activity.
		String aid = create(organiser, "title", "小型沙龙", "cid", "5", "joinnum", "1");
		// Nobody is signed in at this point, so the tap must start the login screen instead of a
		// dialog.
		Activity anonymous = open(ActivityDetailActivity.class, detailIntent(aid, "小型沙龙", organiser));
		anonymous.findViewById(R.id.basic_button).performClick();
		assertEquals(LoginMainActivity.class.getName(),
				shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

		String first = newUser(mobile(), "先到者");
		api("activity", "apply_activity", "uid", first, "aid", aid);
		signIn(mobile(), "后到者");
		Activity detail = open(ActivityDetailActivity.class, detailIntent(aid, "小型沙龙", organiser));
		// "1/1" confirms the activity is full before the attempt.
		waitUntil("the details", () -> texts(detail.getWindow().getDecorView()).contains("1/1"));
		detail.findViewById(R.id.basic_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.join_button).performClick();
		waitUntil("the refusal", () -> "活动人数已满".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("已报名".equals(((TextView) detail.findViewById(R.id.basic_button)).getText().toString()));

		String joinedMobile = mobile();
		String joined = signIn(joinedMobile, "已报者");
		String open = create(organiser, "title", "开放沙龙", "cid", "5");
		api("activity", "apply_activity", "uid", joined, "aid", open);
		Activity again = open(ActivityDetailActivity.class, detailIntent(open, "开放沙龙", organiser));
		TextView button = (TextView) again.findViewById(R.id.basic_button);
		waitUntil("the joined state", () -> "已报名".equals(button.getText().toString()));
		// Counts dialogs first: a tap on an already-joined activity must only toast, leaving the
		// count unchanged.
		int dialogs = ShadowDialog.getShownDialogs().size();
		button.performClick();
		assertEquals("您已申请过活动!", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void signingUpWhenPairingIsOnOffersAnotherMember() throws Exception {
		String organiser = newUser(mobile(), "配对发起");
		String aid = create(organiser, "title", "联谊舞会", "cid", "5");
		// matchflag "1" turns pairing on for this activity.
		api("activity", "update_matchflag", "aid", aid, "matchflag", "1");
		String other = newUser(mobile(), "舞伴甲");
		api("activity", "apply_activity", "uid", other, "aid", aid);
		signIn(mobile(), "舞伴乙");
		Activity detail = open(ActivityDetailActivity.class, detailIntent(aid, "联谊舞会", organiser));
		// "不限" appears when no joinnum was given.
		waitUntil("the details", () -> texts(detail.getWindow().getDecorView()).contains("1/不限"));
		int dialogs = ShadowDialog.getShownDialogs().size();
		detail.findViewById(R.id.basic_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.join_button).performClick();
		// More than one new dialog means the pairing offer followed the join dialog, and it must
		// name the earlier member.
		waitUntil("the pairing offer", () -> ShadowDialog.getShownDialogs().size() > dialogs + 1
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("舞伴甲"));
		ShadowDialog.getLatestDialog().findViewById(R.id.connect).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		// The connect button starts a chat aimed at the member offered.
		assertEquals(other, chat.getStringExtra("userId"));
	}

	@Test
	public void myActivitiesListJoinedAndOrganisedAndOpenTheManagement() throws Exception {
		String uid = signIn(mobile(), "我自己");
		String mine = create(uid, "title", "我办的读书会", "cid", "8");
		String organiser = newUser(mobile(), "别人");
		String theirs = create(organiser, "title", "别人的篮球赛", "cid", "10");
		api("activity", "apply_activity", "uid", uid, "aid", theirs);
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		Activity page = open(UserActivityPageActivity.class, intent);
		// Both fragments use the list id joinactivitylist, so each list is found within its own
		// fragment's view.
		ListView joined = (ListView) pageOf(page, MyActivityJoinFragment.class).findViewById(R.id.joinactivitylist);
		ListView organised = (ListView) pageOf(page, MyActivitySponsorFragment.class)
				.findViewById(R.id.joinactivitylist);
		waitUntil("both lists", () -> texts(joined).contains("别人的篮球赛") && texts(organised).contains("我办的读书会"));
		// The joined list must not include activities the user organised.
		assertFalse(texts(joined).contains("我办的读书会"));

		// Organised rows open ActivityManagement, while joined rows open the detail page.
		clickRow(organised, rowOf(organised, "我办的读书会"));
		Intent manage = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityManagement.class.getName(), manage.getComponent().getClassName());
		assertEquals(mine, manage.getStringExtra("aid"));
		clickRow(joined, rowOf(joined, "别人的篮球赛"));
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(theirs, detail.getStringExtra("aid"));
		assertEquals(organiser, detail.getStringExtra("founderId"));
	}

	@Test
	public void someoneElsesActivitiesAreTitledForThemAndOpenTheDetailPage() throws Exception {
		String organiser = newUser(mobile(), "他人");
		String aid = create(organiser, "title", "他的摄影展", "cid", "9");
		signIn(mobile(), "访客");
		Intent intent = new Intent();
		intent.putExtra("uid", organiser);
		Activity page = open(UserActivityPageActivity.class, intent);
		// Looking at another user's page, the tab titles change to the third-person form.
		assertEquals("他参加的", ((TextView) page.findViewById(R.id.myjoin)).getText().toString());
		assertEquals("他发起的", ((TextView) page.findViewById(R.id.mysponsor)).getText().toString());
		ListView organised = (ListView) pageOf(page, MyActivitySponsorFragment.class)
				.findViewById(R.id.joinactivitylist);
		waitUntil("the organised list", () -> texts(organised).contains("他的摄影展"));
		clickRow(organised, rowOf(organised, "他的摄影展"));
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(aid, detail.getStringExtra("aid"));
	}

	@Test
	public void aGroupsActivityListOpensTheDetailPageOrSaysItHasNone() throws Exception {
		String founder = newUser(mobile(), "社长");
		String fid = new JSONObject(api("group", "creategroup", "uid", founder, "groupname",
				"摄影社" + System.nanoTime() % 100000, "category", "3")).getString("fid");
		// The fid ties the activity to the new group, so it appears in that group's list.
		String aid = create(founder, "title", "外拍活动", "cid", "1", "fid", fid);
		signIn(mobile(), "社员");
		Intent intent = new Intent();
		intent.putExtra("fid", fid);
		intent.putExtra("icon", fid + ".png");
		intent.putExtra("title", "摄影社");
		Activity list = open(ActivityListFromGroupActivity.class, intent);
		ListView rows = (ListView) list.findViewById(R.id.shetuan_detail_huodong_listview);
		waitUntil("the group's activity", () -> texts(rows).contains("外拍活动"));
		clickRow(rows, rowOf(rows, "外拍活动"));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(aid, detail.getStringExtra("aid"));

		// A second group with no activities, to trigger the empty tip.
		String empty = new JSONObject(api("group", "creategroup", "uid", founder, "groupname",
				"空社" + System.nanoTime() % 100000, "category", "3")).getString("fid");
		// Reuses the intent and changes only fid, so the icon and title extras stay as before.
		intent.putExtra("fid", empty);
		Activity none = open(ActivityListFromGroupActivity.class, intent);
		waitUntil("the empty tip", () -> none.findViewById(R.id.tipView).getVisibility() == View.VISIBLE);
	}
}
