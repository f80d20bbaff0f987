package com.util;

import android.util.Log;

public class ShowLog {

	/**
	 * 输出log，标签统一"testLog"，显示级别为ERROR
	 * @param text 要输出的内容
	 */
	public static void showLog(String text) {
		// Every message gets the "~~~~~~~~||" prefix. This overload always logs at ERROR level.
		Log.e("testLog", "~~~~~~~~||" + text);
	}

	/**
	 * 输出log,显示级别为INFO
	 * @param tag   标签内容
	 * @param text  要输出的内容
	 */
	public static void showLog(String tag, String text) {
		Log.i(tag, "~~~~~~~~||" + text);
	}

	/**
	 * 输出log
	 * @param type 显示级别(1为ERROR,2为WARNING,3为INFO)
	 * @param tag  标签
	 * @param text 要输出的内容
	 */
	public static void showLog(int type, String tag, String text) {
		// Any type other than 1, 2 or 3 logs nothing.
		switch (type) {
		case 1:
			Log.e(tag, "~~~~~~~~||" + text);
			break;
		case 2:
			Log.w(tag, "~~~~~~~~||" + text);
			break;
		case 3:
			Log.i(tag, "~~~~~~~~||" + text);
			break;
		}
	}

}
