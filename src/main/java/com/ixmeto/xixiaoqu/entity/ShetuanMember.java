/*
 * Holds one member record, filled either field by field through setters or all at once through the
 * seven-argument constructor. Three fields, fsname, fsid and ifTop, are public, so callers can
 * change them without the accessors; ifTop has no accessors at all.
 */
package com.ixmeto.xixiaoqu.entity;

public class ShetuanMember {
	private int smid;
	private String smname;
	/**
	 * Neither constructor sets iconpath or sortLetters; both stay null until their setters run.
	 */
	private String iconpath;
	private String sortLetters;
	public String fsname;
	public int fsid;
	private String smxueyuan;
	private int zwid;
	private String zhiwu;
	public boolean ifTop = false; // 是否置顶,默认为false

	public ShetuanMember() {
		super();
	}

	/**
	 * Arguments come in a different order from the field declarations: smxueyuan is third, then
	 * fsname, fsid, zwid and zhiwu.
	 */
	public ShetuanMember(int smid, String smname, String smxueyuan,
			String fsname, int fsid, int zwid, String zhiwu) {
		super();
		this.smid = smid;
		this.smname = smname;
		this.smxueyuan = smxueyuan;
		this.fsname = fsname;
		this.fsid = fsid;
		this.zwid = zwid;
		this.zhiwu = zhiwu;
	}

	public int getSmid() {
		return smid;
	}

	public void setSmid(int smid) {
		this.smid = smid;
	}

	public String getSmname() {
		return smname;
	}

	public void setSmname(String smname) {
		this.smname = smname;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public String getSmxueyuan() {
		return smxueyuan;
	}

	public void setSmxueyuan(String smxueyuan) {
		this.smxueyuan = smxueyuan;
	}

	public String getFsname() {
		return fsname;
	}

	public void setFsname(String fsname) {
		this.fsname = fsname;
	}

	public int getFsid() {
		return fsid;
	}

	public void setFsid(int fsid) {
		this.fsid = fsid;
	}

	public int getZwid() {
		return zwid;
	}

	public void setZwid(int zwid) {
		this.zwid = zwid;
	}

	public String getZhiwu() {
		return zhiwu;
	}

	public void setZhiwu(String zhiwu) {
		this.zhiwu = zhiwu;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
