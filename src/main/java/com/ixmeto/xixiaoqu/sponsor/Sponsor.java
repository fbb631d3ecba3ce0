/*
 * Plain mutable holder for one sponsor's listing and contact details; setters store values
 * unchecked, and SponsorAdapter reads name, models, rank and iconPath to draw a row.
 */
package com.ixmeto.xixiaoqu.sponsor;

import java.io.Serializable;

/**
 * A sponsor. iconPath is a file under the sponsor attachment folder. Serializable because it is
 * passed to the detail screen in a Bundle.
 */
public class Sponsor implements Serializable {

	/**
	 * A fixed id keeps the serialized form independent of the compiler-computed default; keep it
	 * when fields are only added, so Bundle copies stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int tid;
	private String name;
	private String models;
	private String interest;
	private String contactor;
	private String phone;
	private String qq;
	private String wechat;
	/**
	 * Relative name only: SponsorAdapter puts the server folder before it, and a null or empty
	 * value means the row shows no icon.
	 */
	private String iconPath;
	/**
	 * Shown as a star rating; an int rank of 3 becomes a rating of 3.0.
	 */
	private int rank;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getContactor() {
		return contactor;
	}

	public void setContactor(String contactor) {
		this.contactor = contactor;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
