/*
 * Forwards each vertical scroll offset of a ScrollView to one optional listener, after the base
 * class has handled the change.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView 滚动监听，滚动时回调当前的滚动距离
 */
public class TopFloatScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public TopFloatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset t goes out; horizontal and previous offsets are dropped.
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动回调接口
	 */
	public interface OnScrollListener {
		public void onScroll(int t);
	}
}
