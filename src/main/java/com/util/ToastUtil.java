/*
 * Shows centred toast messages through one shared Toast, so a new message replaces the text of the
 * one already on screen instead of queueing another. The first showToast call creates it with that
 * call's context and duration. Later calls only change the text and show it again, keeping the
 * first duration, and cancelToast hides it.
 */
package com.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	private static Toast mToast;

	/**
	 * @功能描述 : TOAST
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {

		try {
			if (mToast == null) {
				mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(text);

			}
			mToast.show();
		} catch (Exception e) {
			// Any exception from creating or showing the toast is printed and swallowed, so
			// callers get no signal of failure.
			e.printStackTrace();
		}
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * @功能描述 : TOAST
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, int text) {

		try {
			if (mToast == null) {
				mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(text);

			}
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @功能描述 : TOAST
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context context, int text, int duration) {

		try {
			if (mToast == null) {
				mToast = Toast.makeText(context, text, duration);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(text);

			}
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
