/*
 * A plain holder pairing an institute's numeric id with its name.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * An institute (学院) of a school.
 */
public class Xueyuan {

	private int sdid;
	private String sdname;

	public int getSdid() {
		return sdid;
	}

	public void setSdid(int sdid) {
		this.sdid = sdid;
	}

	public String getSdname() {
		return sdname;
	}

	public void setSdname(String sdname) {
		this.sdname = sdname;
	}
}
