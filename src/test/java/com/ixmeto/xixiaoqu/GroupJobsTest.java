/*
 * Drives the group screens under Robolectric against the backend reached through api(...). Each
 * test signs in, seeds users and groups over the API, and opens an activity. It then clicks
 * through views and checks one of three things: what a list or page shows, the Intent the screen
 * started, or the server state read back through api. Lists and pages fill in asynchronously, so
 * every read or tap on loaded data is preceded by a waitUntil on the text or view it needs. group,
 * clickRow and popupFinish are shared shortcuts; group is also imported by the membership tests.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Browse and search the groups, a group's page, create a group, my groups. */
public class GroupJobsTest extends AppTestBase {

	/**
	 * Creates a group owned by uid through the creategroup call and returns the fid from the JSON
	 * reply. The slogan is always the name plus a fixed suffix, which the visitor test later finds
	 * on the page. The fup argument is sent as "category", and sid is fixed at "3". A reply
	 * without "fid" makes getString throw, failing the test at setup.
	 */
	static String group(String uid, String name, String fup) throws Exception {
		return new JSONObject(api("group", "creategroup", "uid", uid, "groupname", name, "category", fup, "sid", "3",
				"kouhao", name + "的口号")).getString("fid");
	}

	/**
	 * Waits until text shows in the list, then clicks the first adapter row whose texts contain
	 * it. If the row has vanished between the wait and the loop, the method returns without
	 * clicking, and the later Intent assertions are what catch that.
	 */
	static void clickRow(ListView list, String text) throws Exception {
		waitUntil(text + " in the list", () -> rows(list).contains(text));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The row is built fresh from the adapter with a null convertView, so rows that are
			// not laid out on screen can still be matched and clicked.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
	}

