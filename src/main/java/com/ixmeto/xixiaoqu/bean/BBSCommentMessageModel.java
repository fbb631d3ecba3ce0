package com.ixmeto.xixiaoqu.bean;

/**
 * A "someone commented on your post" message (table xixiaoqucommentsmsg). addtime is a Unix time in seconds.
 */
public class BBSCommentMessageModel extends BaseModel {

	private int pcmid;
	private String pid;
	private String uid;
	private String owneruid;
	private String nickname;
	private String uicon;
	private String picon;
	private String content;
	private String comments;
	private String addtime;
	private int status;

	public int getPcmid() {
		return pcmid;
	}

	public void setPcmid(int pcmid) {
		this.pcmid = pcmid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOwneruid() {
		return owneruid;
	}

	public void setOwneruid(String owneruid) {
		this.owneruid = owneruid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUicon() {
		return uicon;
	}

	public void setUicon(String uicon) {
		this.uicon = uicon;
	}

	public String getPicon() {
		return picon;
	}

	public void setPicon(String picon) {
		this.picon = picon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
