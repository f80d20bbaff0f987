package com.util;

import android.content.Context;

public class Utils {

	/** Screen density (1.0 at 160 dpi). */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
