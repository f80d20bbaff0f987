/*
 * Base adapter for rows that are HorizontalScrollViews revealing a delete action when swiped left.
 * mScrollImpl handles a row's touches, and mParams gives content the screen width so the action
 * starts off-screen. mScrollView holds the single open row. Touching any row while one is open
 * only closes it, sets mLockOnTouch and skips that gesture's click. setItemOnClick and remove are
 * empty hooks for subclasses.
 */
package com.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

// 左滑删除列表的Adapter
public abstract class HorizontalSlideAdapter extends BaseAdapter {

	// 关闭已滑开的项时锁定本次触摸
	public boolean mLockOnTouch = false;
	// 已滑开的项
	public HorizontalScrollView mScrollView;
	protected Context context;
	// 与屏幕同宽
	protected LinearLayout.LayoutParams mParams;
	protected View.OnTouchListener mScrollImpl = new ScrollViewScrollImpl();

	public HorizontalSlideAdapter(Context context) {
		this.context = context;
		mParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public void setItemOnClick() {
	}

	public void remove(int position) {
	}

	public void scrollView(final HorizontalScrollView view, final int direction) {
		// Posted so the page scroll runs after the current touch event has been handled.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.pageScroll(direction);
			}
		});
	}

	private class ScrollViewScrollImpl implements View.OnTouchListener {

		private float startX;
		private boolean closing;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				closing = mScrollView != null;
				if (closing) {
					// 先把已滑开的项滑回去
					scrollView(mScrollView, View.FOCUS_LEFT);
					mScrollView = null;
					mLockOnTouch = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (closing) {
					break;
				}
				HorizontalScrollView view = (HorizontalScrollView) v;
				float dx = event.getRawX() - startX;
				// Example: a release 80px left of the start opens the row; 30px either way closes
				// it and counts as a click; 70px right closes it without a click.
				if (dx < -50) {
					// 左滑超过50像素,显示删除按钮
					scrollView(view, View.FOCUS_RIGHT);
					mScrollView = view;
				} else {
					scrollView(view, View.FOCUS_LEFT);
					if (dx <= 50) {
						setItemOnClick();
					}
				}
				break;
			}
			// Returning false lets the HorizontalScrollView keep tracking the drag itself.
			return false;
		}
	}
}
