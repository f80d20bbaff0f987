/*
 * Abstract skinnable screen built around a HorizontalSlideDeleteListView inside an XPullView.
 * Subclasses supply the adapter, the title and getData. This class wires pull-to-refresh and
 * load-more paging, a back-to-top button, and title recoloring on skin change. Refresh and
 * load-more share one isLoading flag, so a subclass must call loadComplete when its getData
 * request ends; otherwise every later pull is ignored.
 */
package com.base;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.view.HorizontalSlideDeleteListView;
import com.view.IXListViewListener;
import com.view.XPullView;

import java.lang.ref.SoftReference;

public abstract class HorizontalSlideDeleteListViewBaseActivity extends SkinableActivity implements IXListViewListener{

	protected HorizontalSlideDeleteListView listView;
	protected XPullView xPullView;
	protected LinearLayout bottomLayout;
	private TextView titleName;
	private View titleBar;
	private Button upBtn;
	/**
	 * Page number last requested: onRefresh resets it to 1 and onLoadMore raises it by one.
	 */
	private int pageNo = 1;
	/**
	 * When false, the scroll listener leaves upBtn alone; see hideUpBtn.
	 */
	private boolean isShow = true;
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	protected abstract void setListAdapter(ListView listView);

	protected abstract String getTitleName();

	@Override
	protected void changeSkin() {
		// Relies on initView having already found titleName and titleBar.
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
	}

	@Override
	public void setView() {
		setContentView(R.layout.base_activity_horizontal_slide_delete_listview);
	}

	@Override
	public void initView() {
		
		titleBar = findViewById(R.id.title_layoutId);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getTitleName());
		
		upBtn = (Button) findViewById(R.id.base_listview_upbtn);
		upBtn.setVisibility(View.GONE);
		bottomLayout = (LinearLayout) findViewById(R.id.base_listview_bottomLayout);
		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		xPullView.setIXListViewListener(this);
		listView = (HorizontalSlideDeleteListView) findViewById(R.id.base_listview_listviewId);
		// The adapter is attached only after the list view is found and the pull listener is
		// registered.
		setListAdapter(listView);

		xPullView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves every touch unconsumed, so the pull view handles it as
				// usual.
				return false;
			}
		});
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
				// The up button slides in once the first visible row index reaches 10 and slides
				// out below 10. The visibility checks make each animation run once per crossing
				// rather than on every scroll callback.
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
		// Example: successive load-mores ask for pages 2 and 3, then a refresh asks for page 1
		// again. Calls made while a load is running are dropped.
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
