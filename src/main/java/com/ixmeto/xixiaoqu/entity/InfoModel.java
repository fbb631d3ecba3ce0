/*
 * A mutable holder for one stored row, passed whole between screens. The fixed serialVersionUID of
 * 1 keeps old serialized objects readable only while the field set stays compatible.
 */
package com.ixmeto.xixiaoqu.entity;

import java.io.Serializable;

/**
 * A stored push-info row (table xixiaoquinfo). status is 0 unread, 1 read.
 * Serializable because it is passed to the detail screen in a Bundle.
 */
public class InfoModel implements Serializable {

	/**
	 * Fixed rather than computed from the class, so adding a getter does not break serialized
	 * objects already in flight.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric row id, separate from the string ids fid and pid.
	 */
	private int infoId;
	private String infoName;
	private String infoContent;
	private String image;
	private String addTime;
	private String fid;
	private String pid;
	/**
	 * An int that defaults to 0, so a model built without setStatus reads as unread.
	 */
	private int status;

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
