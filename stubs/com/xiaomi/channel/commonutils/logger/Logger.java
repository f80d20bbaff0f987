/*
 * Stand-in for the Xiaomi push SDK's logger (com.xiaomi.channel.commonutils.logger.Logger), not
 * the vendor's: the one call the app's TaskDispatcher makes, written to the Android log.
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class Logger {

	public static void log(Throwable throwable) {
		Log.w("Logger", throwable);
	}
}
