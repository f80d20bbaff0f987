/*
 * A GridView whose column count is set in code through setColumnCount, which passes the number
 * straight to setNumColumns.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 瀑布流网格：按setColumnCount给的列数排列adapter的子项
 */
public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnCount(int columnCount) {
		setNumColumns(columnCount);
	}
}
