/*
 * A mutable holder for one group. Both constructors leave showTip false. level and unshurank are
 * text, so role checks must compare strings, not numbers.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * A group (社团). level is the current user's role code in the group as text ("9", "7", "4", "0");
 * icon is a file name under the group attachment folder.
 */
public class Shetuan {

	private int fid;
	private String name;
	private String icon;
	/**
	 * Compare with equals, for example "9".equals(level). It is null when the no-argument
	 * constructor is used without setLevel.
	 */
	private String level;
	private String sdid;
	private String sid;
	private String unshurank;
	private String description;
	/**
	 * Defaults to 0, which is also what a group without the count set will show.
	 */
	private int membernum;
	/**
	 * No constructor sets it, so it starts false until setShowTip is called.
	 */
	private boolean showTip;

	public Shetuan() {
	}

	/**
	 * The parameter order differs from the field order: unshurank comes before icon, and
	 * description before sid. Positional callers must follow this order or the values land in the
	 * wrong fields.
	 */
	public Shetuan(int fid, String name, String unshurank, String icon, String level,
			String sdid, int membernum, String description, String sid) {
		this.fid = fid;
		this.name = name;
		this.unshurank = unshurank;
		this.icon = icon;
		this.level = level;
		this.sdid = sdid;
		this.membernum = membernum;
		this.description = description;
		this.sid = sid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSdid() {
		return sdid;
	}

	public void setSdid(String sdid) {
		this.sdid = sdid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUnshurank() {
		return unshurank;
	}

	public void setUnshurank(String unshurank) {
		this.unshurank = unshurank;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMembernum() {
		return membernum;
	}

	public void setMembernum(int membernum) {
		this.membernum = membernum;
	}

	public boolean isShowTip() {
		return showTip;
	}

	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
	}
}
