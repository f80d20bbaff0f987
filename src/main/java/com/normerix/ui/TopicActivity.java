/*
 * Builds a tabbed knowledge screen. initView attaches an empty adapter to the pager and calls
 * getCategoryList. Its success callback appends one category name and one TopicListFragment per
 * returned item, then refreshes the adapter. typeNames and fragments are parallel lists read by
 * MyAdapter, so index i gives both the tab title and the page. The right title button starts
 * TopicReleaselActivity for a result.
 */
package com.normerix.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 说明：知识库，每个知识分类一页TopicListFragment；标题栏右边的按钮发布话题
 */
public class TopicActivity extends SkinableActivity {
	private ViewPager viewPager;
	private MyAdapter myAdapter;
	private List<String> typeNames = new ArrayList<String>();
	private List<TopicListFragment> fragments = new ArrayList<TopicListFragment>();

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.queen_activity_topic);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("知识库");
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("发布");
		rightText.setVisibility(View.VISIBLE);
		viewPager = (ViewPager) findViewById(R.id.queen_topiclist_view_pager);
		myAdapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myAdapter);
		getCategoryList();
	}

	@Override
	public void setListener() {
		// This is the same right_text view that initView made visible with the "发布" label.
		findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is sent, but onActivityResult checks only the result code.
				startActivityForResult(new Intent(context, TopicReleaselActivity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发布成功（11）后刷新当前分类的列表
		if (resultCode == 11 && !fragments.isEmpty()) {
			// fragments stays empty until the category request succeeds, so the check keeps get()
			// from throwing if a result arrives before that.
			fragments.get(viewPager.getCurrentItem()).onRefresh();
		}
	}

	/**
	 * 说明：获取知识分类，第i个分类对应第i页（TopicListFragment以页码作typeId）
	 */
	private void getCategoryList() {
		RequestEntity requestEntity = new RequestEntity(URLUtils.CATEGORY_LIST, new HashMap<String, Object>());
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				try {
					// A missing "list" falls back to "[]", so the loop adds no pages.
					JSONArray list = new JSONArray(JsonUtil.getJsonValueByKey(result, "list", "[]"));
					// The lists are appended to and never cleared, so a second successful call
					// would add every category again.
					for (int i = 0; i < list.length(); i++) {
						// optString gives "" for a missing typeName, so the page still exists with
						// a blank title.
						typeNames.add(list.getJSONObject(i).optString("typeName"));
						fragments.add(TopicListFragment.newInstance(i));
					}
				} catch (JSONException e) {
					// A malformed item stops the loop, but the pages already added are kept and
					// still shown, because notifyDataSetChanged runs after the catch.
					e.printStackTrace();
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * FragmentPagerAdapter keeps the fragments it has created in the FragmentManager, so getItem
	 * is called only for positions not yet created.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return typeNames.get(position);
		}
	}
}
