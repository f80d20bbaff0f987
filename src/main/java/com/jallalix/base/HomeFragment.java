package com.jallalix.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.mine.MineDetailActivity;
import com.jallalix.mine.MineDiaryDetailActivity;
import com.jallalix.mine.entity.DiaryListEntity;
import com.jallalix.mine.entity.Showpic;
import com.jallalix.search.SearchActivity;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.view.FaceLayout;
import com.view.IXListViewListener;
import com.view.XPullView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：所有人公开的日记，每页15条，下拉刷新、上拉加载更多
 */
public class HomeFragment extends SkinableFragment implements IXListViewListener, OnClickListener {
	private XPullView xPullView;
	private ListView listView;
	private View titleBar;
	private TextView titleName;
	private MyAdapter myAdapter;
	private List<DiaryListEntity> diaryList = new ArrayList<DiaryListEntity>();
	private int pageNo = 1;
	private boolean isLoading = false;
	private ImageFetcher headImageFetcher;
	private FaceLayout faceLayout;
	private int[] round = { R.drawable.home_time1, R.drawable.home_time2,
			R.drawable.home_time3, R.drawable.home_time4 };

	@Override
	protected void changeSkin() {
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the XML root are not applied against the
		// container.
		View view = inflater.inflate(R.layout.home_fragment_home, null);
		init(view);
		return view;
	}

	private void init(View v) {
		setTitleStyle(v);
		// The home button is hidden because this fragment is the home page itself.
		v.findViewById(R.id.go_home).setVisibility(View.GONE);
		titleBar = v.findViewById(R.id.title_layoutId);
		titleName = (TextView) v.findViewById(R.id.title_name);
		titleName.setText("首页");
		// 标题栏右边的搜索入口
		TextView searchBtn = (TextView) v.findViewById(R.id.right_text);
		searchBtn.setText("搜索");
		searchBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_ico, 0, 0, 0);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(this);
		v.findViewById(R.id.home_upbtn).setOnClickListener(this);
		headImageFetcher = new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		faceLayout = new FaceLayout(context);
		xPullView = (XPullView) v.findViewById(R.id.comment_fragment_xpullView);
		xPullView.setIXListViewListener(this);
		listView = (ListView) v.findViewById(R.id.home_newproduct_listid);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		// Set before the first request so a pull or load-more during the initial load is ignored.
		isLoading = true;
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			startActivity(new Intent(context, SearchActivity.class));
			break;
		case R.id.home_upbtn:
			// Jumps the list back to its first row.
			listView.setSelection(0);
			break;
		}
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("systype", "android");
		RequestEntity requestEntity = new RequestEntity(URLUtils.ALL_DIARY_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Called before parsing, so the loading flag and the pull indicators are cleared
				// even if the parsing below throws.
				loadComplete();
				// A missing "total" counts as 0, which turns load-more off.
				int total = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total", "0"));
				String diaryListJson = JsonUtil.getJsonValueByKey(result, "diaryList", "");
				// 第一页替换列表，之后的页追加
				if (pageNo == 1) {
					diaryList.clear();
				}
				diaryList.addAll(JsonUtil.toObjectList(diaryListJson, DiaryListEntity.class));
				myAdapter.notifyDataSetChanged();
				// Load-more stays on only while the server total exceeds what is held. With a
				// total of 40, pages of 15, 15 and 10 bring the list to 40 and switch it off.
				xPullView.setPullLoadEnable(total > diaryList.size());
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void loadComplete() {
		isLoading = false;
		xPullView.stopRefresh();
		xPullView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			isLoading = true;
			// Resetting to page 1 makes the success handler replace the list rather than append to
			// it.
			pageNo = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			isLoading = true;
			// The page number is raised before the request is sent, and only one request runs at a
			// time.
			pageNo++;
			getData();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return diaryList.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_xlistview2, null);
			}
			final DiaryListEntity diary = diaryList.get(position);
			// Cycles through the four timeline backgrounds. For example, row 5 gets home_time2
			// because 5 % 4 = 1.
			convertView.findViewById(R.id.round).setBackgroundResource(round[position % round.length]);
			((TextView) convertView.findViewById(R.id.quan_list_itme_nameId)).setText(diary.nickName);
			// Only "1" shows the male icon; any other value, null included, shows the female one.
			convertView.findViewById(R.id.quan_list_itme_sexId).setBackgroundResource(
					"1".equals(diary.sex) ? R.drawable.home_man : R.drawable.home_female);
			((TextView) convertView.findViewById(R.id.home_list_itme2_title)).setText(faceLayout.getHtmlContent(diary.diaryTitle));
			((TextView) convertView.findViewById(R.id.home_list_itme2_content)).setText(diary.diaryContent == null ? ""
					: faceLayout.getHtmlContent(diary.diaryContent.split("<@img>")[0]));
			((TextView) convertView.findViewById(R.id.quan_list_itme_readCountId)).setText(diary.browseCount + "℃");
			((TextView) convertView.findViewById(R.id.quan_list_itme_creatTimeId)).setText(diary.createtime);
			ImageView headImg = (ImageView) convertView.findViewById(R.id.quan_list_itme_headImgId);
			headImageFetcher.loadImage(diary.userImage, headImg, 35, 35);
			// 有图片时在下方显示最多三张
			LinearLayout imgLayout = (LinearLayout) convertView.findViewById(R.id.quan_list_itme_belove_imgLayout);
			// Rows are recycled, so the images from the previous diary must be removed before new
			// ones are added.
			imgLayout.removeAllViews();
			List<Showpic> showpics = JsonUtil.toObjectList(diary.compshowpic, Showpic.class);
			for (int n = 0; n < showpics.size() && n < 3; n++) {
				ImageView imageView = new ImageView(context);
				// A width of 0 with weight 1 lets up to three images share the row equally. The
				// height is 80dp, so at density 2 it is 160px.
				imageView.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (80 * context.getResources().getDisplayMetrics().density), 1));
				mImageFetcher.loadImage(showpics.get(n).showpic, imageView, 100, 80);
				imgLayout.addView(imageView);
			}
			// The strip is hidden when the diary has no pictures.
			imgLayout.setVisibility(imgLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
			// Both listeners are set again on every bind so that a recycled row opens the diary it
			// now shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MineDiaryDetailActivity.class);
					intent.putExtra("id", diary.diaryId);
					startActivity(intent);
				}
			});
			headImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MineDetailActivity.class);
					intent.putExtra("id", diary.userId);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
