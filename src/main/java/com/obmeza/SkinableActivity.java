/*
 * Lets subclasses repaint for the current skin. changeSkin runs in onStart and again whenever
 * "curSkinTypeKey" changes. The preference listener is registered in onStart and removed in
 * onStop, so only a started activity reacts.
 */
package com.obmeza;

import android.content.SharedPreferences;

import com.base.BaseActivity;

/**
 * 支持换肤功能的Activity都需要继承该类
 * 
 */
public abstract class SkinableActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onStart() {
		super.onStart();
		initSkin();
	}

	/** 初始化皮肤相关设置 */
	private void initSkin() {
		changeSkin();
		SkinConfigManager.getInstance(context).getSkinConfigPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// 监听皮肤类型改变
		if ("curSkinTypeKey".equals(key)) {
			// Changes to other keys in the same file are ignored.
			changeSkin();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SkinConfigManager.getInstance(context).getSkinConfigPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/** 切换到指定的皮肤 */
	protected abstract void changeSkin();
}
