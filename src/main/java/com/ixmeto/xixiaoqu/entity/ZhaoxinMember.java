/*
 * Holds one applicant record as eight strings, set either through the eight-argument constructor
 * or one by one through setters.
 */
package com.ixmeto.xixiaoqu.entity;

public class ZhaoxinMember {
	private String uid; //用户编号
	private String realname; //真实姓名
	private String gender; //性别
	private String fsname; //用户所在学院
	/**
	 * fsid is a String here, whereas ShetuanMember keeps its fsid as an int, so moving values
	 * between the two needs a conversion.
	 */
	private String fsid; //用户所在学院ID
	/**
	 * The approval state is kept as text, not a boolean, so any check of it must compare strings.
	 */
	private String isallowed; //是否通过申请
	private String entertime; //申请时间(入职时间)
	private String userName; //用户姓名

	public ZhaoxinMember() {
		super();
	}

	/**
	 * Arguments follow field order, so userName comes last even though its accessors sit right
	 * after getUid.
	 */
	public ZhaoxinMember(String uid, String realname, String gender,
			String fsname, String fsid, String isallowed, String entertime,
			String userName) {
		super();
		this.uid = uid;
		this.realname = realname;
		this.gender = gender;
		this.fsname = fsname;
		this.fsid = fsid;
		this.isallowed = isallowed;
		this.entertime = entertime;
		this.userName = userName;
	}
	public String getUid() {
		return uid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getFsname() {
		return fsname;
	}
	public void setFsname(String fsname) {
		this.fsname = fsname;
	}
	public String getFsid() {
		return fsid;
	}
	public void setFsid(String fsid) {
		this.fsid = fsid;
	}
	public String getIsallowed() {
		return isallowed;
	}
	public void setIsallowed(String isallowed) {
		this.isallowed = isallowed;
	}
	public String getEntertime() {
		return entertime;
	}
	public void setEntertime(String entertime) {
		this.entertime = entertime;
	}
}
