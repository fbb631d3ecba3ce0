/*
 * Stand-in for the Tencent MTA analytics StatService: custom events are only logged.
 */
package com.tencent.stat;

import java.util.Arrays;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		Log.d("StatService", "event " + eventId + " " + Arrays.toString(args));
	}
}
