/*
 * Builds one list of unseen friend requests followed by chat peers, and routes taps to the request
 * screen or the chat screen. load() runs on a worker thread at each onResume: it reads unseen
 * invitations from the invite database, merges the app's contact names with the SDK's conversation
 * names, fetches profile info for all of them in one request, and hands the three results to the
 * handler, which swaps them into the fields FriendsAdapter reads. A request answered on
 * FriendsValidateActivity comes back through onActivityResult, answerInvitation applies it on a
 * worker thread, and a success reloads the list.
 */
package com.ixmeto.xixiaoqu.activity.huanxin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.ixmeto.xixiaoqu.BaseActivity;
import com.ixmeto.xixiaoqu.FriendsValidateActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.Constant;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.InviteMessgeDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.User;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友: the unseen friend requests (→ FriendsValidateActivity), then the contacts and the users
 * chatted with (→ ChatActivity), with their unread message counts.
 */
public class HuanxinIndexActivity extends BaseActivity {

	private String uid;
	/**
	 * invites, friends and infos are replaced whole by handler what 1 and read by FriendsAdapter
	 * and the click listener; request rows come first.
	 */
	private List<InviteMessage> invites = new ArrayList<InviteMessage>();
	private List<String> friends = new ArrayList<String>();
	private Map<String, JSONObject> infos = new HashMap<String, JSONObject>();
	/**
	 * The invitation whose screen was opened, kept until onActivityResult answers it.
	 */
	private InviteMessage selectedMsg;
	private FriendsAdapter adapter;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The worker's results arrive as an array in the order invites, friends, infos.
				Object[] result = (Object[]) msg.obj;
				invites = (List<InviteMessage>) result[0];
				friends = (List<String>) result[1];
				infos = (Map<String, JSONObject>) result[2];
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(HuanxinIndexActivity.this, "添加好友失败！", Toast.LENGTH_SHORT).show();
				break;
			// A successful answer reloads, so the handled request leaves the list and an accepted
			// contact appears.
			case 3:
				load();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanxin_index);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		ListView listView = (ListView) findViewById(R.id.huanxin_index_list);
		listView.setEmptyView(findViewById(R.id.huanxin_index_empty));
		adapter = new FriendsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below invites.size() are requests, the rest are friends offset by it;
				// with 2 invites and 3 friends, position 3 opens friends.get(1).
				if (position < invites.size()) {
					selectedMsg = invites.get(position);
					Intent intent = new Intent(HuanxinIndexActivity.this, FriendsValidateActivity.class);
					intent.putExtra("selectedMsg", selectedMsg);
					startActivityForResult(intent, 1);
				} else {
					String friend = friends.get(position - invites.size());
					JSONObject info = infos.get(friend);
					Intent intent = new Intent(HuanxinIndexActivity.this, ChatActivity.class);
					intent.putExtra("userId", friend);
					// Without profile info the id is used as nickname and the avatar name is
					// empty.
					intent.putExtra("nickName", info == null ? friend : info.optString("nickname"));
					intent.putExtra("avatar", info == null ? "" : info.optString("iconpath"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up changes made elsewhere, such as unread counts after
		// returning from a chat.
		load();
	}

	private void load() {
		new Thread(new Runnable() {
			public void run() {
				List<InviteMessage> newInvites = new InviteMessgeDao(HuanxinIndexActivity.this)
						.getUserUnReadMessagesList(uid);
				List<String> newFriends = new ArrayList<String>();
				// Locks the shared contact map, as answerInvitation does, while copying its names.
				synchronized (XixiaoquApp.getInstance().getContactList()) {
					for (String name : XixiaoquApp.getInstance().getContactList().keySet()) {
						// Skips the two placeholder entries that are not users.
						if (!name.equals(Constant.NEW_FRIENDS_USERNAME) && !name.equals(Constant.GROUP_USERNAME)) {
							newFriends.add(name);
						}
					}
				}
				// Peers with a conversation but no contact entry are added too; contains() keeps
				// each name once.
				for (String name : EMChatManager.getInstance().getAllConversations().keySet()) {
					if (!newFriends.contains(name)) {
						newFriends.add(name);
					}
				}
				// Inviters are looked up in the same request as friends, so one call serves both.
				List<String> uids = new ArrayList<String>(newFriends);
				for (InviteMessage invite : newInvites) {
					uids.add(invite.getFrom());
				}
				Map<String, JSONObject> newInfos = requestUserInfos(uids);
				for (InviteMessage invite : newInvites) {
					fillInvitation(invite, newInfos.get(invite.getFrom()));
				}
				// The new collections go to the handler so the fields are only swapped on the main
				// thread.
				handler.obtainMessage(1, new Object[] { newInvites, newFriends, newInfos }).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the invitation screen; 100 means agree and 110 ignore, and any other
		// result leaves the invitation as it is.
		if (requestCode == 1 && (resultCode == 100 || resultCode == 110)) {
			// Copied to a final local because the worker reads it after this method returns.
			final InviteMessage msg = selectedMsg;
			final boolean agree = resultCode == 100;
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(answerInvitation(HuanxinIndexActivity.this, uid, msg, agree) ? 3 : 2);
				}
			}).start();
		}
	}

	/**
	 * Nickname, icon path and school of each uid (user:get_huanxin_user_info), by uid.
	 */
	static Map<String, JSONObject> requestUserInfos(List<String> uids) {
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		// No request is made for an empty list.
		if (uids.isEmpty()) {
			return result;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The uids go as one comma-separated value, e.g. ["12","34"] becomes "12,34".
		params.put("uids", TextUtils.join(",", uids));
		String value = HttpTools.getData(params,
				"http://test.campus.example/service/v22/appuserservice.php?action=get_huanxin_user_info");
		// A reply that is not a JSON array, such as "error", throws here and leaves the map empty;
		// entries parsed before a later failure stay.
		try {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				result.put(array.getJSONObject(i).getString("uid"), array.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Puts the inviter's name, avatar and school into the invitation for FriendsValidateActivity.
	 */
	static void fillInvitation(InviteMessage msg, JSONObject info) {
		// Without info the invitation keeps its fields and its row shows the sender id.
		if (info != null) {
			msg.setDisplayName(info.optString("nickname"));
			msg.setDisplayIcon(info.optString("iconpath"));
			msg.setGroupName(info.optString("sname"));
		}
	}

	/**
	 * Agrees to (adds the contact) or ignores an invitation, marks it seen and has the message
	 * labels updated. Runs on a worker thread; false when the contact could not be added.
	 */
	static boolean answerInvitation(Context context, String uid, InviteMessage msg, boolean agree) {
		if (agree) {
			try {
				// If the SDK refuses, nothing is marked read, so the request stays listed.
				EMContactManager.getInstance().acceptInvitation(msg.getFrom());
			} catch (EaseMobException e) {
				e.printStackTrace();
				return false;
			}
			User user = new User();
			user.setUsername(msg.getFrom());
			user.setNick(msg.getDisplayName());
			// Same lock as in load(), so the copy there never meets a half-done put.
			synchronized (XixiaoquApp.getInstance().getContactList()) {
				XixiaoquApp.getInstance().getContactList().put(msg.getFrom(), user);
			}
		}
		// Agreeing and ignoring both mark the inviter's requests read for uid, which removes the
		// row on the next load.
		new InviteMessgeDao(context).markRead(uid, msg.getFrom());
		context.sendBroadcast(new Intent("xixiaoqu.message.update.label"));
		context.sendBroadcast(new Intent("xixiaoqu.message.personal.update.label"));
		return true;
	}

	class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return invites.size() + friends.size();
		}

		@Override
		public Object getItem(int position) {
			return position < invites.size() ? invites.get(position) : friends.get(position - invites.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused; icon and name are set on every call, so nothing from an earlier
				// row remains.
				convertView = View.inflate(HuanxinIndexActivity.this, R.layout.member_item, null);
			}
			ImageView iconView = (ImageView) convertView.findViewById(R.id.author_icon);
			TextView nameView = (TextView) convertView.findViewById(R.id.nickName);
			if (position < invites.size()) {
				InviteMessage invite = invites.get(position);
				XixiaoquUtils.displayUserImage(ServiceURL.USER_PHOTO_URL + invite.getDisplayIcon(), iconView);
				nameView.setText((invite.getDisplayName() == null ? invite.getFrom() : invite.getDisplayName())
						+ " 请求加你为好友");
			} else {
				String friend = friends.get(position - invites.size());
				JSONObject info = infos.get(friend);
				XixiaoquUtils.displayUserImage(ServiceURL.USER_PHOTO_URL + (info == null ? "" : info.optString("iconpath")),
						iconView);
				// Asked of the SDK each time a row is drawn, so the count follows the latest read
				// marking in ChatActivity.
				int unread = EMChatManager.getInstance().getConversation(friend).getUnreadMsgCount();
				nameView.setText((info == null ? friend : info.optString("nickname"))
						+ (unread > 0 ? "  (" + unread + "条未读)" : ""));
			}
			return convertView;
		}
	}
}
