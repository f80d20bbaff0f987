/*
 * Stand-in for AMap's AMapLocationListener (not rebuilt): the app's callback for a location result.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
