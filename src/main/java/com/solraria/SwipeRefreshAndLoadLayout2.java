/*
 * Adds no behaviour of its own; it only passes the inflation constructor through to
 * SwipeRefreshAndLoadLayout.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MyWaterfallView2用的下拉刷新、上拉加载容器，与SwipeRefreshAndLoadLayout相同
 */
public class SwipeRefreshAndLoadLayout2 extends SwipeRefreshAndLoadLayout {

	public SwipeRefreshAndLoadLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
