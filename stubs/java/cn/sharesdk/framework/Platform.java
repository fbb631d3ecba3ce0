/*
 * Stand-in for ShareSDK's Platform, used here only for sign-in. There is no sign-in service:
 * showUser(..) completes from a background thread with the profile given for the run or test in
 * the Java system property "sharesdk.<NAME>.profile" (e.g. sharesdk.QQ.profile,
 * sharesdk.Wechat.profile), a JSON object whose fields become the result map and whose "userId"
 * becomes the authorised user id. Without that property (or without a userId in it) it reports
 * onError. isValid()/getDb() reflect a completed authorisation in this process; removeAccount()
 * clears it.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 1;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.setUserId(null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			public void run() {
				String json = System.getProperty("sharesdk." + getName() + ".profile");
				HashMap<String, Object> res = new HashMap<String, Object>();
				try {
					if (json == null) {
						throw new IllegalStateException("no " + getName() + " profile set (sharesdk." + getName() + ".profile)");
					}
					JSONObject profile = new JSONObject(json);
					Iterator<String> keys = profile.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						res.put(key, profile.get(key));
					}
					String userId = profile.getString("userId");
					db.setUserId(userId);
				} catch (Exception e) {
					if (l != null) {
						l.onError(Platform.this, ACTION_USER_INFOR, e);
					}
					return;
				}
				if (l != null) {
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		}).start();
	}
}
