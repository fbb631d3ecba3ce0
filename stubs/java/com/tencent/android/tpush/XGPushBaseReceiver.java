/*
 * Stand-in for the XG push SDK's XGPushBaseReceiver: onReceive turns the push stand-in's broadcast
 * (see XGPushManager: action ACTION_PUSH_MESSAGE, extra "type" and the fields) into calls of the
 * subclass's callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			return;
		}
		String type = intent.getStringExtra("type");
		int errorCode = intent.getIntExtra("error_code", 0);
		long msgId = intent.getLongExtra("msg_id", 0);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String customContent = intent.getStringExtra("custom_content");
		int actionType = intent.getIntExtra("action_type", 0);
		if ("showed".equals(type)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent,
					actionType, intent.getStringExtra("activity")));
		} else if ("clicked".equals(type)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent, actionType));
		} else if ("text".equals(type)) {
			onTextMessage(context, new XGPushTextMessage(title, content, customContent));
		} else if ("register".equals(type)) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token"),
					intent.getStringExtra("account")));
		} else if ("unregister".equals(type)) {
			onUnregisterResult(context, errorCode);
		} else if ("settag".equals(type)) {
			onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
		} else if ("deltag".equals(type)) {
			onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
		}
	}
}
