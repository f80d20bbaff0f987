/*
 * Abstract skinnable screen built around a plain ListView inside an XPullView, with refresh and
 * load-more paging, a back-to-top button and title recoloring on skin change. It adds an
 * empty-state view and a load-more switch driven by totalcount. Subclasses supply the adapter, the
 * title and getData, set totalcount, and then call isShowEmptyView, isShowLoadMore and
 * loadComplete. Refresh and load-more share one isLoading flag that only loadComplete clears.
 */
package com.base;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.view.IXListViewListener;
import com.view.XPullView;

import java.lang.ref.SoftReference;
import java.util.List;

public abstract class ListViewBaseActivity extends SkinableActivity implements IXListViewListener{
	
	protected ListView listView;
	protected XPullView xPullView;
	protected LinearLayout bottomLayout;
	protected View emptyView;
	protected ImageView emptyIco;
	protected TextView emptyTextView;
	private TextView titleName;
	private View titleBar;
	private Button upBtn;
	private int pageNo = 1;
	protected boolean isShow = true;
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	/**
	 * Compared with the loaded list size in isShowLoadMore. It stays 0 unless a subclass sets it,
	 * which keeps load-more disabled.
	 */
	protected int totalcount = 0;

	protected abstract void setListAdapter(ListView listView);
	
	protected abstract String getTitleName();
	
	@Override
	protected void changeSkin() {
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
	}

	@Override
	public void setView() {
		setContentView(R.layout.base_activity_xplistview);
	}

	@Override
	public void initView() {
		
		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyIco = (ImageView) findViewById(R.id.base_listview_empty_ico);
		emptyTextView = (TextView) findViewById(R.id.base_listview_empty_text);
		// 页面加载出来的时候默认是有数据
		emptyView.setVisibility(View.GONE);
		upBtn = (Button) findViewById(R.id.base_listview_upbtn);
		upBtn.setVisibility(View.GONE);
		bottomLayout = (LinearLayout) findViewById(R.id.base_listview_bottomLayout);
		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		// Load-more stays disabled until isShowLoadMore turns it on.
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);
		listView = (ListView) findViewById(R.id.base_listview_listviewId);

		titleBar = findViewById(R.id.title_layoutId);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getTitleName());
		setListAdapter(listView);
	}

	public void isShowLoadMore(List data){
		// Enables pull-up loading only while totalcount exceeds the number of loaded items:
		// totalcount 45 with 20 items enables it, while 45 items or a null list disables it.
		if(data != null &&
				totalcount > data.size()){
			xPullView.setPullLoadEnable(true);
		}else{
			xPullView.setPullLoadEnable(false);
		}
	}

	public void isShowEmptyView(List data){
		// Uses the default message and the bigcircle1 icon.
		isShowEmptyView(data,"暂无此信息",R.drawable.bigcircle1);
	}
	
	public void isShowEmptyView(List data,String emptyText,int resId){
		// The empty view shows for a null or empty list and hides otherwise. The text and icon are
		// set in both cases, and a resId of 0 falls back to bigcircle1.
		if(data == null || data.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		emptyTextView.setText(emptyText);
		if(resId == 0){
			resId = R.drawable.bigcircle1;
		}
		emptyIco.setImageResource(resId);
	}
	
	@Override
	public void setListener() {

		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listView.setSelection(0);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The up button slides in when the first visible row index reaches 10 and slides
				// out below 10. The visibility checks limit each animation to one run per
				// crossing.
				if(isShow){
					if (firstVisibleItem >= 10&&upBtn.getVisibility() == View.GONE) {
						Animation animation = AnimationUtils.loadAnimation(context, jallalix.lib.R.anim.push_down_in);
						upBtn.setVisibility(View.VISIBLE);
						upBtn.startAnimation(animation);

					}else if (firstVisibleItem < 10&&upBtn.getVisibility()
							== View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(context, jallalix.lib.R.anim.push_down_out);
						upBtn.setVisibility(View.GONE);
						upBtn.startAnimation(animation);
					}
				}
			}
		});
	}

	public void addBottomView(View view){
		bottomLayout.addView(view);
	}

	public void hideUpBtn(){
		// Only stops the scroll listener from changing the button; a button already shown stays
		// visible.
		isShow = false;
	}

	boolean isLoading = false;

	@Override
	public void onRefresh() {
		// Example: load-more asks for pages 2, then 3, and a refresh resets to page 1. Calls made
		// while isLoading is set are dropped.
		if(isLoading == false){
			isLoading = true;
			pageNo = 1;
			getData(1,pageNo);
		}
	}

	@Override
	public void onLoadMore() {
		if(isLoading == false){
			isLoading = true;
			pageNo++;
			getData(2,pageNo);
		}
	}

	/**
	 * 方法描述：getData
	 *
	 * @param refreshType 是刷新还是加载 1 刷新 ， 2加载
	 * @param pageNo 页码
	 */
	protected abstract void getData(int refreshType,int pageNo);

	/**
	 * Clears the guard and stops both pull animations, so call it after both successful and failed
	 * loads.
	 */
	protected void loadComplete(){
		isLoading = false;
		if(listView != null){
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}
}
