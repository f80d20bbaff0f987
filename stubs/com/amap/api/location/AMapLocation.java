/*
 * Stand-in for AMap's AMapLocation (not rebuilt): a located position with its city and district,
 * or an error code (0 = located) and message, as AMapLocationClient reports it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	int errorCode;
	String errorInfo = "";
	String city = "";
	String district = "";

	AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
