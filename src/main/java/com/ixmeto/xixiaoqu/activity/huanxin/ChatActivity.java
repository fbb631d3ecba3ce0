/*
 * Shows one text conversation stored by the chat SDK and sends new text messages to the peer in
 * userId. Sending runs on a worker thread and reports to the handler, which clears the input and
 * rebuilds the list on success. refresh() rebuilds the list from the stored conversation and marks
 * it read; it runs at start, after each sent message and whenever the SDK's new-message broadcast
 * names this peer as sender. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ixmeto.xixiaoqu.activity.huanxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.ixmeto.xixiaoqu.BaseActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.MessageAdapter;
import com.ixmeto.xixiaoqu.entity.Message;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊: the text conversation with one user (extras userId, nickName, avatar).
 */
public class ChatActivity extends BaseActivity {

	private String userId;
	/**
	 * Backing list of MessageAdapter; refresh() empties and refills it in place.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private MessageAdapter adapter;
	private EditText inputView;
	private NewMessageReceiver receiver;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The input is cleared only after a successful send, so a failed text stays for
				// another try.
				inputView.setText("");
				refresh();
				break;
			case 2:
				Toast.makeText(ChatActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		String nickName = getIntent().getStringExtra("nickName");
		TextView titleView = (TextView) findViewById(R.id.chat_title);
		// A missing or empty nickname falls back to the user id; the adapter is given the same
		// title text.
		titleView.setText(nickName == null || nickName.isEmpty() ? userId : nickName);
		XixiaoquUtils.displayUserImage("http://test.campus.example/uc_server/data/avatar/000/00/00/"
				+ getIntent().getStringExtra("avatar"), (ImageView) findViewById(R.id.chat_avatar));

		ListView listView = (ListView) findViewById(R.id.chat_list);
		adapter = new MessageAdapter(this, messages, titleView.getText().toString());
		listView.setAdapter(adapter);
		inputView = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = inputView.getText().toString().trim();
				// The text is trimmed first, so a message of only spaces is refused.
				if (text.isEmpty()) {
					Toast.makeText(ChatActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							// The SDK send can block and throws EaseMobException on failure, hence
							// the worker thread; what 1 or 2 goes back to the handler.
							EMChatManager.getInstance().sendMessage(new EMMessage(userId, text));
							handler.sendEmptyMessage(1);
						} catch (EaseMobException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
			}
		});

		receiver = new NewMessageReceiver();
		// Every new-message broadcast from the SDK reaches NewMessageReceiver, which filters by
		// sender.
		registerReceiver(receiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		refresh();
	}

	/**
	 * Shows the whole conversation and marks it read.
	 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		// Marking read here drops this peer's unread count shown in the friend list.
		conversation.markAllMessagesAsRead();
		messages.clear();
		// Only text, sender and time are copied from each SDK message.
		for (EMMessage emMessage : conversation.getAllMessages()) {
			Message message = new Message();
			message.setText(emMessage.getText());
			message.setFrom_username(emMessage.getFrom());
			message.setCreate_time(emMessage.getMsgTime());
			messages.add(message);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * A new message has come to the signed-in user; reload when it is from this peer.
	 */
	class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The null check covers an intent started without userId; messages from other peers
			// are ignored.
			if (userId != null && userId.equals(intent.getStringExtra("from"))) {
				refresh();
			}
		}
	}
}
