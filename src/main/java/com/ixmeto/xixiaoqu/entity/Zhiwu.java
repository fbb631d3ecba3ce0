/*
 * A plain holder for one position. The id is text, as in Member.fpid.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * A position in a group.
 */
public class Zhiwu {

	private String fpid;
	private String fpname;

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
