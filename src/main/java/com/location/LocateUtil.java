/*
 * Gets a location fix from AMap and turns it into a Location. startLocation creates a client with
 * this object as its listener. onLocationChanged either passes the SDK's error text to locateFail,
 * or fills in coordinates and city and looks up the district code through findAdCode before
 * calling locateSuccess. onDestroy stops and releases the client.
 */
package com.location;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.db.oper.Area;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.location.entity.Location;

/**
 * 高德定位：定位成功后用 region.db（databasePath）查出区县编码，结果通过 LocateCallback 返回
 */
public class LocateUtil implements AMapLocationListener {
	private Activity activity;
	private LocateCallback locateCallback;
	private String databasePath;
	private AMapLocationClient locationClient;

	/**
	 * @param flag MainActivity2 传 true，RegisterActivity 传 false；定位本身不因它而不同
	 */
	public LocateUtil(Activity activity, LocateCallback locateCallback, boolean flag, String databasePath) {
		this.activity = activity;
		this.locateCallback = locateCallback;
		this.databasePath = databasePath;
	}

	/**
	 * 开始定位
	 * @param time 定位间隔，-1 为只定位一次（调用处都传 -1）
	 */
	public void startLocation(int time) {
		locationClient = new AMapLocationClient(activity);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	public void onDestroy() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			// Clearing the field makes a second onDestroy call do nothing.
			locationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Any nonzero error code goes to locateFail, and no Location is built.
		if (aMapLocation.getErrorCode() != 0) {
			locateCallback.locateFail(aMapLocation.getErrorInfo());
			return;
		}
		Location location = new Location();
		location.lng = aMapLocation.getLongitude();
		location.lat = aMapLocation.getLatitude();
		location.cityName = aMapLocation.getCity();
		location.adCode = findAdCode(aMapLocation.getCity(), aMapLocation.getDistrict());
		locateCallback.locateSuccess(location, aMapLocation);
	}

	/**
	 * 在城市下面按区县全称找区县编码，找不到返回 ""
	 */
	private String findAdCode(String cityName, String district) {
		CityOper cityOper = new CityOper(activity, databasePath);
		// The city must match by the full name AMap reports. Then only the areas under that city's
		// id are scanned.
		City city = cityOper.findByFullName(cityName);
		if (city != null) {
			for (Area area : cityOper.findByCityCode(city.getId())) {
				// The match is exact string equality, so a null district never matches and the
				// result stays "".
				if (area.name.equals(district)) {
					return area.id;
				}
			}
		}
		return "";
	}

	public interface LocateCallback {
		void locateSuccess(Location location, AMapLocation aMapLocation);

		void locateFail(String errorMsg);
	}
}
