/*
 * Stand-in for the Baidu location SDK's LocationClientOption: holds the mode and coordinate type
 * the app asks for (the device stand-in reports the position it is given as it is).
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode;
	private String coorType;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
