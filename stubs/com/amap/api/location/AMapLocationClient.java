/*
 * Stand-in for AMap's location client (not rebuilt; the real one locates through AMap's service):
 * a plain device service. startLocation is recorded (starts) and answered once, on the main
 * looper, through the app's AMapLocationListener: with the device's newest last known position
 * from Android's LocationManager, its city and district taken from that position's extras
 * ("city", "district"; left empty when it has none, as there is no address lookup here); or,
 * when there is no last known position, with an error.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	public static int starts;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		starts++;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(locate());
				}
			}
		});
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		Location last = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			last = null;
		}
		if (last == null) {
			AMapLocation failed = new AMapLocation(new Location("amap"));
			failed.errorCode = 1;
			failed.errorInfo = "定位失败，没有可用的位置";
			return failed;
		}
		AMapLocation located = new AMapLocation(last);
		Bundle extras = last.getExtras();
		if (extras != null) {
			located.city = extras.getString("city", "");
			located.district = extras.getString("district", "");
		}
		return located;
	}
}
