/*
 * Stand-in for Umeng analytics' MobclickAgent (not rebuilt): the calls the app makes, doing
 * nothing; the served 6.x lacks updateOnlineConfig.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
