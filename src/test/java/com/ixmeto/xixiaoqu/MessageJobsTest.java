/*
 * Drives the app's messaging screens end to end under Robolectric: each test seeds state through
 * the server API or the push and chat libraries, opens activities, clicks views, then checks
 * counters, list rows and stored data. meTab switches the main screen to the Me tab. notices
 * counts local notice rows by uid and status, which the first test shows as 0 before a notice is
 * opened and 1 after. deliverLastPush replays the newest server push into XGPushManager. chatLogin
 * blocks until the chat login callback reports success. Results that arrive asynchronously are
 * waited for with waitUntil rather than read at once.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.ixmeto.xixiaoqu.activity.huanxin.ChatActivity;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.tencent.android.tpush.XGPushManager;

/** Push notices, the message centre, comment notices, friends and chat, the news centre. */
public class MessageJobsTest extends AppTestBase {

	/**
	 * Clicks the personal tab, then idles the main looper so work the click posted has run before
	 * the caller reads views; returns the same activity so calls can be chained.
	 */
	private static Activity meTab(Activity main) {
		main.findViewById(R.id.personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static int notices(String uid, int status) {
		// A new helper is opened on each call, and both the cursor and the helper are closed
		// before returning, so no handle stays open between the repeated calls inside waits.
		InforSQLiteHelper db = new InforSQLiteHelper(RuntimeEnvironment.getApplication(), "information_v4.db");
		// Matches on both uid and status; selection arguments are strings, so status 0 is passed
		// as "0".
		Cursor c = db.getReadableDatabase().query("xixiaoquinfo", null, "uid=? and status=?",
				new String[] { uid, String.valueOf(status) }, null, null, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** Hands the server's last push for the account to this device, as the push service does. */
	private static String deliverLastPush(String account) {
		List<JSONObject> pushes = backend.pushes(account);
		// Takes the last element, the newest push; an empty list throws IndexOutOfBoundsException,
		// so a push must be sent before this is called.
		JSONObject push = pushes.get(pushes.size() - 1);
		// Hands over the push's title, an empty second argument and its content string, the way a
		// received push would arrive on the device.
		XGPushManager.deliver(RuntimeEnvironment.getApplication(), push.optString("title"), "",
				push.optString("content"));
		return push.optString("content");
	}

	private static void chatLogin(String user) throws Exception {
		// A one-element array gives the anonymous callback a flag it can set, because captured
		// locals must be effectively final.
		final boolean[] done = { false };
		EMChatManager.getInstance().login(user, "123456", new EMCallBack() {
			public void onSuccess() {
				done[0] = true;
			}

			// Errors are ignored, so a failed login leaves done false and the wait below never
			// sees it set.
			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// Returns only after onSuccess has run, so later chat calls act as this user.
		waitUntil("the chat login", () -> done[0]);
	}

	@Test
	public void aPushedGroupNoticeIsStoredCountedAndReadInTheMessageCentre() throws Exception {
		String founder = newUser("13741000001", "社长");
		// The creategroup reply is JSON whose fid identifies the new group; the push below carries
		// that fid.
		String fid = new JSONObject(api("group", "creategroup", "uid", founder, "groupname", "推送测试社",
				"category", "3")).getString("fid");
		String me = signIn("13741000002", "小新");
		// The push content is itself a JSON string holding the notice text in description and the
		// group in fid.
		api("push", "send_message_to_android_account", "account", me, "title", "西小区", "content",
				new JSONObject().put("description", "[推送测试社]周五开会").put("fid", fid).toString());
		deliverLastPush(me);
		// Exactly one unread row (status 0) must exist for me once the push is delivered.
		waitUntil("the notice to be stored", () -> notices(me, 0) == 1);

		Activity main = meTab(open(MainActivity.class, new Intent()));
		main.findViewById(R.id.message_center).performClick();
		Activity centre = follow(main);
		TextView count = (TextView) centre.findViewById(R.id.message_center_notice_num);
		// One stored unread notice must show in the centre as the counter text "1条未读".
		waitUntil("the unread count", () -> count.getText().toString().equals("1条未读"));
		centre.findViewById(R.id.message_center_notice).performClick();
		Activity inform = follow(centre);
		ListView list = (ListView) inform.findViewById(R.id.listView);
		// getView with a null convertView builds row 0 fresh, so its text can be read without
		// laying the list out.
		String row = texts(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("推送测试社") && row.contains("[推送测试社]周五开会"));
		// The click passes row 0's view, position 0 and id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = follow(inform);
		assertEquals(InfoDetailActivity.class, detail.getClass());
		assertEquals("[推送测试社]周五开会", ((TextView) detail.findViewById(R.id.info_content)).getText().toString());
		// Opening the detail moved the notice from status 0 to 1: no unread rows remain and one
		// read row exists.
		assertEquals(0, notices(me, 0));
		assertEquals(1, notices(me, 1));
	}

	@Test
	public void tappingANoticeOpensTheNoticeList() throws Exception {
		signIn("13741000011", "小点");
		Application app = RuntimeEnvironment.getApplication();
		// Sends the push library's broadcast with type "clicked", action type 0 and a custom
		// content payload, limited to the app's own package.
		app.sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra("type", "clicked").putExtra("action_type", 0)
				.putExtra("custom_content", "{\"description\":\"[某社]通知\",\"fid\":\"1\"}"));
		// Idles the looper so the receiver runs before the started activities are read.
		shadowOf(Looper.getMainLooper()).idle();
		boolean opened = false;
		// Drains every started intent, since more than one activity may start; the test passes if
		// any of them is InformActivity.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;)
			opened |= InformActivity.class.getName().equals(next.getComponent().getClassName());
		assertTrue(opened);
	}

	@Test
	public void commentsOnMyPostAreCountedListedAndOpenThePost() throws Exception {
		String other = newUser("13741000021", "评论者");
		String me = signIn("13741000022", "小帖");
		// The create_subject reply is JSON whose pid names the new post, the target of the comment
		// below.
		String pid = new JSONObject(api("bbs", "create_subject", "uid", me, "scid", "3", "ptid", "5", "content",
				"求推荐选修课")).getString("pid");
		// A second user comments on my post; the centre then expects exactly one unread comment.
		api("bbs", "add_comment", "uid", other, "pid", pid, "content", "推荐天文学");
		Activity main = meTab(open(MainActivity.class, new Intent()));
		main.findViewById(R.id.message_center).performClick();
		Activity centre = follow(main);
		TextView count = (TextView) centre.findViewById(R.id.message_center_comment_num);
		waitUntil("the comment count", () -> count.getText().toString().equals("1条未读"));
		centre.findViewById(R.id.message_center_comment).performClick();
		Activity comments = follow(centre);
		ListView list = (ListView) comments.findViewById(R.id.listView);
		String row = texts(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("评论者") && row.contains("推荐天文学"));
		// Opening the comment list must clear the server's unread messages for me; the wait passes
		// once get_unread_messages returns an empty array.
		waitUntil("the notices to be marked read",
				() -> new JSONArray(api("bbs", "get_unread_messages", "uid", me)).length() == 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity post = follow(comments);
		assertEquals(BBSDetailForPushActivity.class, post.getClass());
		ListView postList = (ListView) post.findViewById(R.id.bbs_detail_list);
		// The post loads asynchronously: the list needs more than one row, with row 0 holding the
		// post text.
		waitUntil("the post", () -> postList.getAdapter().getCount() > 1
				&& texts(postList.getAdapter().getView(0, null, postList)).contains("求推荐选修课"));
	}

	@Test
	public void acceptAFriendRequestThenChat() throws Exception {
		String me = signIn("13741000031", "小友");
		String other = newUser("13741000032", "新朋友");
		// The other user gets a chat account, logs in in this process and sends me a friend
		// request with a reason; the request then waits on the server for me.
		EMChatManager.getInstance().createAccountOnServer(other, "123456");
		chatLogin(other);
		EMContactManager.getInstance().addContact(me, "我是同班同学");
		Activity main = meTab(open(MainActivity.class, new Intent()));
		// Opening the main screen logs me into chat; waiting for getCurrentUser to be me ensures
		// the session has switched back before the friend list is read.
		waitUntil("my chat login", () -> me.equals(EMChatManager.getInstance().getCurrentUser()));

		main.findViewById(R.id.friend_layout).performClick();
		Activity friends = follow(main);
		ListView list = (ListView) friends.findViewById(R.id.huanxin_index_list);
		// The pending request is the single row, reading the requester's name followed by
		// "请求加你为好友".
		waitUntil("the request", () -> list.getAdapter().getCount() == 1
				&& texts(list.getAdapter().getView(0, null, list)).contains("新朋友 请求加你为好友"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity validate = follow(friends);
		assertEquals("我是同班同学", ((TextView) validate.findViewById(R.id.reason)).getText().toString());
		validate.findViewById(R.id.agree).performClick();
		waitUntil("the answer", validate::isFinishing);
		// Robolectric does not route activity results by itself, so the finished validation
		// screen's code and data are delivered to the friend list manually.
		shadowOf(friends).receiveResult(validate.getIntent(), shadowOf(validate).getResultCode(),
				shadowOf(validate).getResultIntent());
		// After acceptance the single row becomes the contact, drawn as the name with an empty
		// second text ("新朋友 | ").
		waitUntil("the new friend", () -> list.getAdapter().getCount() == 1
				&& texts(list.getAdapter().getView(0, null, list)).equals("新朋友 | "));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(other));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity chat = follow(friends);
		assertEquals(ChatActivity.class, chat.getClass());
		((EditText) chat.findViewById(R.id.chat_input)).setText("周末一起自习吗");
		chat.findViewById(R.id.chat_send).performClick();
		ListView talk = (ListView) chat.findViewById(R.id.chat_list);
		waitUntil("my message", () -> talk.getAdapter().getCount() == 1);
		// The message is marked as coming from the other user, so the chat list draws it under the
		// friend's name as the second row.
		EMMessage answer = new EMMessage(me, "好呀");
		answer.setFrom(other);
		EMChatManager.getInstance().sendMessage(answer);
		waitUntil("the answer", () -> talk.getAdapter().getCount() == 2
				&& texts(talk.getAdapter().getView(1, null, talk)).contains("好呀"));
		// Both sides must appear as "name | text" rows, my sent message and the friend's reply.
		assertTrue(rows(talk), rows(talk).contains("小友 | 周末一起自习吗") && rows(talk).contains("新朋友 | 好呀"));
	}

	@Test
	public void anIgnoredFriendRequestLeavesTheCentreWithoutAddingTheContact() throws Exception {
		String me = signIn("13741000041", "小冷");
		String other = newUser("13741000042", "陌生人");
		EMChatManager.getInstance().createAccountOnServer(other, "123456");
		chatLogin(other);
		EMContactManager.getInstance().addContact(me, "加个好友");
		Activity main = meTab(open(MainActivity.class, new Intent()));
		waitUntil("my chat login", () -> me.equals(EMChatManager.getInstance().getCurrentUser()));
		main.findViewById(R.id.message_center).performClick();
		Activity centre = follow(main);
		TextView count = (TextView) centre.findViewById(R.id.message_center_friend_num);
		waitUntil("the request count", () -> count.getText().toString().equals("1条未读"));
		centre.findViewById(R.id.message_center_friend).performClick();
		Activity validate = follow(centre);
		// The validation screen opened from the centre shows the requester's name.
		assertEquals("陌生人", ((TextView) validate.findViewById(R.id.author_name)).getText().toString());
		// Clicking degree ignores the request, and the screen finishes with result code 110.
		validate.findViewById(R.id.degree).performClick();
		waitUntil("the answer", validate::isFinishing);
		assertEquals(110, shadowOf(validate).getResultCode());
		// Code 110 with no data is handed back to the centre, after which the friend counter must
		// become empty text.
		shadowOf(centre).receiveResult(validate.getIntent(), 110, null);
		waitUntil("the count to clear", () -> count.getText().toString().isEmpty());
		// Ignoring the request adds no contact at all.
		assertTrue(EMContactManager.getInstance().getContactUserNames().isEmpty());
	}

	@Test
	public void newsCentreShowsTheGuideAndSwitchesTabs() throws Exception {
		Activity news = open(ZixunMainActivity.class, new Intent());
		ViewPager pager = (ViewPager) news.findViewById(R.id.zixun_vPager);
		shadowOf(Looper.getMainLooper()).idle();
		// The guide list is looked up inside the pager's first child page, not the activity's root
		// view.
		ListView guide = (ListView) pager.getChildAt(0).findViewById(R.id.zixun_ruxue_listview);
		// Four guide rows, with the first title checked next.
		assertEquals(4, guide.getAdapter().getCount());
		assertTrue(texts(guide.getAdapter().getView(0, null, guide)).contains("非凡启程：金鸡湖.云彩飞"));
		// Clicking the outdoor tab layout must move the pager to index 3 and colour that tab's
		// label green.
		news.findViewById(R.id.zixun_layout_huwai).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(news.getResources().getColor(R.color.green),
				((TextView) news.findViewById(R.id.tv_zixun_huwai)).getCurrentTextColor());
	}
}
