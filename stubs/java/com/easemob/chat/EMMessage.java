/*
 * Stand-in for the EaseMob chat SDK's EMMessage: a text chat message (from, to, text, time) kept
 * by the in-process chat stand-in. from and time are filled in by EMChatManager.sendMessage
 * when they are not set.
 */
package com.easemob.chat;

public class EMMessage {

	private String from;
	private String to;
	private String text;
	private long msgTime;

	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
