package com.base;

import android.view.View;

/**
 * Four screen-setup hooks: view lookup, events, initial values, and the back button.
 */
public interface Init {
	
	/**
	 * 
	 * 初始化视图控件
	 */
	public void initView();
	
	/**
	 * 
	 * 初始事件的控件
	 */
	public void event();
	
	/**
	 * 
	 * 初始化控件的数据
	 */
	public void setValue();
	
	/**
	 *返回按钮
	 */
	void goHome(View v);

}
