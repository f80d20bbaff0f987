/*
 * A ListView with a header that grows as the user drags down at the top, and a footer that counts
 * upward drags at the bottom. Releasing past a density-scaled threshold starts a refresh or a
 * load-more through the listener. onTouchEvent tracks the last raw Y, resizes the header during
 * moves and decides what to do on release. The mPullRefreshing and mPullLoading flags block
 * repeats until the owner calls stopRefresh or stopLoadMore.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.util.Utils;

// 带下拉刷新头和上拉加载脚的ListView
public class XListView extends ListView {

	// 松开刷新或加载需要拉动的距离(dp)
	private final static int PULL_DELTA = 60;
	// 下拉阻尼
	private final static float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	private float mPullUp;
	private int mPullDelta;
	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mFooterHint;

	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Threshold in pixels is 60 dp times the density, e.g. 120 px at density 2.
		mPullDelta = (int) (PULL_DELTA * Utils.getDensity(context));
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xlistview_footer2, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footer);
		// Pull-to-load starts off, with the footer hint hidden, until the owner enables it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("上拉加载更多");
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so an upward drag on an open header closes it without going
		// below zero.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks no gesture in progress; seeding with the current Y covers a missed ACTION_DOWN,
		// so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Damping: the header grows by the finger distance divided by 1.8, e.g. a 90 px
				// move adds 50 px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mPullDelta ? "松开刷新数据" : "下拉刷新");
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so mPullUp accumulates the upward distance.
				mPullUp -= deltaY;
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > mPullDelta) {
				mPullRefreshing = true;
				setHeaderHeight(mPullDelta);
				mHeaderHint.setText("正在刷新...");
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mEnablePullLoad && !mPullLoading && mPullUp > mPullDelta) {
				mPullLoading = true;
				mFooterHint.setText("正在加载...");
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
