/*
 * Wraps the private "skin_config" SharedPreferences file. getInstance builds a new wrapper on
 * every call, but each wrapper reads and writes that same file, so skin state is shared through
 * the preferences, not through this object.
 */
package com.obmeza;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 皮肤设置的存储，int键"curSkinTypeKey"为当前皮肤的序号
 */
public class SkinConfigManager {
	private SharedPreferences preferences;

	private SkinConfigManager(Context context) {
		preferences = context.getSharedPreferences("skin_config", Context.MODE_PRIVATE);
	}

	public static SkinConfigManager getInstance(Context context) {
		return new SkinConfigManager(context);
	}

	public SharedPreferences getSkinConfigPreferences() {
		return preferences;
	}
}
