/*
 * Stand-in for the EaseMob chat SDK's EMLog: debug logging through android.util.Log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
