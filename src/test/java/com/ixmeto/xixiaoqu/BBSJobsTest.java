/*
 * Drives the app's bulletin-board screens under Robolectric against the test backend reached
 * through api(...). Each test seeds users, posts, polls or comments through backend calls, opens
 * activities and clicks views as a user would, then checks both the widgets and the data the
 * backend holds. The private helpers carry the shared steps: feed switches the main screen to its
 * BBS tab, indexOf and row find a post in a list by its text, post reads one post of school 3 back
 * as a given viewer, and postForm walks from the + button to a tagged post form. The @Before
 * method puts the finder's static selection back on "all" before every test.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.bbs.MyCommentsFragment;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.search.holder.BBSFinderHolder;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The BBS feed, posting, polls, likes, the post detail and my posts. */
public class BBSJobsTest extends AppTestBase {

	/** A fresh process starts with the finder on "all". */
	@Before
	public void freshFinder() {
		// The four statics are set as one group: the id "0" together with the all button and its
		// selected and normal drawables.
		BBSFinderHolder.typeId = "0";
		BBSFinderHolder.typeViewId = R.id.all;
		BBSFinderHolder.typeResourceId = R.drawable.findpost_all_btn_selected;
		BBSFinderHolder.preciousTagNormalId = R.drawable.findpost_all_btn_normal;
	}

	/** Opens the main screen on its BBS tab; returns the feed list. */
	private static ListView feed(Activity main) {
		// idle() runs whatever the tab click queued on the main looper before the list is looked
		// up by id.
		main.findViewById(R.id.bbs).performClick();
		idle();
		return (ListView) main.findViewById(R.id.bbs_list_view);
	}

