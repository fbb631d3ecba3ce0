package com.ixmeto.xixiaoqu.utils;

/**
 * Great-circle distance between two points on the earth.
 */
public class Distance {

	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Distance in metres between (lng1, lat1) and (lng2, lat2), all in degrees (haversine formula).
	 */
	public static double GetDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
