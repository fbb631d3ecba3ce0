package com.ixmeto.xixiaoqu.entity;

/**
 * Pairs a numeric id with a display name. The no-argument constructor leaves stid at 0 and the
 * name null.
 */
public class ShetuanStyle {
	private int stid;
	private String shetuan_style_name;

	public ShetuanStyle() {
		super();
	}

	public ShetuanStyle(int stid, String shetuan_style_name) {
		super();
		this.stid = stid;
		this.shetuan_style_name = shetuan_style_name;
	}

	/**
	 * @return the stid
	 */
	public int getStid() {
		return stid;
	}

	/**
	 * @param stid
	 *            the stid to set
	 */
	public void setStid(int stid) {
		this.stid = stid;
	}

	/**
	 * @return the shetuan_style_name
	 */
	public String getShetuan_style_name() {
		return shetuan_style_name;
	}

	/**
	 * @param shetuan_style_name
	 *            the shetuan_style_name to set
	 */
	public void setShetuan_style_name(String shetuan_style_name) {
		this.shetuan_style_name = shetuan_style_name;
	}
}
