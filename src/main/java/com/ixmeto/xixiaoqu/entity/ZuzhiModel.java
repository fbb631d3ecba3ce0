/*
 * Holds an integer id and the strings mouid and name on top of BaseModel, with a hackTag flag.
 */
package com.ixmeto.xixiaoqu.entity;

import com.ixmeto.xixiaoqu.bean.BaseModel;

public class ZuzhiModel extends BaseModel{
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMouid() {
		return mouid;
	}
	public void setMouid(String mouid) {
		this.mouid = mouid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	private int id;
	private String mouid;
	private String name;
	
	/**
	 * hackTag has no initializer, so it starts false until setHackTag runs.
	 */
	private boolean hackTag;

	public boolean isHackTag() {
		return hackTag;
	}
	public void setHackTag(boolean hackTag) {
		this.hackTag = hackTag;
	}
}
