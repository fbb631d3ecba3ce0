/*
 * Stand-in for the EaseMob chat SDK's EMConversation: the messages one user has exchanged with one
 * peer, in sending order, with a count of received messages not yet read. Kept in memory by the
 * in-process chat stand-in.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadCount;
	}

	public synchronized void markAllMessagesAsRead() {
		unreadCount = 0;
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadCount++;
		}
	}
}