	/**
	 * Two groups in different categories: the category list reached from the tab shows only the
	 * one in the same category as the tab's entry. A substring search on part of the name finds
	 * the other path to the same page.
	 */
	@Test
	public void groupsTabLeadsByCategoryAndBySearchToAGroupsPage() throws Exception {
		signIn("13730150001", "小浏");
		String owner = newUser("13730150002", "团长");
		String fid = group(owner, "J15吉他社", "3");
		group(owner, "J15志愿队", "8");

		Activity main = open(MainActivity.class, new Intent());
		// The tab's ListView exists only after the tab is selected, so the first wait is on the
		// view itself and the second on its rows.
		main.findViewById(R.id.shetuan).performClick();
		waitUntil("the groups tab", () -> main.findViewById(R.id.shetuan_listView) != null);
		waitUntil("the groups tab", () -> rows((ListView) main.findViewById(R.id.shetuan_listView)).contains("J15吉他社"));

		main.findViewById(R.id.shetuan_like).performClick();
		// follow returns the activity that main just started, checked here by its class.
		Activity sort = follow(main);
		assertEquals(GroupSortActivity.class, sort.getClass());
		ListView byCategory = (ListView) sort.findViewById(R.id.allchooselist);
		waitUntil("the category list", () -> rows(byCategory).contains("J15吉他社"));
		// The category-8 group must be absent, which proves the list is filtered rather than
		// merely containing everything.
		assertFalse(rows(byCategory).contains("J15志愿队"));

		main.findViewById(R.id.shetuan_top_right).performClick();
		// The same main activity is reused; it is still live after the category screen was opened
		// from it.
		Activity finder = follow(main);
		((EditText) finder.findViewById(R.id.query)).setText("吉他");
		finder.findViewById(R.id.bingo).performClick();
		Activity search = follow(finder);
		assertEquals(SearchShetuanActivity.class, search.getClass());
		ListView found = (ListView) search.findViewById(R.id.search_shetuan_listview);
		clickRow(found, "J15吉他社");
		// Only the started Intent is checked, not the launched page: its fid must match the
		// created group and tag must be "0".
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(ShetuanDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(fid, page.getStringExtra("fid"));
		assertEquals("0", page.getStringExtra("tag"));
	}

	/**
	 * A visitor opens the detail page directly with level passed as the literal string "null".
	 */
	@Test
	public void visitorSeesTheGroupPageWithItsDepartmentsAndLikesIt() throws Exception {
		String me = signIn("13730160001", "小访");
		String owner = newUser("13730160002", "社长甲");
		String fid = group(owner, "J16话剧社", "6");
		api("group", "add_structure", "fid", fid, "fsname", "编剧部");

		Intent row = new Intent().putExtra("level", "null").putExtra("fid", fid);
		Activity page = open(ShetuanDetailActivity.class, row);
		// The wait is on a department name added through add_structure, then all visible text is
		// read once and searched for name, slogan and owner nickname.
		waitUntil("the group page", () -> texts(page.getWindow().getDecorView()).contains("编剧部"));
		String shown = texts(page.getWindow().getDecorView());
		// The whole page text is the assertion message, so a failure shows what was actually
		// rendered.
		assertTrue(shown, shown.contains("J16话剧社") && shown.contains("J16话剧社的口号") && shown.contains("社长甲"));

		page.findViewById(R.id.shetuandetail_good).performClick();
		TextView likes = (TextView) page.findViewById(R.id.good_num);
		// The counter goes from empty to "1", and the server then reports supportnum "1" with this
		// user as supportuid.
		waitUntil("the like", () -> likes.getText().toString().equals("1"));
		JSONObject info = new JSONObject(api("group", "getgroupinfo", "uid", me, "fid", fid));
		assertEquals("1", info.getString("supportnum"));
		assertEquals(me, info.getString("supportuid"));
	}

	@Test
	public void memberHomeListsTheGroupsPostsAndOpensTheGroupHome() throws Exception {
		String me = signIn("13730160011", "小员");
		String fid = group(me, "J16读书会", "3");
		// Only the first post carries isforum "1" and the group's fid, so the group home must list
		// it and not the second.
		api("bbs", "create_subject", "uid", me, "content", "J16本周共读", "isforum", "1", "fid", fid, "ptid", "1");
		api("bbs", "create_subject", "uid", me, "content", "J16广场闲聊", "ptid", "1");

		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.shetuan).performClick();
		waitUntil("the groups tab", () -> main.findViewById(R.id.shetuan_listView) != null);
		clickRow((ListView) main.findViewById(R.id.shetuan_listView), "J16读书会");
		Activity home = follow(main);
		assertEquals(GroupBasicActivity.class, home.getClass());
		ListView posts = (ListView) home.findViewById(R.id.group_basic_listview);
		waitUntil("the group's posts", () -> rows(posts).contains("J16本周共读"));
		assertFalse(rows(posts).contains("J16广场闲聊"));

		home.findViewById(R.id.group_basic_manage).performClick();
		Intent manage = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(fid, manage.getStringExtra("fid"));
		// The creator of the group gets level "9" in the manage Intent, the same value asserted
		// for the creator at the end of the next test.
		assertEquals("9", manage.getStringExtra("level"));
	}

