/*
 * A mutable holder with no validation. Every field has a getter and a setter. Only aid and
 * matchFlag are ints. Everything else, including counts and ids such as attendnum, fid and cid, is
 * kept as text, so callers must parse these before any arithmetic or numeric comparison.
 */
package com.ixmeto.xixiaoqu.entity;

/**
 * An activity (活动). thumb is a file name under the activity attachment folder; when it is empty
 * the asset "<dtemplate>.png" is shown instead.
 */
public class Activities {

	/**
	 * Numeric activity id. It stays 0 if the no-argument constructor is used and setAid is never
	 * called.
	 */
	private int aid;
	private String cid;
	private String title;
	private String dtemplate;
	private String thumb;
	private String starttime;
	private String place;
	private String attendnum;
	private String uid;
	private String fid;
	private String founderid;
	private String foundername;
	private String foundericon;
	private String isall;
	private String istop;
	private String joined;
	/**
	 * Defaults to 0 until set. Nothing in this class gives it a meaning.
	 */
	private int matchFlag;

	/**
	 * Leaves every string null and both ints 0, for filling through the setters.
	 */
	public Activities() {
	}

	/**
	 * Fills only these five fields. cid, dtemplate, founder data and the flags stay null, so a
	 * caller relying on the dtemplate fallback must also call setDtemplate.
	 */
	public Activities(int aid, String title, String starttime, String place, String thumb) {
		this.aid = aid;
		this.title = title;
		this.starttime = starttime;
		this.place = place;
		this.thumb = thumb;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDtemplate() {
		return dtemplate;
	}

	public void setDtemplate(String dtemplate) {
		this.dtemplate = dtemplate;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getAttendnum() {
		return attendnum;
	}

	public void setAttendnum(String attendnum) {
		this.attendnum = attendnum;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFounderid() {
		return founderid;
	}

	public void setFounderid(String founderid) {
		this.founderid = founderid;
	}

	public String getFoundername() {
		return foundername;
	}

	public void setFoundername(String foundername) {
		this.foundername = foundername;
	}

	public String getFoundericon() {
		return foundericon;
	}

	public void setFoundericon(String foundericon) {
		this.foundericon = foundericon;
	}

	public String getIsall() {
		return isall;
	}

	public void setIsall(String isall) {
		this.isall = isall;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getJoined() {
		return joined;
	}

	public void setJoined(String joined) {
		this.joined = joined;
	}

	public int getMatchFlag() {
		return matchFlag;
	}

	public void setMatchFlag(int matchFlag) {
		this.matchFlag = matchFlag;
	}
}
