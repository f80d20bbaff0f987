/*
 * Lists distinct users found through the diary search endpoint. search() resets to page 1, and
 * onLoadMore() asks for the next page. getData() posts the keyword with a page size of 15. Its
 * success callback merges the returned diaries into userList, keeping the first diary seen for
 * each userId, and MyAdapter draws each kept entry as a user row. isLoading blocks both entry
 * points until loadComplete() runs after success or failure.
 */
package com.jallalix.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.mine.MineDetailActivity;
import com.jallalix.mine.entity.DiaryListEntity;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.view.IXListViewListener;
import com.view.XPullView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索病友：没有搜索用户的接口，用日记搜索的结果，每个作者只列一次
 */
public class SearchSickFriendFragment extends BaseFragment implements IXListViewListener{
	private MyAdapter myAdapter;
	protected ListView listView;
	protected XPullView xPullView;
	/**
	 * One diary per author stands in for that user's row. The list is cleared only when a page-1
	 * response arrives.
	 */
	private List<DiaryListEntity> userList=new ArrayList<DiaryListEntity>();
	private int pageNo=1;
	/**
	 * 已取回的日记条数，和total比较决定能否加载更多
	 */
	private int diaryCount;
	private ImageView searchEmpty;
	/**
	 * Keyword from the last accepted search, reused unchanged for every later page.
	 */
	private String searchMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_xplistview, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		mImageFetcher.setLoadingImage(R.drawable.head);
		xPullView=(XPullView)v.findViewById(R.id.base_listview_xpullView);
		searchEmpty=(ImageView)v.findViewById(R.id.search_emptyId);
		// Pull-down refresh is switched off here, so onRefresh never has work to do. Only
		// load-more is driven by responses.
		xPullView.setPullEnable(false);
		xPullView.setIXListViewListener(this);
		listView=(ListView)v.findViewById(R.id.base_listview_listviewId);
		myAdapter=new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	private void getData(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("likeDiary", searchMsg);
		map.put("pageNo", pageNo);
		map.put("pageSize",15);
		map.put("systype", "android");
		RequestEntity requestEntity=new RequestEntity(URLUtils.SEARCH_DIARY, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// A missing "total" parses as 0, which turns load-more off. A non-numeric value
				// throws here, after loadComplete has already cleared isLoading.
				int total=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total","0"));
				String res=JsonUtil.getJsonValueByKey(result, "diaryList", "");
				// Page 1 means a fresh search, so old users and the diary counter are dropped
				// before merging. Later pages append.
				if(pageNo==1){
					userList.clear();
					diaryCount=0;
				}
				List<DiaryListEntity> diarys=JsonUtil.toObjectList(res,DiaryListEntity.class);
				// Diaries are counted, not users, because the server's total counts diaries. For
				// total 40 with pages of 15, diaryCount goes 15, 30, 40 and load-more turns off
				// after the third page, even if only 12 distinct users were listed.
				diaryCount+=diarys.size();
				for(DiaryListEntity diary:diarys){
					// Duplicates across pages are skipped too, so a user first seen on page 1
					// never shows again on page 3. Each check scans every kept user.
					if(!hasUser(diary.userId)){
						userList.add(diary);
					}
				}
				myAdapter.notifyDataSetChanged();
				xPullView.setPullLoadEnable(total>diaryCount);
				// The empty image shows only when no user at all has been collected. A page that
				// adds no new users leaves it hidden.
				searchEmpty.setVisibility(userList.isEmpty()?View.VISIBLE:View.GONE);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Returns true when any kept entry has an equal userId, compared with equals on the stored
	 * entry's id.
	 */
	private boolean hasUser(String userId){
		for(DiaryListEntity user:userList){
			if(user.userId.equals(userId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 请求进行中为true，其间的搜索和加载更多被忽略
	 */
	boolean isLoading=false;

	@Override
	public void onRefresh() {
		// 下拉刷新已关闭（setPullEnable(false)）
	}

	public void search(String msg){
		// A null or empty keyword only shows a toast and sends nothing. While a request is in
		// flight a new keyword is dropped, not queued.
		if(msg==null||msg.equals("")){
			ToastUtil.showToast(context, "搜索的内容不能为空");
		}else{
			if(!isLoading){
				searchMsg=msg;
				isLoading=true;
				pageNo=1;
				getData();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			isLoading=true;
			// pageNo advances before the request and is not reverted if the request fails, so the
			// next load-more asks for the page after it.
			pageNo++;
			getData();
		}
	}

	/**
	 * Both callbacks call this. It reopens the isLoading gate and stops the XPullView spinners.
	 */
	protected void loadComplete(){
		isLoading=false;
		if(listView!=null){
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so list-level item lookups give nothing
	 * useful. Taps are handled by a listener set on each row instead.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and sets a new click listener; convertView is not
			// reused.
			View view=LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_xlistview, null);
			ImageView headImageView=(ImageView)view.findViewById(R.id.home_itme_img);
			TextView nameTv=(TextView)view.findViewById(R.id.fragment_home_itme_name);
			View sexView=view.findViewById(R.id.fragment_home_itme_sex);
			nameTv.setText(userList.get(position).nickName);
			// Only the string "1" gets the male icon. Any other value, null included, gets the
			// female icon.
			if("1".equals(userList.get(position).sex)){
				sexView.setBackgroundResource(R.drawable.home_man);
			}else{
				sexView.setBackgroundResource(R.drawable.home_female);
			}
			// The head image is fetched at 50×50 through the fragment's mImageFetcher, whose
			// placeholder was set in initView.
			mImageFetcher.loadImage(userList.get(position).userImage, headImageView,50,50);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,MineDetailActivity.class);
					// position is captured as final, so the tap opens MineDetailActivity with the
					// "id" extra set to that row's userId.
					intent.putExtra("id", userList.get(position).userId);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
