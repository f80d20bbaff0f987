/*
 * ViewPager that catches IllegalArgumentException in both the intercept path and the touch path,
 * and reports such an event as not consumed.
 */
package com.renraRix;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager，多点缩放时ViewPager可能抛出的触摸异常在这里忽略
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not intercept, so the event goes on to the
			// child view.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false reports the event as unhandled, so the pager does not take over the
			// gesture.
			return false;
		}
	}
}
