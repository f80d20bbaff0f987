/*
 * A ViewPager whose swiping can be turned off. When isCanScroll is false, both touch methods
 * return false without calling ViewPager, so touches pass through to the parent.
 */
package com.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager，setScanScroll(false)后只能通过setCurrentItem切换页面
 */
public class MyViewpager extends ViewPager {

	private boolean isCanScroll = true;

	public MyViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuiting skips super entirely when disabled, so ViewPager never sees the gesture
		// start.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
