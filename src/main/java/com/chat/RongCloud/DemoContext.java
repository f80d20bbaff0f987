package com.chat.RongCloud;

import io.rong.imkit.RongIM;

/**
 * 保存最后一次定位请求的回调，供位置界面（SOSOLocationActivity）返回结果
 */
public class DemoContext {

	private static DemoContext instance;
	private RongIM.LocationProvider.LocationCallback lastLocationCallback;

	public static synchronized DemoContext getInstance() {
		if (instance == null) {
			instance = new DemoContext();
		}
		return instance;
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return lastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		this.lastLocationCallback = lastLocationCallback;
	}
}
