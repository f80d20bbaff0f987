/*
 * Builds a looping carousel of test cards, with a row of indicator dots and a page background
 * color that changes per card. The pages live in the list field: the real cards, plus a copy of
 * the last card in front and a copy of the first card at the end. When scrolling settles on a
 * copy, the page listener jumps without animation to the matching real card. size, the dot row and
 * mCurrentPagePosition all depend on that page layout. In init the cards are filled from ten
 * Advert objects whose image comes from Test.getUrl().
 */
package com.jallalix.psychTest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Test;
import com.base.HtmlActivity;
import com.renraRix.ImageFetcher;
import com.renraRix.ZoomImageActivity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableFragment;
import com.util.Utils;
import com.view.Advert;
import com.view.ShowFile;

import java.util.ArrayList;
import java.util.List;

public class PsychTestFragment extends SkinableFragment {

	private View parentView;
	public ViewPager mViewPager;
	private int size;// 广告条数量
	private LinearLayout ckLayout;
	/**
	 * Page views in pager order, including the two wrap-around copies whenever there are real
	 * cards.
	 */
	private List<View> list = new ArrayList<View>();
	private PagerAdapter myAdapter;
	private List<Advert> advertUrlList;
	private LinearLayout.LayoutParams lp;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private int displayWidth;
	private ImageFetcher imageFetcher;
	private Intent intent;
	private final int FIRST_ITEM_INDEX = 1;// 第一张真实页面的位置
	private List<ShowFile> urlList;// 轮播图列表
	/**
	 * Set when a page is selected and cleared after the silent jump, so the jump happens once per
	 * page change.
	 */
	private boolean mIsChanged;
	/**
	 * Real page index after copies are mapped, in the range 1 to size.
	 */
	private int mCurrentPagePosition;
	/**
	 * Background colors picked by real page index modulo 3.
	 */
	private int[] colors = new int[] { 0xFF38CBCB, 0xFFffaa26, 0xFF8A48C6 };
	@Override
	protected void changeSkin() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.psychtest_fragment, null);
		init(parentView);
		return parentView;
	}

	private void init(View v) {
		v.findViewById(R.id.go_home).setVisibility(View.GONE);
		TextView titleNameTv = (TextView) v.findViewById(R.id.title_name);
		titleNameTv.setText("测试");
		int density = (int) Utils.getDensity(context);
		// Dots are 7 dp square with an 8 dp left gap; density is truncated to an int first, so at
		// 2.75 it becomes 2 and a dot is 14 px.
		lp = new LinearLayout.LayoutParams(density * 7, density * 7);
		lp.setMargins(density * 8, 0, 0, 0);
		imageFetcher = new ImageFetcher(context);
		imageFetcher.setLoadingImage(R.drawable.nopicture);
		mViewPager = (ViewPager) v
				.findViewById(jallalix.lib.R.id.fragment_image_viewpager);
		ckLayout = (LinearLayout) v
				.findViewById(jallalix.lib.R.id.fragment_image_ck_layout);
		// The adapter reads the list field, so it is created before the pages are added and
		// attached after.
		myAdapter = new myAdapter();
		event();
		
		List<Advert> list = new ArrayList<Advert>();
		for (int i = 0; i < 10; i++) {
			Advert advert = new Advert();
			advert.showpic = Test.getUrl();
			list.add(advert);
		}
		setPsyTestContent(list, 400);
	}

	/**
	 * For n adverts it builds n + 2 pages. Page 0 shows advert n-1, pages 1 to n show adverts 0 to
	 * n-1, and page n+1 shows advert 0; with adverts A B C the order is C A B C A. Each page's
	 * click listener gets the index of the real advert it shows.
	 */
	private void setPsyTestContent(List<Advert> urlList, int height) {
		displayWidth = (int) (displayWidth * Utils.getDensity(context));
		params.height = (int) (height * Utils.getDensity(context));
		list.clear();
		if (urlList != null) {
			advertUrlList = urlList;
			size = urlList.size();
			// With an empty list a single card with no image is shown and no dots are drawn.
			if (size == 0) {
				list.add(getItemView(null));
			} else {
				int itemCount = size + 2;
				for (int i = 0; i < itemCount; i++) {
					View view;
					if (i == 0) {
						view = getItemView(urlList.get(size - 1).showpic);
						view.setOnClickListener(new AdvertListener(size - 1,
								urlList));
					} else if (i == itemCount - 1) {
						view = getItemView(urlList.get(0).showpic);
						view.setOnClickListener(new AdvertListener(0, urlList));
					} else {
						view = getItemView(urlList.get(i - 1).showpic);
						view.setOnClickListener(new AdvertListener(i - 1,
								urlList));
					}
					list.add(view);
				}
			}
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);
			// Starting on page 1 puts the first real card in view, with a copy on each side to
			// swipe into.
			if (size >= 2) {
				mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
			}
		}
	}

	/**
	 * Both title and description take Test.getTitle(), and the image is loaded through
	 * mImageFetcher.
	 */
	private View getItemView(String imgUrl) {
		View v = LayoutInflater.from(context).inflate(R.layout.psychtest_item_layout, null);
		TextView titleTv = (TextView) v.findViewById(R.id.psychtest_item_titleId);
		TextView desTv = (TextView) v.findViewById(R.id.psychtest_item_desId);
		ImageView imgView = (ImageView) v.findViewById(R.id.psychtest_item_imgId); 
		mImageFetcher.loadImage(imgUrl, imgView);
		titleTv.setText(Test.getTitle());
		desTv.setText(Test.getTitle());
		return v;
	}

	/**
	 * Draws one dot per real advert and highlights the first.
	 */
	private void initCkLayout(int size) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == 0) {
				imageViewck
						.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			} else {
				imageViewck
						.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}

	/**
	 * Rebuilds every dot and highlights the zero-based index ck.
	 */
	private void refreshCkLayout(int ck) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == ck) {
				imageViewck
						.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			} else {
				imageViewck
						.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}

	private void event() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Waiting for the idle state lets the swipe into a copy finish before the silent
				// jump; jumping earlier would cut the animation short.
				if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
					mIsChanged = false;
					mViewPager.setCurrentItem(mCurrentPagePosition, false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(final int position) {
				mIsChanged = true;
				// Maps copies to real pages; with size 3, page 4 (the copy of the first card)
				// becomes 1 and page 0 (the copy of the last) becomes 3.
				if (position > size) {
					mCurrentPagePosition = 1;
				} else if (position < 1) {
					mCurrentPagePosition = size;
				} else {
					mCurrentPagePosition = position;
				}
				parentView.setBackgroundColor(colors[mCurrentPagePosition % colors.length]);
				try {
					// Dots are zero-based while real pages start at 1, hence the minus one.
					refreshCkLayout(mCurrentPagePosition - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 轮播页点击事件 */
	private class AdvertListener implements View.OnClickListener {
		/**
		 * Index into advertList of the real advert this page shows, so both copies act like their
		 * original.
		 */
		private int position;
		private List<Advert> advertList;

		public AdvertListener(int position, List<Advert> advertList) {
			this.position = position;
			this.advertList = advertList;
		}

		@Override
		public void onClick(View arg0) {
			// Addresses starting with "http" open in HtmlActivity with that URL; otherwise the
			// advert's image opens in ZoomImageActivity as a one-item array at index 0.
			switch (1) {
			case 1:
				// 打开URl链接
				if (advertList.get(position).advert_address != null
						&& advertList.get(position).advert_address
								.startsWith("http")) {
					intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("url",
							advertList.get(position).advert_address);
					intent.putExtra("title", "活动详情");
					context.startActivity(intent);
				} else {// 没有广告链接
					try {
						// 查看大图
						Intent intent = new Intent(context,
								ZoomImageActivity.class);
						String url[] = { advertList.get(position).showpic };
						intent.putExtra("data", url);
						intent.putExtra("position", 0);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Pages are prebuilt views from list: instantiateItem adds a view and returns it as the page
	 * key, isViewFromObject compares against that key, and destroyItem removes the view again.
	 */
	private class myAdapter extends PagerAdapter {
		@Override
		public int getCount() {// 页卡数
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {// 来判断显示的是否是同一页，这里我们将两个参数相比较即可
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView(list.get(position));// 删除页卡
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 这个方法用来实例化页卡

			try {
				container.addView(list.get(position));// 添加页卡
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list.get(position);
		}
	}
}
