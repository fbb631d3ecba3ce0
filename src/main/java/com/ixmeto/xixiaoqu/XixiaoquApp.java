package com.ixmeto.xixiaoqu;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.InviteMessgeDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and the chat SDK at start (friend requests are saved
 * as invitations), and holds the chat session (logged-in chat user and contacts) in memory.
 */
public class XixiaoquApp extends Application {

	private static XixiaoquApp instance;

	/** Chat contacts by user name, including the "item_new_friends" and "item_groups" entries. */
	private Map<String, User> contactList = new HashMap<String, User>();

	/** The uid logged in to chat, or null. */
	private String userName;

	public static XixiaoquApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		EMChat.getInstance().init(this);
		// A friend request to the signed-in chat user is stored as an unseen invitation.
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactInvited(String username, String reason) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				new InviteMessgeDao(XixiaoquApp.this).saveMessage(EMChatManager.getInstance().getCurrentUser(), msg);
			}
		});
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Logs out of chat and forgets the chat user and contacts. callback hears how the logout went.
	 */
	public void logout(EMCallBack callback) {
		contactList = new HashMap<String, User>();
		userName = null;
		EMChatManager.getInstance().logout(callback);
	}
}
