/*
 * A frame that hosts a ViewPager as its first child and forwards its own touches to it.
 * onSizeChanged records the container's center. onTouchEvent shifts each event so the gesture's
 * down point lands at that center before dispatching to the pager.
 */
package com.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 说明：包住一个比自身窄的ViewPager，左右相邻的页面也显示出来；容器上的触摸交给ViewPager
 */
public class PagerContainer extends FrameLayout {
	private ViewPager mPager;
	private Point mCenter = new Point();
	private Point mInitialTouch = new Point();

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 不裁剪子控件，相邻页面才能画在ViewPager之外
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child must be a ViewPager, or this cast throws.
		mPager = (ViewPager) getChildAt(0);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下的位置移到ViewPager中间，相邻页面上的滑动也能翻页
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
		// DOWN falls through on purpose. For example, with center x 300, a down at x 50 gives an
		// offset of +250, so a later move at 20 arrives as 270 and the relative motion is kept.
		default:
			ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
			break;
		}
		return mPager.dispatchTouchEvent(ev);
	}
}
