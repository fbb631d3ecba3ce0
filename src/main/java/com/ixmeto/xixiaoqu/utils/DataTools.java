package com.ixmeto.xixiaoqu.utils;

import android.content.Context;

public class DataTools {

	/**
	 * Converts dp to whole pixels for the screen's density, rounding to nearest.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
