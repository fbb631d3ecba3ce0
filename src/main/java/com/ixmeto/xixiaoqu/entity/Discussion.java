package com.ixmeto.xixiaoqu.entity;

/**
 * One discussion entry. The time is kept as the string it was given, so comparing or sorting it is
 * textual, not chronological.
 */
public class Discussion {
	private int did;
	private String content;
	private String discussion_name;
	private String  discussion_time;

	public Discussion() {
		super();
	}

	/**
	 * did is a primitive int, so the no-argument constructor leaves it at 0, not null.
	 */
	public Discussion(int did, String content, String discussion_name,
			String discussion_time) {
		super();
		this.did = did;
		this.content = content;
		this.discussion_name = discussion_name;
		this.discussion_time = discussion_time;
	}
	/**
	 * @return the did
	 */
	public int getDid() {
		return did;
	}
	/**
	 * @param did the did to set
	 */
	public void setDid(int did) {
		this.did = did;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the discussion_name
	 */
	public String getDiscussion_name() {
		return discussion_name;
	}
	/**
	 * @param discussion_name the discussion_name to set
	 */
	public void setDiscussion_name(String discussion_name) {
		this.discussion_name = discussion_name;
	}
	/**
	 * @return the discussion_time
	 */
	public String getDiscussion_time() {
		return discussion_time;
	}
	/**
	 * @param discussion_time the discussion_time to set
	 */
	public void setDiscussion_time(String discussion_time) {
		this.discussion_time = discussion_time;
	}
}
