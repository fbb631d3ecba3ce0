/*
 * Holds one poll option with its vote count, share of votes and selection flags, exposed both as
 * public fields and as getter/setter pairs. The share is stored as a fraction and is scaled to a
 * percentage only when read through getVpercent. The click flag starts false, and the checked flag
 * takes the boolean default of false.
 */
package com.ixmeto.xixiaoqu.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class Poll implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String ppids;
	public String ppid;
	public String pid;
	public String description;
	/**投票选项票数*/
	public int vnum;
	public String addtime;
	public String path;
	/**
	 * Fraction of votes as set; getVpercent returns it times 100, so passing that result back to
	 * setVpercent would scale it twice.
	 */
	public double vpercent;
	
	public boolean isclick = false;
	public boolean ischecked;
	/**选项的logo*/
	public int image;
	
	public String getPpids() {
		return ppids;
	}
	public void setPpids(String ppids) {
		this.ppids = ppids;
	}
	public String getPpid() {
		return ppid;
	}
	public void setPpid(String ppid) {
		this.ppid = ppid;
	}
	public String getPid() {
		return pid;
	
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getVnum() {
		return vnum;
	}
	public void setVnum(int vnum) {
		this.vnum = vnum;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public double getVpercent() {
		// Converts from the exact binary value of the double before multiplying, so a stored 0.25
		// is returned as 25.0.
		BigDecimal value = new BigDecimal(vpercent);
		BigDecimal afterValue = value.multiply(new BigDecimal(100));
		return afterValue.doubleValue();
	}
	public void setVpercent(double vpercent) {
		this.vpercent = vpercent;
	}
	public boolean isIsclick() {
		return isclick;
	}
	public void setIsclick(boolean isclick) {
		this.isclick = isclick;
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	
}
