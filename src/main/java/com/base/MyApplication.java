package com.base;

import android.app.Application;
import android.content.Context;

import com.chat.RongCloud.LocationProvider;

import io.rong.imkit.RongIM;

/**
 * The application. Keeps the application context for classes that have no other, and starts the
 * chat SDK with the app's location provider.
 */
public class MyApplication extends Application {

	/** Push registration id. No push service is registered in this app, so it stays empty. */
	public static String REG_ID = "";
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		RongIM.init(this);
		RongIM.setLocationProvider(new LocationProvider());
	}

	public static Context getContext() {
		return context;
	}
}