	@Test
	public void createdGroupInTwoStepsShowsInMyGroups() throws Exception {
		String me = signIn("13730170001", "小创");
		// xueyuan is static and outlives activities, so it is cleared here to make the wait below
		// see this run's load rather than one left by an earlier test.
		FoundShetuanActivity.xueyuan = null;
		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.shetuan).performClick();
		waitUntil("the groups tab", () -> main.findViewById(R.id.shetuan_listView) != null);
		ListView tab = (ListView) main.findViewById(R.id.shetuan_listView);
		// The banner is tapped only after the progress bar is gone, meaning the first page has
		// finished loading.
		waitUntil("the first page", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		main.findViewById(R.id.groupbanner).performClick();
		Activity form = follow(main);
		assertEquals(FoundShetuanActivity.class, form.getClass());
		waitUntil("the categories", () -> FoundShetuanActivity.xueyuan != null);
		((EditText) form.findViewById(R.id.shetuan_name)).setText("J17摄影社");
		form.findViewById(R.id.shetuan_sort).performClick();
		// No popup item is tapped; finish accepts whatever the popup had selected. The fup and
		// sdname the server reports further down are those defaults.
		popupFinish();
		form.findViewById(R.id.choose_college).performClick();
		popupFinish();
		form.findViewById(R.id.found_shetuan_next).performClick();
		Activity next = follow(form);
		assertEquals(FoundSheTuanNextActivity.class, next.getClass());
		// getGlobalVisibleRect returns true only if part of the slogan field is on screen.
		assertTrue(next.findViewById(R.id.shetuan_slogan).getGlobalVisibleRect(new Rect()));
		((EditText) next.findViewById(R.id.shetuan_slogan)).setText("用镜头记录校园");
		((EditText) next.findViewById(R.id.shetuan_introduce)).setText("每周外拍");
		next.findViewById(R.id.found_shetuan_finish).performClick();
		Activity done = follow(next);
		assertEquals(CreateGroupSuccessActivity.class, done.getClass());
		assertTrue(texts(done.getWindow().getDecorView()).contains("J17摄影社"));
		// The new group's fid is read from the success screen's "createdFid" extra and then used
		// to query the server.
		String fid = done.getIntent().getStringExtra("createdFid");
		JSONObject info = new JSONObject(api("group", "getgroupinfo", "uid", me, "fid", fid));
		assertEquals("用镜头记录校园", info.getString("kouhao"));
		assertEquals("7", info.getString("fup"));
		assertEquals("文学院", info.getString("sdname"));
		done.findViewById(R.id.found_success_finish).performClick();
		assertTrue(done.isFinishing());
		// After the success screen finishes, the groups tab must reload on its own to include the
		// new group.
		waitUntil("the groups tab to reload", () -> rows(tab).contains("J17摄影社"));

		// Opening my-groups with my own uid makes a row click lead to the manage screen, with the
		// creator's level "9".
		Activity mine = open(MyShetuanActivity.class, new Intent().putExtra("uid", me));
		ListView list = (ListView) mine.findViewById(R.id.myshetuan_listview);
		clickRow(list, "J17摄影社");
		Intent manage = shadowOf(mine).getNextStartedActivity();
		assertEquals(GroupManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals("9", manage.getStringExtra("level"));
	}

	/**
	 * One group is applied to and verified, the other only applied to. The two rows must therefore
	 * lead to different screens.
	 */
	@Test
	public void myGroupsOpenTheHomeForAMemberAndThePageForAnApplication() throws Exception {
		String me = signIn("13730180001", "小我");
		String owner = newUser("13730180002", "社长乙");
		String member = group(owner, "J18篮球队", "3");
		String applied = group(owner, "J18辩论队", "7");
		api("group", "applygroup", "uid", me, "fid", member);
		api("group", "applyverify", "uid", me, "fid", member);
		api("group", "applygroup", "uid", me, "fid", applied);

		Activity mine = open(MyShetuanActivity.class, new Intent().putExtra("uid", me));
		// The title shown for one's own uid; the last test checks a different title for another
		// user's uid.
		assertTrue(texts(mine.getWindow().getDecorView()).contains("我的社团"));
		ListView list = (ListView) mine.findViewById(R.id.myshetuan_listview);
		clickRow(list, "J18篮球队");
		Intent home = shadowOf(mine).getNextStartedActivity();
		assertEquals(GroupManageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(member, home.getStringExtra("fid"));
		// A member who was applied and then verified gets level "4".
		assertEquals("4", home.getStringExtra("level"));
		// getNextStartedActivity returns and consumes started Intents in order, so this call sees
		// only the second click.
		clickRow(list, "J18辩论队");
		Intent page = shadowOf(mine).getNextStartedActivity();
		assertEquals(ShetuanDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(applied, page.getStringExtra("fid"));
	}

	/**
	 * The finder's type button without a query makes the finder return a result instead of opening
	 * the search screen.
	 */
	@Test
	public void finderTypeWithoutQueryFiltersTheGroupsTab() throws Exception {
		signIn("13730150011", "小筛");
		String owner = newUser("13730150012", "团长丙");
		group(owner, "J15科创组", "7");
		group(owner, "J15街舞团", "6");
		Activity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.shetuan).performClick();
		waitUntil("the groups tab", () -> main.findViewById(R.id.shetuan_listView) != null);
		ListView tab = (ListView) main.findViewById(R.id.shetuan_listView);
		waitUntil("the groups tab", () -> rows(tab).contains("J15街舞团"));

		main.findViewById(R.id.shetuan_top_right).performClick();
		Activity finder = follow(main);
		finder.findViewById(R.id.sixiangxueshu).performClick();
		finder.findViewById(R.id.bingo).performClick();
		// The finder sets result code 2101 itself. The test then hands that result to main by hand
		// with receiveResult, since Robolectric does not deliver it between the two separately
		// opened activities.
		assertEquals(2101, shadowOf(finder).getResultCode());
		shadowOf(main).receiveResult(finder.getIntent(), 2101, shadowOf(finder).getResultIntent());
		waitUntil("the filtered tab", () -> rows(tab).contains("J15科创组"));
		// The category-6 group drops out, so the tab now shows only the chosen type.
		assertFalse(rows(tab).contains("J15街舞团"));
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ((MainActivity) main).getShetuanFragment())
				.onRefresh();
		// Calling the fragment's refresh listener directly must bring back the unfiltered list.
		waitUntil("the whole tab again", () -> rows(tab).contains("J15街舞团"));
	}

	@Test
	public void categoryListNarrowsByCollegeAndSortsByMembers() throws Exception {
		signIn("13730150021", "小排");
		String owner = newUser("13730150022", "团长丁");
		String fan = newUser("13730150023", "团员丁");
		// This group gets its college through sdid and sdname, while the one made by group() has
		// none. The college filter can therefore tell them apart.
		api("group", "creategroup", "uid", owner, "groupname", "J15音乐剧社", "category", "88", "sid", "3", "sdid",
				"303", "sdname", "音乐学院");
		String big = group(owner, "J15围棋社", "88");
		// After applying and being verified, the fan gives this group one more member than the
		// other, and the member-count sort below relies on that.
		api("group", "applygroup", "uid", fan, "fid", big);
		api("group", "applyverify", "uid", fan, "fid", big);

		Activity sort = open(GroupSortActivity.class, new Intent().putExtra("style", "官方组织").putExtra("fup", "88"));
		ListView list = (ListView) sort.findViewById(R.id.allchooselist);
		waitUntil("the first page", () -> rows(list).contains("J15围棋社"));
		// The college tab becomes clickable only once its data has loaded, so tapping earlier
		// would do nothing.
		waitUntil("the college tab", () -> sort.findViewById(R.id.allxueyuan).isClickable());
		sort.findViewById(R.id.allxueyuan).performClick();
		// The college list lives in the latest popup window, not in the activity's own view tree.
		clickRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.myshetuan_college_listview), "音乐学院");
		waitUntil("the college's groups", () -> rows(list).contains("J15音乐剧社") && !rows(list).contains("J15围棋社"));

