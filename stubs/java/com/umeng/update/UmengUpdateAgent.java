/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no update server: update()
 * reports "no update" (status 1) to the listener set, on the main thread; with no listener it
 * does nothing. showUpdateDialog has no update to show.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static synchronized void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener l;
		synchronized (UmengUpdateAgent.class) {
			l = listener;
		}
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
	}
}
