/*
 * A FrameLayout that inflates a layout holding a ViewPager and a row of indicator dots, then pages
 * through a caller-supplied list of views. setContent replaces the list, builds one dot per view
 * when there are several, and notifies the adapter, which adds and removes those same view
 * objects. Selecting a page redraws the dots with that page's dot highlighted. starSlideshow runs
 * a background thread that every 5000 ms picks the next index, wrapping to 0 after the last, and
 * hands it to a Handler that moves the pager.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentevel.jallalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用ViewPager实现左右滑动切换的控件，支持滑动页面上的控件，而不使用Gallery
 * 
 */
public class MyViewPager2 extends FrameLayout {

	public static MyViewPager2 imageFragment = null;
	private List<View> list = new ArrayList<View>();
	public ViewPager mViewPager;
	private PagerAdapter myAdapter;
	private LinearLayout ckLayout;
	private int size;
	private Context context;
	LinearLayout.LayoutParams lp;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	
	public MyViewPager2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Every dot built later shares these 10x10 params with a 6 px left margin.
		lp = new LinearLayout.LayoutParams(10, 10);
		lp.setMargins(6, 0, 0, 0);
		View v = LayoutInflater.from(context).inflate(
				R.layout.base_fragment_myviewpager2, this, true);
		mViewPager = (ViewPager) v
				.findViewById(jallalix.lib.R.id.fragment_image_viewpager);
		ckLayout = (LinearLayout) v
				.findViewById(jallalix.lib.R.id.fragment_image_ck_layout);
		myAdapter = new PageAdapter();
		mViewPager.setAdapter(myAdapter);
		event();
		myAdapter.notifyDataSetChanged();
	}

	public void setContent(List<View> list) {
		this.list = list;
		size = list.size();
		// With one view or none, no dots are added.
		if (size > 1)
			initCkLayout(size);
		myAdapter.notifyDataSetChanged();
	}
	public void setContent(List<View> list,int w,int h) {
		// The height is the product of w and h, so 20 and 30 give 600; the width stays
		// match-parent.
		params.height = w * h;
		setLayoutParams(params);
		this.list = list;
		size = list.size();
		if (size > 1)
			initCkLayout(size);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 开始幻灯片
	 */
	public void starSlideshow() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The loop ends only once slideShow is set false. The flag is checked before each
				// sleep, so one more step can still be posted after it is cleared.
				while (slideShow) {
					try {
						Thread.sleep(5000);
						count = mViewPager.getCurrentItem();
						// With 4 pages, item 3 wraps to 0, and item 1 becomes 2.
						if (count >= myAdapter.getCount() - 1)
							count = 0;
						else
							count++;
						// The page is changed through the Handler, so setCurrentItem runs on the
						// thread whose looper the Handler was created with.
						handler.sendEmptyMessage(count);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}).start();
	}

	public boolean slideShow = true;
	private int count;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Uses the shared count field written by the slideshow thread, not msg.what.
			mViewPager.setCurrentItem(count);
		}
	};

	private class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the view itself, because instantiateItem returns the list's own
			// view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// If adding fails, for instance because the view already has a parent, the error
				// is printed and the view is still returned as the key.
				container.addView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list.get(position);
		}
	}

	private void initCkLayout(int size) {
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			// The first dot starts highlighted to match page 0.
			if (i == 0)
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			else
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			ckLayout.addView(imageViewck);
		}
	}

	private void refreshCkLayout(int ck) {
		// All dots are cleared and rebuilt so that only the dot at ck is highlighted.
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == ck)
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			else
				imageViewck.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			ckLayout.addView(imageViewck);
		}
	}

	private void event() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshCkLayout(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}
