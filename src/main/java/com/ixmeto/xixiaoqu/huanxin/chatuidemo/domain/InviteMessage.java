package com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain;

import java.io.Serializable;

/**
 * A friend invitation. from is the inviter's uid, displayIcon the inviter's avatar path.
 * Serializable because it is passed to the validation screen in an Intent.
 */
public class InviteMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String from;
	private String reason;
	private String groupName;
	private String displayName;
	private String displayIcon;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayIcon() {
		return displayIcon;
	}

	public void setDisplayIcon(String displayIcon) {
		this.displayIcon = displayIcon;
	}
}
