package com.ixmeto.xixiaoqu.entity;

/**
 * A school; distance is filled in from the current location for sorting.
 */
public class School {

	private int scid;
	private String sname;
	private double distance;

	public int getScid() {
		return scid;
	}

	public void setScid(int scid) {
		this.scid = scid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
