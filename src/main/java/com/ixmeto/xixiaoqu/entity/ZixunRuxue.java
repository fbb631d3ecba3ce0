package com.ixmeto.xixiaoqu.entity;

/**
 * An admissions-guide item: zname is the heading, title the text.
 */
public class ZixunRuxue {

	private int id;
	private String zname;
	private String title;

	public ZixunRuxue(int id, String zname, String title) {
		this.id = id;
		this.zname = zname;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getZname() {
		return zname;
	}

	public String getTitle() {
		return title;
	}
}
