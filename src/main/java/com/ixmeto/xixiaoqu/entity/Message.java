/*
 * A plain holder for one message. The sender is stored by username, not by uid.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * A chat message row; create_time is in milliseconds.
 */
public class Message {

	private String text;
	private String from_username;
	/**
	 * Kept as a long because millisecond timestamps are far above the int limit of 2147483647 and
	 * would overflow an int.
	 */
	private long create_time;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFrom_username() {
		return from_username;
	}

	public void setFrom_username(String from_username) {
		this.from_username = from_username;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
