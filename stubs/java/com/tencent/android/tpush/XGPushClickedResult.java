/*
 * Stand-in for the XG push SDK's XGPushClickedResult: a push notification that was clicked
 * (action type 0) or cleared (action type 2).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;
	private final long actionType;

	public XGPushClickedResult(long msgId, String title, String content, String customContent, long actionType) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	public long getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + ", actionType=" + actionType + "]";
	}
}
