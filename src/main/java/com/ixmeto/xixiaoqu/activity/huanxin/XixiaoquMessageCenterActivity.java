package com.ixmeto.xixiaoqu.activity.huanxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.ixmeto.xixiaoqu.BaseActivity;
import com.ixmeto.xixiaoqu.CommentsMessageCenter;
import com.ixmeto.xixiaoqu.FriendsValidateActivity;
import com.ixmeto.xixiaoqu.InformActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.bean.BBSCommentMessageModel;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.InviteMessgeDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心: unread counts of system notices (→ InformActivity), comments on my posts
 * (→ CommentsMessageCenter), friend requests (→ FriendsValidateActivity) and chat messages
 * (→ HuanxinIndexActivity).
 */
public class XixiaoquMessageCenterActivity extends BaseActivity implements View.OnClickListener {

	private String uid;
	private InforSQLiteHelper dbHelper;
	private ArrayList<BBSCommentMessageModel> commentsMessages = new ArrayList<BBSCommentMessageModel>();
	private List<InviteMessage> invites = new ArrayList<InviteMessage>();
	private InviteMessage selectedMsg;
	private TextView noticeNumView, commentNumView, friendNumView, chatNumView;
	private UpdateReceiver receiver;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object[] result = (Object[]) msg.obj;
				commentsMessages = (ArrayList<BBSCommentMessageModel>) result[1];
				invites = (List<InviteMessage>) result[2];
				showCount(noticeNumView, (Integer) result[0]);
				showCount(commentNumView, commentsMessages.size());
				showCount(friendNumView, invites.size());
				showCount(chatNumView, (Integer) result[3]);
				break;
			case 2:
				Toast.makeText(XixiaoquMessageCenterActivity.this, "添加好友失败！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				load();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		dbHelper = new InforSQLiteHelper(this, "information_v4.db");
		findViewById(R.id.message_center_notice).setOnClickListener(this);
		findViewById(R.id.message_center_comment).setOnClickListener(this);
		findViewById(R.id.message_center_friend).setOnClickListener(this);
		findViewById(R.id.message_center_chat).setOnClickListener(this);
		noticeNumView = (TextView) findViewById(R.id.message_center_notice_num);
		commentNumView = (TextView) findViewById(R.id.message_center_comment_num);
		friendNumView = (TextView) findViewById(R.id.message_center_friend_num);
		chatNumView = (TextView) findViewById(R.id.message_center_chat_num);

		receiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("xixiaoqu.message.center.update.label");
		filter.addAction("action.bbs.comments.message.refresh");
		filter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void showCount(TextView view, int count) {
		view.setText(count > 0 ? count + "条未读" : "");
	}

	/**
	 * Counts the unread notices, comment messages (bbs:get_unread_messages), friend requests and
	 * chat messages.
	 */
	private void load() {
		new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
				Cursor c = sqliteDatabase.query("xixiaoquinfo", null, "status=? and uid=?",
						new String[] { String.valueOf(0), uid }, null, null, null);
				int noticeCount = c.getCount();
				c.close();
				sqliteDatabase.close();

				ArrayList<BBSCommentMessageModel> messages = new ArrayList<BBSCommentMessageModel>();
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				String value = HttpTools.getData(params,
						"http://test.campus.example/service/v22/appbbsservice.php?action=get_unread_messages");
				try {
					JSONArray array = new JSONArray(value);
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						BBSCommentMessageModel model = new BBSCommentMessageModel();
						model.setPcmid(json.getInt("pcmid"));
						model.setPid(json.getString("pid"));
						model.setUid(json.getString("uid"));
						model.setNickname(json.getString("nickname"));
						model.setUicon(json.getString("uicon"));
						model.setComments(json.getString("comments"));
						model.setContent(json.getString("content"));
						model.setPicon(json.getString("picon"));
						model.setOwneruid(json.getString("owneruid"));
						model.setAddtime(json.getString("addtime"));
						model.setStatus(json.optInt("status"));
						messages.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				List<InviteMessage> newInvites = new InviteMessgeDao(XixiaoquMessageCenterActivity.this)
						.getUserUnReadMessagesList(uid);
				if (!newInvites.isEmpty()) {
					InviteMessage first = newInvites.get(0);
					List<String> uids = new ArrayList<String>();
					uids.add(first.getFrom());
					HuanxinIndexActivity.fillInvitation(first, HuanxinIndexActivity.requestUserInfos(uids).get(first.getFrom()));
				}
				int chatCount = EMChatManager.getInstance().getUnreadMsgsCount();
				handler.obtainMessage(1, new Object[] { noticeCount, messages, newInvites, chatCount }).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_center_notice:
			startActivity(new Intent(this, InformActivity.class));
			break;
		case R.id.message_center_comment:
			Intent commentsIntent = new Intent(this, CommentsMessageCenter.class);
			commentsIntent.putExtra("commentsMessages", commentsMessages);
			startActivity(commentsIntent);
			break;
		case R.id.message_center_friend:
			if (invites.isEmpty()) {
				Toast.makeText(this, "暂无好友请求", Toast.LENGTH_SHORT).show();
			} else {
				selectedMsg = invites.get(0);
				Intent validateIntent = new Intent(this, FriendsValidateActivity.class);
				validateIntent.putExtra("selectedMsg", selectedMsg);
				startActivityForResult(validateIntent, 1);
			}
			break;
		case R.id.message_center_chat:
			startActivity(new Intent(this, HuanxinIndexActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && (resultCode == 100 || resultCode == 110)) {
			final InviteMessage msg = selectedMsg;
			final boolean agree = resultCode == 100;
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(HuanxinIndexActivity.answerInvitation(XixiaoquMessageCenterActivity.this,
							uid, msg, agree) ? 3 : 2);
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Notices, comment messages or chat messages have changed: count again.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	}
}