		sort.findViewById(R.id.shetuan_moren_paixu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.shetuan_join_renshu).performClick();
		waitUntil("the sorted list", () -> rows(list).contains("J15围棋社"));
		// Sorting by member count puts the group with the extra member first.
		assertTrue(rows(list).indexOf("J15围棋社") < rows(list).indexOf("J15音乐剧社"));
	}

	@Test
	public void categoryListPagesOnFromTheEleventhGroup() throws Exception {
		signIn("13730150031", "小翻");
		String owner = newUser("13730150032", "团长戊");
		// 'a' to 'n' inclusive creates 14 groups, more than one page.
		for (char c = 'a'; c <= 'n'; c++)
			group(owner, "J15班" + c + "组", "87");
		Activity sort = open(GroupSortActivity.class, new Intent().putExtra("style", "班级团队").putExtra("fup", "87"));
		ListView list = (ListView) sort.findViewById(R.id.allchooselist);
		waitUntil("the first page", () -> rows(list).contains("J15班e组"));
		// The first page shows e but not d, so d and earlier must come from paging.
		assertFalse(rows(list).contains("J15班d组"));
		// The footer is the adapter's last position. It is built fresh, and its first child is the
		// control that loads the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		waitUntil("the next page", () -> rows(list).contains("J15班d组"));
		assertTrue(rows(list).contains("J15班b组") && !rows(list).contains("J15班a组"));
	}

	@Test
	public void groupPageRefusesASecondApplicationAndASecondLike() throws Exception {
		String me = signIn("13730160021", "小复");
		String fid = group(newUser("13730160022", "社长戊"), "J16舞蹈队", "6");
		// The application and the like are both made over the API before the page opens, so the
		// page must load them as existing state.
		api("group", "applygroup", "uid", me, "fid", fid);
		api("group", "support_forum", "uid", me, "fid", fid);

		Activity page = open(ShetuanDetailActivity.class, new Intent().putExtra("tag", "0").putExtra("fid", fid));
		Button join = (Button) page.findViewById(R.id.basic_join_button);
		// The button must read as already applied and be clickable. Tapping it then shows a toast
		// and starts nothing.
		waitUntil("the application state", () -> join.getText().toString().equals("已申请") && join.isClickable());
		join.performClick();
		assertEquals("您已申请！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		// The like count is awaited before tapping so the page has loaded the like state. A second
		// like then meets the already-liked toast.
		waitUntil("the page", () -> ((TextView) page.findViewById(R.id.good_num)).getText().toString().equals("1"));
		page.findViewById(R.id.shetuandetail_good).performClick();
		assertEquals("你已经赞过！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Validation happens in two stages: the missing college is caught locally, so its toast is
	 * checked at once without waiting. The taken name is refused only by the server.
	 */
	@Test
	public void createFormStopsOnATakenNameOrAMissingCollege() throws Exception {
		signIn("13730170011", "小重");
		group(newUser("13730170012", "社长己"), "J17合唱团", "6");
		FoundShetuanActivity.xueyuan = null;
		Activity form = open(FoundShetuanActivity.class, new Intent());
		waitUntil("the categories", () -> FoundShetuanActivity.xueyuan != null);
		((EditText) form.findViewById(R.id.shetuan_name)).setText("J17合唱团");
		form.findViewById(R.id.found_shetuan_next).performClick();
		assertEquals("请选择学院！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.choose_college).performClick();
		popupFinish();
		form.findViewById(R.id.found_shetuan_next).performClick();
		waitUntil("the server's answer", () -> "该社团名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal no next screen was started.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void anotherUsersGroupsAreListedButNotOpened() throws Exception {
		signIn("13730180011", "小看");
		String other = newUser("13730180012", "社长庚");
		group(other, "J18书法社", "6");
		Activity theirs = open(MyShetuanActivity.class, new Intent().putExtra("uid", other));
		// Opening the list with another user's uid shows a different title from one's own.
		assertTrue(texts(theirs.getWindow().getDecorView()).contains("他的社团"));
		clickRow((ListView) theirs.findViewById(R.id.myshetuan_listview), "J18书法社");
		// Clicking that user's group row starts no activity.
		assertEquals(null, shadowOf(theirs).getNextStartedActivity());
	}

	/**
	 * Presses finish in the most recently shown popup. If no popup has been shown,
	 * getLatestPopupWindow gives nothing to click, and the call fails.
	 */
	private static void popupFinish() {
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.finish).performClick();
	}
}
