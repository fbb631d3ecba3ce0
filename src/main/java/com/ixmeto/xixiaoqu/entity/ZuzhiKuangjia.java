/*
 * A plain holder for one department. fsid is an int here but text in Member.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * A department in a group's structure.
 */
public class ZuzhiKuangjia {

	private int fsid;
	private String fsname;

	public int getFsid() {
		return fsid;
	}

	public void setFsid(int fsid) {
		this.fsid = fsid;
	}

	public String getFsname() {
		return fsname;
	}

	public void setFsname(String fsname) {
		this.fsname = fsname;
	}
}
