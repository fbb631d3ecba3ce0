/*
 * Stand-in for the EaseMob chat SDK's EMChatManager: accounts, the signed-in user and text
 * conversations are kept in memory in this process (no chat server). login/logout report to the
 * EMCallBack once, from a background thread. A message is stored in the conversations of both
 * its sender and its receiver; when the receiver is the signed-in user, the new-message action
 * is broadcast (ordered, to this app's package) once EMChat.init has given a context. A login
 * hands the contact requests waiting for the user to EMContactManager's listener.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	public static final int ERROR_USER_EXISTS = -1015;
	public static final int ERROR_LOGIN = -1005;
	public static final int ERROR_NOT_LOGGED_IN = -1;

	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";

	private static EMChatManager instance = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	// owner user name -> (peer user name -> conversation)
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(ERROR_USER_EXISTS, "user already exists: " + username);
		}
		accounts.put(username, password);
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok;
				synchronized (EMChatManager.this) {
					String saved = accounts.get(username);
					ok = saved != null && saved.equals(password);
					if (ok) {
						currentUser = username;
					}
				}
				if (ok) {
					EMContactManager.getInstance().deliverRequests(username);
					callback.onSuccess();
				} else {
					callback.onError(ERROR_LOGIN, "invalid user name or password");
				}
			}
		}).start();
	}

	public void logout(final EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		new Thread(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}).start();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void loadAllConversations() {
		// conversations are always in memory
	}

	public synchronized EMConversation getConversation(String username) {
		if (currentUser == null) {
			return new EMConversation(username);
		}
		return conversationOf(currentUser, username);
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		boolean toCurrentUser;
		synchronized (this) {
			if (message.getFrom() == null) {
				if (currentUser == null) {
					throw new EaseMobException(ERROR_NOT_LOGGED_IN, "not logged in");
				}
				message.setFrom(currentUser);
			}
			if (message.getMsgTime() == 0) {
				message.setMsgTime(System.currentTimeMillis());
			}
			conversationOf(message.getFrom(), message.getTo()).addMessage(message, false);
			if (!message.getTo().equals(message.getFrom())) {
				conversationOf(message.getTo(), message.getFrom()).addMessage(message, true);
			}
			toCurrentUser = message.getTo().equals(currentUser);
		}
		Context context = EMChat.getInstance().getAppContext();
		if (toCurrentUser && context != null) {
			Intent intent = new Intent(NEW_MESSAGE_ACTION);
			intent.setPackage(context.getPackageName());
			intent.putExtra("from", message.getFrom());
			context.sendOrderedBroadcast(intent, null);
		}
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		Map<String, EMConversation> mine = conversations.get(currentUser);
		if (currentUser != null && mine != null) {
			for (EMConversation conversation : mine.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** The signed-in user's conversations by peer user name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> mine = currentUser == null ? null : conversations.get(currentUser);
		return mine == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(mine);
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	private EMConversation conversationOf(String owner, String peer) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation conversation = map.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			map.put(peer, conversation);
		}
		return conversation;
	}
}
