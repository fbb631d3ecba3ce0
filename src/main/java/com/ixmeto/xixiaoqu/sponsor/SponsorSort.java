package com.ixmeto.xixiaoqu.sponsor;

/**
 * A sponsor filter or ordering choice: type is the category or the ordering key, content the label.
 */
public class SponsorSort {

	private int id;
	private String type;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
