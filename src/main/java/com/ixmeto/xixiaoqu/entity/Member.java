/*
 * A mutable holder for one user. Every field is a string, including ids and the gender. The fixed
 * serialVersionUID lets lists of Member pass through Bundles between screens.
 */
package com.ixmeto.xixiaoqu.entity;

import java.io.Serializable;

/**
 * A user row in member lists and in a post's supporter list. fsid/fsname name the department,
 * fpid/fpname the position. Serializable because supporter lists travel in Bundles.
 */
public class Member implements Serializable {

	/**
	 * Fixed so that objects serialized into a Bundle still read back after harmless changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String nickName;
	private String iconPath;
	/**
	 * Kept as text, unlike the int gender in IxmetoUser.
	 */
	private String gender;
	private String scName;
	private String username;
	/**
	 * Text exactly as received. Sorting by it is textual, not by time.
	 */
	private String entertime;
	/**
	 * A string here while ZuzhiKuangjia.fsid is an int, so matching a member to a department needs
	 * a parse or String.valueOf.
	 */
	private String fsid;
	private String fsname;
	/**
	 * A string, like Zhiwu.fpid, so members and positions can be matched with equals directly.
	 */
	private String fpid;
	private String fpname;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getScName() {
		return scName;
	}

	public void setScName(String scName) {
		this.scName = scName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEntertime() {
		return entertime;
	}

	public void setEntertime(String entertime) {
		this.entertime = entertime;
	}

	public String getFsid() {
		return fsid;
	}

	public void setFsid(String fsid) {
		this.fsid = fsid;
	}

	public String getFsname() {
		return fsname;
	}

	public void setFsname(String fsname) {
		this.fsname = fsname;
	}

	public String getFpid() {
		return fpid;
	}

	public void setFpid(String fpid) {
		this.fpid = fpid;
	}

	public String getFpname() {
		return fpname;
	}

	public void setFpname(String fpname) {
		this.fpname = fpname;
	}
}
