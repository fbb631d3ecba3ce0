/*
 * Stand-in for the XG push SDK's XGPushManager. There is no push service: the bound account and
 * the tag set are kept in this process, calls answer from a background thread, and results and
 * pushes reach the app's XGPushBaseReceiver as a broadcast of this stand-in's own form, sent to the
 * app's package:
 *   action ACTION_PUSH_MESSAGE ("com.tencent.android.tpush.action.PUSH_MESSAGE"),
 *   extra "type": "register" (extras "token", "account"), "settag" / "deltag" (extra "tag"),
 *   "showed" / "clicked" / "text" (extras "msg_id" long, "title", "content", "custom_content",
 *   "action_type" int: for "clicked" 0 = clicked, 2 = cleared), "unregister"; extra "error_code" int (0).
 * deliver(..) lets the app's process push a notification to this device (type "showed").
 * Account "*" unbinds the account, as the app does at logout.
 */
package com.tencent.android.tpush;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
	private static String account;
	private static final Set<String> tags = new HashSet<String>();
	private static long lastMsgId;

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void registerPush(final Context context, String newAccount, final XGIOperateCallback callback) {
		synchronized (XGPushManager.class) {
			account = "*".equals(newAccount) ? null : newAccount;
		}
		final Intent intent = broadcast(context, "register");
		intent.putExtra("token", TOKEN);
		intent.putExtra("account", newAccount);
		new Thread(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onSuccess(TOKEN, 0);
				}
				context.sendBroadcast(intent);
			}
		}).start();
	}

	public static void setTag(Context context, String tag) {
		synchronized (XGPushManager.class) {
			tags.add(tag);
		}
		sendLater(context, broadcast(context, "settag").putExtra("tag", tag));
	}

	public static void deleteTag(Context context, String tag) {
		synchronized (XGPushManager.class) {
			tags.remove(tag);
		}
		sendLater(context, broadcast(context, "deltag").putExtra("tag", tag));
	}

	public static synchronized String getAccount() {
		return account;
	}

	public static synchronized Set<String> getTags() {
		return new HashSet<String>(tags);
	}

	public static void deliver(Context context, String title, String content, String customContentJson) {
		long msgId;
		synchronized (XGPushManager.class) {
			msgId = ++lastMsgId;
		}
		Intent intent = broadcast(context, "showed");
		intent.putExtra("msg_id", msgId);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("custom_content", customContentJson);
		context.sendBroadcast(intent);
	}

	private static Intent broadcast(Context context, String type) {
		Intent intent = new Intent(ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("error_code", 0);
		return intent;
	}

	private static void sendLater(final Context context, final Intent intent) {
		new Thread(new Runnable() {
			public void run() {
				context.sendBroadcast(intent);
			}
		}).start();
	}
}
