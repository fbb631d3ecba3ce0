package com.ixmeto.xixiaoqu.utils;

/**
 * Finds the zodiac sign (星座) of a birthday.
 */
public class BirthdayToStar {

	private static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
			"摩羯座" };

	/** First day of the later sign in each month, January first. */
	private static final int[] EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23,
			23, 24, 23, 22 };

	/**
	 * month and day are numbers as text. A month that is not 1 to 12 gives "".
	 */
	public static String date2Constellation(String month, String day) {
		int m;
		int d;
		try {
			m = Integer.parseInt(month.trim());
			d = Integer.parseInt(day.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		if (m < 1 || m > 12) {
			return "";
		}
		return d < EDGE_DAYS[m - 1] ? STARS[m - 1] : STARS[m];
	}
}
