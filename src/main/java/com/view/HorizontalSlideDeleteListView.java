package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 自定义listview类，删除左右滑动效果
 *
 */
public class HorizontalSlideDeleteListView extends ListView {
	
	//Adapter
	private HorizontalSlideAdapter mAdapter;
	
	public HorizontalSlideDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		// mAdapter is only set by setAdapter, so a touch that arrives before an adapter is set
		// is passed on as it is. While the adapter is locked, DOWN and MOVE are swallowed
		// and any open row is scrolled shut. UP unlocks the adapter and is passed on.
		if(mAdapter != null && mAdapter.mLockOnTouch) {  
			if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() ==MotionEvent.ACTION_MOVE) {
				if(mAdapter.mScrollView != null) {
					mAdapter.scrollView(mAdapter.mScrollView, View.FOCUS_LEFT);
					mAdapter.mScrollView = null;
				} 
				return true;
			} else if(ev.getAction() == MotionEvent.ACTION_UP) {
				mAdapter.mLockOnTouch = false;   
			}  
 
		}  
		return super.dispatchTouchEvent(ev);  
	}
	  
	@Override
	public void setAdapter(ListAdapter adapter) { 
		super.setAdapter(adapter);
		// The adapter must be a HorizontalSlideAdapter, or this cast throws.
		this.mAdapter = (HorizontalSlideAdapter) adapter;  
	}
	
}
