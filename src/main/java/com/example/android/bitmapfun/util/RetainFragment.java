package com.example.android.bitmapfun.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 无界面的Fragment，配置改变时保留所存的对象（如图片缓存）
 */
public class RetainFragment extends Fragment {
	private static final String TAG = "RetainFragment";
	private Object mObject;

	/**
	 * 查找已存在的RetainFragment，没有则新建并添加
	 */
	public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fm.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		return retainFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}
}
