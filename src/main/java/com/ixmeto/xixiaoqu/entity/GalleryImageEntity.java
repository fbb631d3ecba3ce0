package com.ixmeto.xixiaoqu.entity;

import java.io.Serializable;

/**
 * One photo. path is a server path, a full URL or a local file path; isHack marks the
 * "add image" tile. Serializable because lists of it travel in Bundles.
 */
public class GalleryImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private boolean isHack;
	private String id;
	private String uid;
	private String title;
	private String nickName;
	private String userIcon;
	private String addTime;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean getIsHack() {
		return isHack;
	}

	public void setIsHack(boolean isHack) {
		this.isHack = isHack;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
