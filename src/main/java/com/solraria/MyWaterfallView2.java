/*
 * Hosts a staggered grid inside a second swipe layout inflated from its own layout resource, and
 * forwards refresh and load-more events to one optional listener. It implements both the swipe
 * layout's listener and IXListViewListener, so the same onRefresh and onLoadMore methods serve
 * either source. The grid and swipe layout are looked up during construction. The XPullView field
 * is used only behind null checks, and the caller supplies the failure view before calling
 * loadFailed or loadSuccess.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.view.IXListViewListener;
import com.view.XPullView;

import jallalix.lib.R;

public class MyWaterfallView2 extends FrameLayout implements IXListViewListener, com.solraria.SwipeRefreshAndLoadLayout2.OnRefreshListener {

    private XListViewListener xlListViewListener;

    public StaggeredGridView mListView;
    public View loadFailedView;
    private XPullView xPullView;
    private SwipeRefreshAndLoadLayout2 swipeLayout;
    private Context context;

    public MyWaterfallView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public MyWaterfallView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyWaterfallView2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Attaching to this makes the inflated layout the view's content, so findViewById on this
        // reaches the swipe layout.
        View v = LayoutInflater.from(context).inflate(R.layout.mywaterfall_layout2, this, true);
        swipeLayout = (SwipeRefreshAndLoadLayout2) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setmMode(SwipeRefreshAndLoadLayout2.Mode.BOTH);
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
        // The caller must assign loadFailedView first; it starts out null.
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

        // Null adapters are skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public void destroyView() {

        mListView.destroyDrawingCache();
        // Once the field is nulled, only setColumnCount still checks it, so call this last.
        mListView = null;
    }

    public interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public void stopRefresh() {
        // Each refresh indicator is stopped only if its view is present, so either one may be
        // absent.
        if (xPullView != null) {
            xPullView.stopRefresh();
        }
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    public void setPullLoadEnable(boolean isEnable) {
        // Without an XPullView this call has no effect.
        if (xPullView != null) {
            xPullView.setPullLoadEnable(isEnable);
        }
    }

    @Override
    public void onRefresh() {
        // Events are dropped while no listener is set.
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
