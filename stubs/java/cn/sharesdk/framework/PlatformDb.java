/*
 * Stand-in for ShareSDK's PlatformDb: the authorised user id of one platform in this process
 * (null until a showUser completes, and again after removeAccount).
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;

	public synchronized String getUserId() {
		return userId;
	}

	synchronized void setUserId(String userId) {
		this.userId = userId;
	}
}