	/** Index in the list of the post whose text holds word. */
	private static int indexOf(ListView list, String word) {
		// Only BBSModel items are checked, so rows of other types are skipped. The match is on
		// content followed by title, so a word in either field is found, and the first matching
		// index wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof BBSModel && (((BBSModel) o).getContent() + ((BBSModel) o).getTitle()).contains(word))
				return i;
		}
		// Throwing here fails the test with the missing word instead of handing -1 on to getView.
		throw new AssertionError("no post " + word);
	}

	/** The row of the post whose text holds word, drawn by the list's adapter. */
	private static View row(ListView list, String word) {
		// The row is built fresh with no recycled view, so it is detached from the list. Tests
		// click its children directly, which works only through listeners the adapter sets while
		// building the row.
		return list.getAdapter().getView(indexOf(list, word), null, list);
	}

	/**
	 * Reads school 3's posts filtered by pname, passing viewer as uid so per-user fields such as
	 * the poll's ppids refer to that viewer. Returns the first match, or null when there is none,
	 * which the delete and group tests assert.
	 */
	private static JSONObject post(String word, String viewer) throws Exception {
		JSONArray a = new JSONArray(api("bbs", "get_subjects", "scid", "3", "uid", viewer, "pname", word));
		return a.length() == 0 ? null : a.getJSONObject(0);
	}

	/**
	 * The poll ends 86400 seconds after the current Unix time, one day ahead, and has three
	 * options; its pid is returned. votetype is "0" here, while the form test expects 1 after
	 * ticking duoxuan.
	 */
	private static String newPoll(String uid, String title) throws Exception {
		return new JSONObject(api("bbs", "create_vote", "uid", uid, "scid", "3", "title", title, "votetype", "0",
				"endtime", String.valueOf(System.currentTimeMillis() / 1000 + 86400),
				"options", "[{\"description\":\"图书馆\"},{\"description\":\"操场\"},{\"description\":\"食堂\"}]"))
				.getString("pid");
	}

	/** Opens the post form from the main screen's + and chooses its 吐槽 tag once the tags have loaded. */
	private static AddPostActivity postForm(Activity main) throws Exception {
		// The + opens a dialog whose createpost_layout starts AddPostActivity, which follow then
		// takes from main.
		main.findViewById(R.id.create).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.createpost_layout).performClick();
		AddPostActivity add = (AddPostActivity) follow(main);
		GridView tags = (GridView) add.findViewById(R.id.tag_gallery_view);
		// Tags load asynchronously; waiting for more than three cells makes sure position 3 exists
		// before it is clicked.
		waitUntil("the tags", () -> tags.getAdapter().getCount() > 3);
		tags.performItemClick(tags.getAdapter().getView(3, null, tags), 3, 3);
		return add;
	}

	private static Activity signedInMain(String mobile, String nickname) throws Exception {
		// signIn runs before open so the new MainActivity sees the signed-in user from its start.
		signIn(mobile, nickname);
		return open(MainActivity.class, new Intent());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedShowsTheSchoolsPostsAndTheFinderFiltersByTypeAndText() throws Exception {
		// Two posts in school 3 with tag ids 1 and 4, and one in school 4. The feed must show only
		// the school 3 posts, and the finder then narrows them by the tucao button and the text 浮云
		// to the ptid 4 post.
		String a = newUser("13740000001", "阿林");
		api("bbs", "create_subject", "uid", a, "scid", "3", "ptid", "1", "content", "浮云心情 今天晴");
		api("bbs", "create_subject", "uid", a, "scid", "3", "ptid", "4", "content", "浮云吐槽 食堂排队");
		api("bbs", "create_subject", "uid", a, "scid", "4", "ptid", "4", "content", "浮云外校");
		Activity main = open(MainActivity.class, new Intent());
		ListView list = feed(main);
		waitUntil("the feed", () -> rows(list).contains("浮云吐槽") && rows(list).contains("浮云心情"));
		// This check comes after the wait, so the school 4 post is known to be absent from a
		// loaded feed, not merely not loaded yet.
		assertFalse(rows(list).contains("浮云外校"));

		main.findViewById(R.id.bbs_finder_btn).performClick();
		Activity finder = follow(main);
		finder.findViewById(R.id.tucao).performClick();
		((EditText) finder.findViewById(R.id.query)).setText("浮云");
		finder.findViewById(R.id.search_bar).performClick();
		// The same list object is watched afterwards, so the feed must reload in place once the
		// finder's result reaches main.
		returnResult(main, finder);
		waitUntil("the filtered feed", () -> rows(list).contains("浮云吐槽") && !rows(list).contains("浮云心情"));
	}

	/** Under native graphics, as the app draws on a device: the picture is decoded from its file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postWithTextEmojiImageAndTagReachesTheFeed() throws Exception {
		Activity main = signedInMain("13740000011", "小北");
		ListView list = feed(main);
		AddPostActivity add = postForm(main);
		EditText text = (EditText) add.findViewById(R.id.input_area);
		assertTrue(text.getGlobalVisibleRect(new Rect()));
		text.setText("晒晒新图书馆");
		// The caret is moved to the end so the emoji goes in after the text, which gives the
		// combined text the later wait looks for.
		text.setSelection(text.length());
		add.findViewById(R.id.iv_emoticons_checked).performClick();
		// idle lets the emoji panel appear before its grid is searched.
		idle();
		// findGrid takes the first GridView in the panel's tree; clicking position 0 with a null
		// view inserts the first emoji.
		findGrid(add.findViewById(R.id.emojicons)).performItemClick(null, 0, 0);

		File image = new File(add.getCacheDir(), "library.png");
		FileOutputStream out = new FileOutputStream(image);
		// A 40 by 30 PNG written to the cache dir gives the picker result a real file for the form
		// to decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		((GridView) add.findViewById(R.id.gallery_view)).performItemClick(null, 0, 0);
		// The picker never runs under Robolectric. Its intent is read back and answered with
		// receiveResult, carrying the chosen paths in EXTRA_RESULT as the picker would.
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(image.getPath());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));

		add.findViewById(R.id.publish).performClick();
		// The wait uses the feed list taken before the form opened, so the feed has to refresh
		// itself after the form publishes.
		waitUntil("the post in the feed", () -> rows(list).contains("晒晒新图书馆\uD83D\uDE00"));
		assertTrue(add.isFinishing());
		BBSModel p = (BBSModel) list.getAdapter().getItem(indexOf(list, "晒晒新图书馆"));
		assertEquals("吐槽", p.getTagName());
		// The feed item has one gallery entry for the one chosen file.
		assertEquals(1, p.getGalleries().size());
	}

	/** Under native graphics, as in the post test above: the pictures are decoded from their files. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageDeletedFromTheFormIsNotPostedWithIt() throws Exception {
		Activity main = signedInMain("13740000111", "小删");
		ListView list = feed(main);
		AddPostActivity add = postForm(main);
		((EditText) add.findViewById(R.id.input_area)).setText("两张删一张");
		ArrayList<String> chosen = new ArrayList<String>();
		// Two paths from imageFile put two pictures in the form.
		chosen.add(imageFile());
		chosen.add(imageFile());
		GridView gallery = (GridView) add.findViewById(R.id.gallery_view);
		gallery.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		// Cell 1's delete icon is pressed on a freshly built cell. The adapter then reports two
		// cells, and the posted item's single gallery entry shows the deleted picture was not
		// sent.
		gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.deleteIcon).performClick();
		assertEquals(2, gallery.getAdapter().getCount());

		add.findViewById(R.id.publish).performClick();
		waitUntil("the post in the feed", () -> rows(list).contains("两张删一张"));
		assertEquals(1, ((BBSModel) list.getAdapter().getItem(indexOf(list, "两张删一张"))).getGalleries().size());
	}

	@Test
	public void aPostWrittenInAGroupGoesToTheGroupNotTheSchoolFeed() throws Exception {
		String me = signIn("13740000012", "小组员");
		String fid = new JSONObject(api("group", "creategroup", "uid", me, "groupname", "发帖测试社", "category", "3"))
				.getString("fid");
		// isNeedRefresh is static: clearing it first lets the later assert prove the post set it,
		// and it is cleared again afterwards so no other test sees it set.
		GroupBasicActivity.isNeedRefresh = false;
		// isForum "1" with a fid opens the form for that group.
		AddPostActivity add = open(AddPostActivity.class, new Intent().putExtra("isForum", "1").putExtra("fid", fid));
		GridView tags = (GridView) add.findViewById(R.id.tag_gallery_view);
		waitUntil("the tags", () -> tags.getAdapter().getCount() > 0);
		((EditText) add.findViewById(R.id.input_area)).setText("社团内部通知帖");
		add.findViewById(R.id.publish).performClick();
		waitUntil("the post to be sent", add::isFinishing);
		assertTrue(GroupBasicActivity.isNeedRefresh);
		GroupBasicActivity.isNeedRefresh = false;
		// The post is read back by fid, and it must not be found among school 3's posts for the
		// author.
		JSONArray inGroup = new JSONArray(api("bbs", "get_subjects", "fid", fid));
		assertEquals("社团内部通知帖", inGroup.getJSONObject(0).getString("content"));
		assertEquals(null, post("社团内部通知帖", me));
	}

	@Test
	public void pollWithThreeOptionsAndDeadlineIsPublished() throws Exception {
		String me = signIn("13740000021", "小南");
		AddVoteActivity add = open(AddVoteActivity.class, new Intent());
		assertTrue(add.findViewById(R.id.input_title).getGlobalVisibleRect(new Rect()));
		((EditText) add.findViewById(R.id.input_title)).setText("周末去哪儿自习");
		ListView options = (ListView) add.findViewById(R.id.optionsListView);
		String[] names = { "图书馆", "教学楼", "咖啡馆" };
		// Each option row is built fresh by getView; the typed names reach the poll only through
		// listeners the adapter attaches to these inputs.
		for (int i = 0; i < 3; i++)
			((EditText) options.getAdapter().getView(i, null, options).findViewById(R.id.input_option)).setText(names[i]);
		((RadioButton) add.findViewById(R.id.duoxuan)).setChecked(true);
		add.findViewById(R.id.youxiao_time).performClick();
		PopupWindow time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The date is set three days ahead, while the assertion asks only for more than two days
		// from now.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 3);
		((DatePicker) time.getContentView().findViewById(R.id.huodong_date_picker)).updateDate(
				later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		time.getContentView().findViewById(R.id.finish).performClick();

		add.findViewById(R.id.publish_toupiao).performClick();
		waitUntil("the poll to be sent", add::isFinishing);
		JSONObject p = post("周末去哪儿自习", me);
		assertEquals(1, p.getInt("votetype"));
		assertTrue(p.getLong("endtime") > System.currentTimeMillis() / 1000 + 2 * 86400);
		JSONArray votes = p.getJSONArray("votes");
		assertEquals(3, votes.length());
		assertEquals("咖啡馆", votes.getJSONObject(2).getString("description"));
	}

	@Test
	public void publishingRefusesAnEmptyPostAndAPollWithoutDeadline() throws Exception {
		signIn("13740000031", "小西");
		AddPostActivity add = open(AddPostActivity.class, new Intent());
		GridView tags = (GridView) add.findViewById(R.id.tag_gallery_view);
		waitUntil("the tags", () -> tags.getAdapter().getCount() > 0);
		// With no text and no image the publish is refused by a toast and the form stays open.
		add.findViewById(R.id.publish).performClick();
		assertEquals("请为帖子填写内容或者选择几张靓照吧！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		AddVoteActivity vote = open(AddVoteActivity.class, new Intent());
		((EditText) vote.findViewById(R.id.input_title)).setText("没有期限的投票");
		// A poll that has a title but no deadline is refused the same way.
		vote.findViewById(R.id.publish_toupiao).performClick();
		assertEquals("请选择投票有效期！", ShadowToast.getTextOfLatestToast());
		assertFalse(vote.isFinishing());
	}

	@Test
	public void voteLikeAndSeeWhoLikedInTheFeed() throws Exception {
		String author = newUser("13740000041", "投票发起人");
		String pid = newPoll(author, "晚饭吃什么好");
		// Six other users like the poll with op "1" before the viewer signs in, so the viewer's
		// like should bring supportnum to 7. Their mobiles run from 13740000050 to 13740000055.
		for (int i = 0; i < 6; i++)
			api("bbs", "submit_op", "uid", newUser("1374000005" + i, "点赞同学" + i), "pid", pid, "op", "1");
		Activity main = signedInMain("13740000042", "小中");
		String me = SharedPreferencesTools.getInstance(main).getValue("uid");
		ListView list = feed(main);
		waitUntil("the poll", () -> rows(list).contains("晚饭吃什么好"));
		View row = row(list, "晚饭吃什么好");

		ListView options = (ListView) row.findViewById(R.id.mylistview);
		// Picks option 1 through its image button and then submits with poll_btn; the row's button
		// text changes at once, before the backend is checked.
		options.getAdapter().getView(1, null, options).findViewById(R.id.image_btn).performClick();
		row.findViewById(R.id.poll_btn).performClick();
		assertEquals("已投票", ((TextView) row.findViewById(R.id.poll_btn)).getText().toString());
		row.findViewById(R.id.support_icon).performClick();
		// Waits until the backend records exactly one chosen option for the viewer and seven likes
		// in total.
		waitUntil("the vote and the like", () -> {
			JSONObject p = post("晚饭吃什么好", me);
			return p.getJSONArray("ppids").length() == 1 && p.getInt("supportnum") == 7;
		});
		JSONObject p = post("晚饭吃什么好", me);
		// The recorded choice must be the ppid of the second option, the one that was clicked.
		assertEquals(p.getJSONArray("votes").getJSONObject(1).getString("ppid"),
				p.getJSONArray("ppids").getJSONObject(0).getString("ppid"));

		TextView count = (TextView) row.findViewById(R.id.support_num);
		assertEquals(View.VISIBLE, count.getVisibility());
		count.performClick();
		Activity likers = follow(main);
		assertEquals(SupportMemberListActivity.class, likers.getClass());
		String who = rows((ListView) likers.findViewById(R.id.support_member_list));
		// Both the viewer and the last of the six earlier likers must be listed.
		assertTrue(who, who.contains("小中") && who.contains("点赞同学5"));

		// A fresh MainActivity loads the feed again from the backend, so 已投票 there comes from
		// stored data and not from the row the click changed.
		Activity again = open(MainActivity.class, new Intent());
		ListView list2 = feed(again);
		waitUntil("the poll", () -> rows(list2).contains("晚饭吃什么好"));
		assertEquals("已投票", ((TextView) row(list2, "晚饭吃什么好").findViewById(R.id.poll_btn)).getText().toString());
	}

	@Test
	public void onlyTheAuthorSeesDeleteAndDeletingFromTheDetailDropsThePost() throws Exception {
		String other = newUser("13740000061", "路人甲");
		api("bbs", "create_subject", "uid", other, "scid", "3", "ptid", "5", "content", "别人的帖子删不了");
		Activity main = signedInMain("13740000062", "小东");
		String me = SharedPreferencesTools.getInstance(main).getValue("uid");
		api("bbs", "create_subject", "uid", me, "scid", "3", "ptid", "5", "content", "我要删掉这条");
		ListView list = feed(main);
		waitUntil("the posts", () -> rows(list).contains("我要删掉这条") && rows(list).contains("别人的帖子删不了"));
		assertEquals(View.GONE, row(list, "别人的帖子删不了").findViewById(R.id.showDelete).getVisibility());
		View mine = row(list, "我要删掉这条");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.showDelete).getVisibility());

		int at = indexOf(list, "我要删掉这条");
		// The freshly built row is passed as the clicked view; the list's item listener opens the
		// detail screen.
		list.performItemClick(mine, at, at);
		Activity detail = follow(main);
		ListView detailList = (ListView) detail.findViewById(R.id.bbs_detail_list);
		waitUntil("the post", () -> rows(detailList).contains("我要删掉这条"));
		// Row 0 of the detail list is the post itself, with its own delete control.
		detailList.getAdapter().getView(0, null, detailList).findViewById(R.id.showDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
		waitUntil("the delete", detail::isFinishing);
		// Handing the detail's result back must drop the post from the feed at once, since the
		// check that follows does not wait.
		returnResult(main, detail);
		assertFalse(rows(list).contains("我要删掉这条"));
		assertEquals(null, post("我要删掉这条", me));
	}

	@Test
	public void aSignedOutReaderIsAskedToLogInInsteadOfLiking() throws Exception {
		String a = newUser("13740000071", "阿峰");
		api("bbs", "create_subject", "uid", a, "scid", "3", "ptid", "1", "content", "没登录点不了赞");
		Activity main = open(MainActivity.class, new Intent());
		ListView list = feed(main);
		waitUntil("the post", () -> rows(list).contains("没登录点不了赞"));
		// No one is signed in, so the like opens a login prompt. Confirming it leads to
		// LoginMainActivity, and the backend, read with an empty viewer, still counts zero likes.
		row(list, "没登录点不了赞").findViewById(R.id.support_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
		assertEquals(LoginMainActivity.class, follow(main).getClass());
		assertEquals(0, post("没登录点不了赞", "").getInt("supportnum"));
	}

	@Test
	public void sharingAPostFromTheFeedAndFromAUsersPageOpensTheShareChooser() throws Exception {
		String a = newUser("13740000081", "分享达人");
		api("bbs", "create_subject", "uid", a, "scid", "3", "ptid", "5", "content", "值得分享的一条");
		Activity main = open(MainActivity.class, new Intent());
		ListView list = feed(main);
		waitUntil("the post", () -> rows(list).contains("值得分享的一条"));
		row(list, "值得分享的一条").findViewById(R.id.showShare).performClick();
		// Sharing starts a chooser intent rather than a particular app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

		Activity user = open(UserCenter.class, new Intent().putExtra("uid", a));
		ListView posts = (ListView) user.findViewById(R.id.comments_list_view);
		// Row 0 of the user page's list holds the tv_tiezi tab, and clicking it loads the user's
		// posts into that same list.
		posts.getAdapter().getView(0, null, posts).findViewById(R.id.tv_tiezi).performClick();
		waitUntil("the user's posts", () -> rows(posts).contains("值得分享的一条"));
		row(posts, "值得分享的一条").findViewById(R.id.showShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(user).getNextStartedActivity().getAction());
	}

	@Test
	public void readAPostCommentAndReplyToAComment() throws Exception {
		String author = newUser("13740000091", "楼主");
		String c = newUser("13740000092", "沙发");
		String pid = new JSONObject(api("bbs", "create_subject", "uid", author, "scid", "3", "ptid", "5",
				"content", "新学期有什么打算")).getString("pid");
		String first = new JSONObject(api("bbs", "add_comment", "uid", c, "pid", pid, "content", "先占个沙发"))
				.getString("pcid");
		Activity main = signedInMain("13740000093", "小秋");
		String me = SharedPreferencesTools.getInstance(main).getValue("uid");
		ListView list = feed(main);
		waitUntil("the post", () -> rows(list).contains("新学期有什么打算"));
		int at = indexOf(list, "新学期有什么打算");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Activity detail = follow(main);
		assertEquals(BBSDetailActivity.class, detail.getClass());
		ListView detailList = (ListView) detail.findViewById(R.id.bbs_detail_list);
		// The detail list's last row holds the comment list, which starts with the one seeded
		// comment.
		waitUntil("the post and its comment", () -> rows(detailList).contains("新学期有什么打算")
				&& comments(detailList).getAdapter().getCount() == 1);

		EditText input = (EditText) detail.findViewById(R.id.comment_input);
		input.setText("好好学习");
		detail.findViewById(R.id.comment_send).performClick();
		waitUntil("my comment", () -> comments(detailList).getAdapter().getCount() == 2);
		ListView threads = comments(detailList);
		// Thread 0 is the seeded comment by 沙发. Clicking it puts the input into reply mode, as the
		// hint shows.
		threads.performItemClick(threads.getAdapter().getView(0, null, threads), 0, 0);
		assertEquals("回复沙发:", input.getHint().toString());
		input.setText("我也想坐沙发");
		detail.findViewById(R.id.comment_send).performClick();
		waitUntil("my reply", () -> {
			// Each thread row shows its replies in its childrenComments list.
			View thread = comments(detailList).getAdapter().getView(0, null, comments(detailList));
			ListView replies = (ListView) thread.findViewById(R.id.childrenComments);
			return replies.getAdapter().getCount() == 1 && rows(replies).contains("我也想坐沙发");
		});
		JSONArray all = new JSONArray(api("bbs", "get_subject_comments", "pid", pid));
		// The reply is expected at index 2, after the two top-level comments. Its referuid must
		// point at the replied-to author and its branch at the seeded comment's pcid.
		JSONObject reply = all.getJSONObject(2);
		assertEquals(me, reply.getString("uid"));
		assertEquals(c, reply.getString("referuid"));
		assertEquals(first, reply.getString("branch"));
	}

	/** The comment list under the post in the detail screen. */
	private static ListView comments(ListView detailList) {
		// The last row of the detail adapter is itself the ListView of comments; it is built fresh
		// on each call, so it reflects the current data.
		return (ListView) detailList.getAdapter().getView(detailList.getAdapter().getCount() - 1, null, detailList);
	}

	@Test
	public void myPostsAndMyCommentsFromTheMeTab() throws Exception {
		String other = newUser("13740000101", "同学乙");
		String otherPid = new JSONObject(api("bbs", "create_subject", "uid", other, "scid", "3", "ptid", "5",
				"content", "乙的讨论帖")).getString("pid");
		Activity main = signedInMain("13740000102", "小冬");
		String me = SharedPreferencesTools.getInstance(main).getValue("uid");
		api("bbs", "create_subject", "uid", me, "scid", "3", "ptid", "1", "content", "冬的第一帖");
		api("bbs", "add_comment", "uid", me, "pid", otherPid, "content", "冬来评论");
		main.findViewById(R.id.personal).performClick();
		// idle lets the me tab finish showing before post_layout is looked up and clicked.
		idle();
		main.findViewById(R.id.post_layout).performClick();
		Activity mine = follow(main);
		assertEquals(MyBBSActivity.class, mine.getClass());
		ListView subjects = (ListView) mine.findViewById(R.id.tiezi_list_view);
		ListView commented = (ListView) mine.findViewById(R.id.comments_list_view);
		waitUntil("my posts and comments", () -> rows(subjects).contains("冬的第一帖")
				&& rows(commented).contains("乙的讨论帖"));
		// A post the user only commented on appears under comments, not under the user's own
		// posts.
		assertFalse(rows(subjects).contains("乙的讨论帖"));
		commented.performItemClick(commented.getAdapter().getView(0, null, commented), 0, 0);
		Activity detail = follow(mine);
		// The detail screen gets the clicked post as the serialized selectedBBSModel extra.
		assertEquals(otherPid, ((BBSModel) detail.getIntent().getSerializableExtra("selectedBBSModel")).getPid());
	}

	@Test
	public void aSecondVisitToMyCommentsListsEachPostOnce() throws Exception {
		String other = newUser("13740000121", "同学丙");
		String pid = new JSONObject(api("bbs", "create_subject", "uid", other, "scid", "3", "ptid", "5",
				"content", "丙的讨论帖")).getString("pid");
		Activity main = signedInMain("13740000122", "小夏");
		String me = SharedPreferencesTools.getInstance(main).getValue("uid");
		api("bbs", "add_comment", "uid", me, "pid", pid, "content", "夏来评论");
		main.findViewById(R.id.personal).performClick();
		idle();
		// My posts is opened twice from the same main, and each visit must list the commented post
		// exactly once, so a second load cannot add duplicates.
		for (int visit = 1; visit <= 2; visit++) {
			main.findViewById(R.id.post_layout).performClick();
			Activity mine = follow(main);
			mine.findViewById(R.id.my_comment_tab).performClick();
			View page = pageOf(mine, MyCommentsFragment.class);
			// The progress bar turning GONE is taken as the sign that the page has finished
			// loading.
			waitUntil("my comments", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			String shown = rows((ListView) page.findViewById(R.id.comments_list_view));
			// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
			// number of matches. For example, "A丙的讨论帖B" splits into two pieces, which counts as
			// one match.
			assertEquals("visit " + visit + ": " + shown, 1, shown.split("丙的讨论帖", -1).length - 1);
		}
	}

	@Test
	public void theNextPageOfAUsersPostsAndOfMyCommentsStartsAfterTheFirst() throws Exception {
		String other = newUser("13740000131", "同学丁");
		Activity main = signedInMain("13740000132", "小春");
		String me = SharedPreferencesTools.getInstance(main).getValue("uid");
		// Seven posts by 丁, each with one comment by the viewer, so both the user's posts and the
		// viewer's comments run past one page.
		for (int i = 1; i <= 7; i++) {
			String pid = new JSONObject(api("bbs", "create_subject", "uid", other, "scid", "3", "ptid", "5",
					"content", "丁的第" + i + "帖")).getString("pid");
			api("bbs", "add_comment", "uid", me, "pid", pid, "content", "春的评论");
		}
		Activity user = open(UserCenter.class, new Intent().putExtra("uid", other));
		ListView posts = (ListView) user.findViewById(R.id.comments_list_view);
		posts.getAdapter().getView(0, null, posts).findViewById(R.id.tv_tiezi).performClick();
		waitUntil("the first page of posts", () -> rows(posts).contains("丁的第2帖"));
		main.findViewById(R.id.personal).performClick();
		idle();
		main.findViewById(R.id.post_layout).performClick();
		Activity mine = follow(main);
		mine.findViewById(R.id.my_comment_tab).performClick();
		ListView commented = (ListView) pageOf(mine, MyCommentsFragment.class).findViewById(R.id.comments_list_view);
		waitUntil("the first page of my comments", () -> rows(commented).contains("丁的第2帖"));
		for (ListView list : new ListView[] { posts, commented }) {
			loadMore(list);
			waitUntil("the second page", () -> rows(list).contains("丁的第1帖"));
			// 丁的第2帖 must appear exactly once after loadMore, so the second page starts after the
			// first page's items instead of repeating them.
			assertEquals(rows(list), 1, rows(list).split("丁的第2帖", -1).length - 1);
		}
	}

	/**
	 * Searches depth-first through children in order and returns v itself if it is a GridView,
	 * otherwise the first GridView found, or null when the tree has none.
	 */
	private static GridView findGrid(View v) {
		if (v instanceof GridView)
			return (GridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = findGrid(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}
}
