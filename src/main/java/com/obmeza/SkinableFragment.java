/*
 * Base for fragments that restyle themselves. On each start it applies the current skin through
 * the subclass's changeSkin, then listens to the skin preferences and calls changeSkin again when
 * curSkinTypeKey changes. The listener is removed in onStop, so updates arrive only while the
 * fragment is started. changeFont walks a view tree and gives text views one asset typeface, size
 * 15 and gray text.
 */
package com.obmeza;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseFragment;

/**
 * 支持换肤功能的Fragment都需要继承该类
 * 
 */
public abstract class SkinableFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	public void onStart() {
		super.onStart();
		initSkin();
	}

	/** 初始化皮肤相关设置 */
	private void initSkin() {
		changeSkin();

		// Registration comes after the first changeSkin call, so the starting skin is applied
		// directly rather than through a change event.
		SkinConfigManager.getInstance(context).getSkinConfigPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// 监听皮肤类型改变
		if ("curSkinTypeKey".equals(key)) {
			changeSkin();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SkinConfigManager.getInstance(context).getSkinConfigPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/** 切换到指定的皮肤 */
	protected abstract void changeSkin();
	
	protected void changeFont(ViewGroup group){
		// A new Typeface is loaded from assets on every call, including each recursive call for a
		// nested group.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/Microsoft.ttf");
		for(int i=0;i<group.getChildCount();i++){
			View child = group.getChildAt(i);
			// Button is tested before TextView. Any other TextView subclass takes the TextView
			// branch.
			if(child instanceof Button){
				 ((Button)child).setTypeface(typeFace);
				 ((Button)child).setTextSize(15);
				 ((Button)child).setTextColor(Color.GRAY);
			}else if(child instanceof TextView){
				 ((TextView)child).setTypeface(typeFace);
				 ((TextView)child).setTextSize(15);
				 ((TextView)child).setTextColor(Color.GRAY);
			}else if(child instanceof EditText){
				 ((EditText)child).setTypeface(typeFace);
				 ((EditText)child).setTextSize(15);
				 ((EditText)child).setTextColor(Color.GRAY);
			}else if(child instanceof ViewGroup){
				// Only views that are not text views recurse, so groups nested to any depth get
				// the same styling.
				changeFont((ViewGroup) child);
			}
		}
	}
}
