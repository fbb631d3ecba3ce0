package com.ixmeto.xixiaoqu.entity;

/**
 * Every field except matchFlag is a String, including the counts joinnum and attendnum, so parse
 * them before doing arithmetic.
 */
public class HuodongManage {
	private int matchFlag;
	private String startTime;
	
	private String aid;
	private String cid;
	private String title;
	private String dtemplate;
	private String joinnum;
	private String thumb;
	private String attendnum;

	public HuodongManage() {
		super();
	}

	/**
	 * This constructor leaves matchFlag at 0 and startTime null until their setters are called.
	 */
	public HuodongManage(String aid, String cid, String title,
			String dtemplate, String joinnum, String thumb, String attendnum) {
		super();
		this.aid = aid;
		this.cid = cid;
		this.title = title;
		this.dtemplate = dtemplate;
		this.joinnum = joinnum;
		this.thumb = thumb;
		this.attendnum = attendnum;
	}

	/**
	 * @return the aid
	 */
	public String getAid() {
		return aid;
	}
	
	public int getMatchFlag() {
		return matchFlag;
	}

	public void setMatchFlag(int matchFlag) {
		this.matchFlag = matchFlag;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * @param aid the aid to set
	 */
	public void setAid(String aid) {
		this.aid = aid;
	}

	/**
	 * @return the cid
	 */
	public String getCid() {
		return cid;
	}

	/**
	 * @param cid the cid to set
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the dtemplate
	 */
	public String getDtemplate() {
		return dtemplate;
	}

	/**
	 * @param dtemplate the dtemplate to set
	 */
	public void setDtemplate(String dtemplate) {
		this.dtemplate = dtemplate;
	}

	/**
	 * @return the joinnum
	 */
	public String getJoinnum() {
		return joinnum;
	}

	/**
	 * @param joinnum the joinnum to set
	 */
	public void setJoinnum(String joinnum) {
		this.joinnum = joinnum;
	}

	/**
	 * @return the thumb
	 */
	public String getThumb() {
		return thumb;
	}

	/**
	 * @param thumb the thumb to set
	 */
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * @return the attendnum
	 */
	public String getAttendnum() {
		return attendnum;
	}

	/**
	 * @param attendnum the attendnum to set
	 */
	public void setAttendnum(String attendnum) {
		this.attendnum = attendnum;
	}
	
}
