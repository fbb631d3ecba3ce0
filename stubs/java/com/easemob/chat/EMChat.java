/*
 * Stand-in for the EaseMob chat SDK's EMChat: init(Context) hands the application context to the
 * in-process chat stand-in, which uses it to broadcast the new-message action.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		appContext = context.getApplicationContext();
	}

	synchronized Context getAppContext() {
		return appContext;
	}
}
