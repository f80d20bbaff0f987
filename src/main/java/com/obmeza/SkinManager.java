/*
 * Picks the current skin's entry from a per-skin resource array. getSkinRes reads the
 * "curSkinTypeKey" index, which is 0 when unset, so every array needs one entry per skin type.
 */
package com.obmeza;

import android.content.Context;

/**
 * 按当前皮肤从ObmezaRes的数组中取值
 */
public class SkinManager {
	private static SkinManager instance;

	public static synchronized SkinManager getInstance(Context context) {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	public int getSkinRes(int[] res, Context context) {
		// An index past the end throws: skin index 2 with a two-entry array raises
		// ArrayIndexOutOfBoundsException.
		return res[SkinConfigManager.getInstance(context).getSkinConfigPreferences().getInt("curSkinTypeKey", 0)];
	}
}
