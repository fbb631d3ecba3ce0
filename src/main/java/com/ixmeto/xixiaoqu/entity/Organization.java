/*
 * Holds one organiser choice. fid is an int here but a String in Activities.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * An organiser an activity can be created for.
 */
public class Organization {

	/**
	 * Compare with Activities.fid only after converting one side.
	 */
	private int fid;
	private String sid;
	private String organization_name;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getOrganization_name() {
		return organization_name;
	}

	public void setOrganization_name(String organization_name) {
		this.organization_name = organization_name;
	}
}
