/*
 * Wraps a staggered grid inside a swipe layout inflated from a layout resource, and relays the
 * swipe layout's refresh and load-more callbacks to one optional listener. Every constructor runs
 * init, so the grid and swipe layout exist before any public method is called. Callers set the
 * adapter, column count and listener, call stopRefresh when a refresh ends, and call loadFailed or
 * loadSuccess to toggle a failure view they supply.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import jallalix.lib.R;

public class MyWaterfallView extends FrameLayout implements SwipeRefreshAndLoadLayout.OnRefreshListener {

	private XListViewListener xlListViewListener;

	public StaggeredGridView mListView;
	public View loadFailedView;
	private SwipeRefreshAndLoadLayout swipeLayout;
	private Context context;

	private BaseAdapter myAdapter;

	public MyWaterfallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MyWaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyWaterfallView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		// Passing this as root with attach set to true adds the inflated views as children, which
		// lets findViewById on this find the swipe layout.
		View v = LayoutInflater.from(context).inflate(
				R.layout.mywaterfall_layout, this, true);
		swipeLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setmMode(SwipeRefreshAndLoadLayout.Mode.BOTH);
		swipeLayout.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		mListView = (StaggeredGridView) v.findViewById(R.id.StaggeredGridViewId);
		mListView.setFastScrollEnabled(false);
	}

	public void setColumnCount(int colCount) {
		if (mListView != null) {
			mListView.setColumnCount(colCount);
		}
	}

	public void setXListListener(XListViewListener xListViewListener) {
		this.xlListViewListener = xListViewListener;
	}

	/**
	 * 加载失败
	 */
	public void loadFailed() {
		// The caller must assign loadFailedView before calling this or loadSuccess; it starts out
		// null.
		loadFailedView.setVisibility(View.VISIBLE);
	}

	public void loadSuccess() {
		loadFailedView.setVisibility(View.GONE);
	}

	public void setAdapter(BaseAdapter adapter) {

		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	public void notifyDataSetChanged(BaseAdapter adapter) {

		// A null adapter is ignored rather than raising an error.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public void destroyView() {

		// Call this last on the grid: it nulls mListView, and only setColumnCount guards against
		// that.
		mListView.destroyDrawingCache();
		mListView = null;
	}

	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public void stopRefresh() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// Both callbacks drop the event when no listener has been set.
		if (xlListViewListener != null) {
			xlListViewListener.onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (xlListViewListener != null) {
			xlListViewListener.onLoadMore();
		}
	}
}
