package com.base;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for classes that have no other.
 */
public class MyApplication extends Application {

	/** Push registration id. No push service is registered in this app, so it stays empty. */
	public static String REG_ID = "";
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
