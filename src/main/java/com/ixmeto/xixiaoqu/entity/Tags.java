/*
 * Holds one tag record of string ids and a name on top of BaseModel. Its three boolean flags,
 * isOld, isSelected and hackTag, start false and change only through their setters.
 */
package com.ixmeto.xixiaoqu.entity;

import com.ixmeto.xixiaoqu.bean.BaseModel;

public class Tags extends BaseModel{
	

	public String getUtid() {
		return utid;
	}
	public void setUtid(String utid) {
		this.utid = utid;
	}
	public boolean isOld() {
		return isOld;
	}
	public void setOld(boolean isOld) {
		this.isOld = isOld;
	}
	/**
	 * Fields are declared after the accessors that use them, which Java allows; the no-argument
	 * constructor leaves every string null.
	 */
	private String utid;
	private boolean isOld = false;
	private boolean isSelected = false;
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getTagid() {
		return tagid;
	}
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	public String getTaguid() {
		return taguid;
	}
	public void setTaguid(String taguid) {
		this.taguid = taguid;
	}
	public String getTagname() {
		return tagname;
	}
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	private String tagid;     //编号
	private String taguid;         //用户编号
	private String tagname;    //称号
	private boolean hackTag;
	
	public Tags() {
		super();
	}
	
	

	public boolean isHackTag() {
		return hackTag;
	}
	public void setHackTag(boolean hackTag) {
		this.hackTag = hackTag;
	}

}
