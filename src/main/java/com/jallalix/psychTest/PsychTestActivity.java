/*
 * Shows a page of psychological tests as swipeable cards with a row of indicator dots, and opens
 * PsychTestDetailActivity for a tapped card. initViewPager sets up the pager and requests the
 * first page. getTestList stores the page count and passes the parsed tests to setPsyTestContent,
 * which rebuilds the card views and the dots and attaches the adapter. A "next page" button steps
 * pageNo and fetches again, and a title-bar image opens the user's test history.
 */
package com.jallalix.psychTest;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.PagerContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：心理测试
 */

public class PsychTestActivity extends SkinableActivity {
	private ViewPager mViewPager;
	private int size;
	private MyAdapter myAdapter;
	private List<View> list = new ArrayList<View>();
	private List<TestEntity> testList = new ArrayList<TestEntity>();
	private int imgWidth;
	private LinearLayout.LayoutParams lp;
	private final int FIRST_ITEM_INDEX = 1;
	private boolean mIsChanged;
	private int mCurrentPagePosition;
	private int[] colors = { 0xFF38CBCB, 0xFFFFAA26, 0xFF8A48C6 };
	private LinearLayout ckLayout;
	List<ImageView> imageDate;
	private int pageNo=1;
	private int totalPage=0;
	@Override
	protected void changeSkin() {
	}
	
	@Override
	public void setSwipe() {
		isSwipe = false;
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.psychtest_main_activity);
	}

	@Override
	public void initView() {
		initViewPager();
	}

	@Override
	public void setListener() {
		findViewById(R.id.right_image).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,MyTestListActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.psychtest_nextPage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cycles through the pages and wraps back to the first; with totalPage 3, pageNo
				// goes 1, 2, 3, 1. Before any response totalPage is 0, so a tap just reloads page
				// 1.
				if(pageNo<totalPage){
					pageNo++;
				}else{
					pageNo=1;
				}
				getTestList();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { // 页面滑动监听事件
							@Override
							public void onPageSelected(int position) {
								mCurrentPagePosition = position;
								try {
									// Rebuilds the dots so that the selected page's dot is
									// highlighted; any exception is printed and ignored.
									refreshCkLayout(mCurrentPagePosition);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} // 选中页面事件

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
	}

	private void initViewPager() {
		// Card image width in density units is the screen width over density, minus 50; e.g. 1080
		// px at density 3 gives 360 - 50 = 310.
		imgWidth=(int) (Utils.getDisplayWidth(context)/Utils.getDensity(context)-50);
		((TextView)findViewById(R.id.title_name)).setText("测试");
		// Density is truncated to an int, so at density 2.75 the dots are 20 by 20 px with a 20 px
		// left margin.
		int den=(int) (Utils.getDensity(context));
		lp = new LinearLayout.LayoutParams(10 * den, 10 * den);
		lp.setMargins(10 * den, 0, 0, 0);
		PagerContainer mContainer = (PagerContainer) findViewById(R.id.pager_container);
		imageDate=new ArrayList<ImageView>();
		mViewPager = mContainer.getViewPager();
		mViewPager.setPageMargin((int)(20* Utils.getDensity(this)));
		// Keeps up to two pages on each side of the current one attached.
		mViewPager.setOffscreenPageLimit(2);
		ckLayout = (LinearLayout) findViewById(jallalix.lib.R.id.fragment_image_ck_layout);
		myAdapter=new MyAdapter();
		getTestList();
	}

	private void setPsyTestContent(List<TestEntity> urlList) {
		list.clear();
		if (urlList != null) {
			// size is shared with refreshCkLayout and holds the number of tests, which drives the
			// number of dots.
			size = urlList.size();
			if (size == 0) {
				// An empty list still gets one blank card, but size stays 0, so no dots are drawn.
				list.add(getItemView(null));
			} else {
				for (int i = 0, n = size; i < n; i++) {

					View view = getItemView(urlList.get(i));
					view.setOnClickListener(new TestOnClickListener(urlList.get(i)));
					list.add(view);
				}
			}

			initCkLayout(size);
			// Setting the adapter again makes the pager rebuild its pages from the new list.
			mViewPager.setAdapter(myAdapter);
		}
	}


	/**
	 * 说明：获取item的View
	 */
	private View getItemView(TestEntity test) {
		View v=LayoutInflater.from(context).inflate(R.layout.psychtest_item_layout, null);
		// 无数据时返回空白的item
		if(test==null)return v;
		TextView titleTv=(TextView) v.findViewById(R.id.psychtest_item_titleId);
		TextView signTv=(TextView) v.findViewById(R.id.psychtest_detail_signId);
		TextView testCountTv=(TextView) v.findViewById(R.id.psychtest_detail_testCountId);
		TextView desTv=(TextView) v.findViewById(R.id.psychtest_item_desId);
		ImageView imgView=(ImageView) v.findViewById(R.id.psychtest_item_imgId);
		mImageFetcher.loadImage(test.testImage, imgView, imgWidth, 180);
		titleTv.setText(test.testName);
		signTv.setText(test.symptom);
		desTv.setText(test.testDesc);
		testCountTv.setText(test.testCount);
		return v;

	}

	private void initCkLayout(int size) {

		// Clears the dots of a previous page before adding one per test, with the first one marked
		// as selected.
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == 0) {
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			} else {
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}

	/**
	 * 刷新 当前ck
	 * 
	 * @param ck
	 */
	private void refreshCkLayout(int ck) {
		// Does the same rebuild as initCkLayout but marks position ck; a ck outside 0 to size - 1
		// leaves every dot unselected.
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == ck) {
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			} else {
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}

	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the View itself, as returned by instantiateItem, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			try {
				// Adds the prebuilt view for this position instead of inflating one; the same view
				// is returned as the page key.
				container.addView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list.get(position);

		}
	}

/**
 * 说明：获取心理测试
 */
	private void getTestList(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity requestEntity=new RequestEntity(URLUtils.TEST_LIST, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res=JsonUtil.getJsonValueByKey(result, "psychtestList", "");
				int total=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total", "0"));
				// Rounds up to whole pages of 10: total 25 gives 3 pages, total 30 gives 3, and a
				// missing total gives 0.
				totalPage=total%10==0?total/10:total/10+1;
				testList=JsonUtil.toObjectList(res, TestEntity.class);
				// A null parse result leaves the current cards in place.
				if(testList!=null)setPsyTestContent(testList);
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	
	private class TestOnClickListener implements View.OnClickListener{
		/**
		 * The entity bound to this card, passed unchanged as the "test" extra.
		 */
		TestEntity test;
		public TestOnClickListener(TestEntity test) {
			this.test=test;
		}
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(context, PsychTestDetailActivity.class);
			intent.putExtra("test", test);
			startActivity(intent);
		}
	}
}
