/*
 * Fetches diary search results page by page from the server and lists them with author, title,
 * excerpt and up to three pictures. search() starts a query at page 1, onLoadMore asks for the
 * next page, and getData sends the request; its callback replaces or extends diaryList and turns
 * load-more and the empty-result image on or off. The isLoading flag lets only one request run at
 * a time and is cleared in loadComplete. Row views are cached per position through soft
 * references, not recycled through convertView.
 */
package com.jallalix.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.config.URLUtils;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.mine.MineDetailActivity;
import com.jallalix.mine.MineDiaryDetailActivity;
import com.jallalix.mine.entity.DiaryListEntity;
import com.jallalix.mine.entity.Showpic;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.FaceLayout;
import com.view.IXListViewListener;
import com.view.XPullView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDiaryFragment extends BaseFragment implements IXListViewListener{
    private MyAdapter myAdapter;
    protected ListView listView;
    protected XPullView xPullView;
    private List<DiaryListEntity> diaryList;
    /**
     * Page to request next. It is reset to 1 for each new search and advanced by onLoadMore.
     */
    private int pageNo=1;
    private ImageFetcher headImageFetcher;
    private FaceLayout faceLayout;
    
    private ImageView searchEmpty;
    
    /**
     * Maps a list position to its inflated row. A soft reference lets the system reclaim a row
     * under memory pressure, after which the row is inflated again.
     */
    private SparseArray<SoftReference<View>> cacheSparse=new SparseArray<SoftReference<View>>();
    
    /**
     * Marker images used in turn by position: position 5 uses index 5 % 4 = 1, home_time2.
     */
    private int[]round={R.drawable.home_time1,R.drawable.home_time2,
    		R.drawable.home_time3,R.drawable.home_time4};
    
    private String searchMsg;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_xplistview, null);
		initView(view);
		return view;
	}

    private void initView(View v) {
    	headImageFetcher =new ImageFetcher(context);
		faceLayout=new FaceLayout(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
    	xPullView=(XPullView)v.findViewById(R.id.base_listview_xpullView);
    	searchEmpty=(ImageView)v.findViewById(R.id.search_emptyId);
    	// Pull-to-refresh is turned off; only load-more is enabled, from the response callback.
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
	    // Each request asks for 15 diaries.
	    map.put("pageSize",15);
	    map.put("systype", "android");
		RequestEntity requestEntity=new RequestEntity(URLUtils.SEARCH_DIARY, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// "total" counts all matches on the server, with "0" used when the key is missing.
				// It decides whether more pages exist.
				String total=JsonUtil.getJsonValueByKey(result, "total","0");
				String res=JsonUtil.getJsonValueByKey(result, "diaryList", "");
				int totalcount=Integer.parseInt(total);
				// Page 1 replaces the earlier results; later pages are appended to them.
				if(diaryList!=null && pageNo==1){
					diaryList.clear();
				}else if(diaryList==null){
					diaryList=new ArrayList<DiaryListEntity>();
				}
				if(res==null || res.equals("")){}else{
					diaryList.addAll(JsonUtil.toObjectList(res,DiaryListEntity.class));
				}
				myAdapter.notifyDataSetChanged();
				// For example, with total 40, pages of 15 give 15 and then 30 loaded, so load-more
				// stays on; after 40 it is turned off.
				if(diaryList!=null && totalcount>diaryList.size()){
				    xPullView.setPullLoadEnable(true);
				}else{
					xPullView.setPullLoadEnable(false);
				}
				// The empty image shows whenever nothing is loaded, including after a search that
				// returns an empty page 1.
				if(diaryList!=null && !diaryList.isEmpty()){
					searchEmpty.setVisibility(View.GONE);
				}else {
					searchEmpty.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				// A failed later page is asked for again by the next load-more.
				if(pageNo>1)pageNo--;
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	/**
	 * True while a request is in flight. search() and onLoadMore do nothing while it is set.
	 */
	boolean isLoading=false;

	@Override
	public void onRefresh() {
		if(!isLoading){
			isLoading=true;
			pageNo=1;
		}
	}
	
	public void search(String msg){
		if(msg==null||msg.equals("")){
			ToastUtil.showToast(context, "搜索的内容不能为空");
		}else{
			// A search typed during a running request is dropped, not queued.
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
		    // pageNo is advanced before the request and is put back on failure.
		    pageNo++;
		    getData();
		}
	}
	/**
	 * Must run on both success and failure, otherwise isLoading stays true and every later search
	 * is ignored.
	 */
	protected void loadComplete(){
		isLoading=false;
		if(listView!=null){
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return diaryList==null?0:diaryList.size();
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
			// convertView is ignored; rows come from cacheSparse instead.
			View v = getViewItem(position);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,MineDiaryDetailActivity.class);
					// The click reads diaryList at click time, so it opens the diary now at this
					// position.
					intent.putExtra("id", diaryList.get(position).diaryId);
					startActivity(intent);
				}
			});
			return v;
		}
		
		private View getViewItem(final int position){
			
			View view = cacheSparse.get(position) == null ? null : cacheSparse.get(position).get();
			ViewHolder holder;
			if(view==null){
				view=LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_xlistview2, null);
				holder=new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			}else{
				holder=(ViewHolder)view.getTag();
			}
			// Every field below is set again on each call, because a cached row may still show
			// another item's values.
			holder.roundView.setBackgroundResource(round[position%round.length]);
			holder.nameTv.setText(diaryList.get(position).nickName);
			if(diaryList.get(position).sex.equals("1")){
				holder.sexView.setBackgroundResource(R.drawable.home_man);
			}else{
				holder.sexView.setBackgroundResource(R.drawable.home_female);
			}
			// The avatar is fetched at 35 by 35.
			headImageFetcher.loadImage(diaryList.get(position).userImage, holder.headImageView,35,35);
			holder.titleTv.setText(faceLayout.getHtmlContent(diaryList.get(position).diaryTitle));
			holder.readCountTv.setText(diaryList.get(position).browseCount+"℃");
			holder.roundView.setBackgroundResource(round[position%round.length]);
			holder.createTime.setText(diaryList.get(position).createtime);
			try {
				if(diaryList.get(position).diaryContent!=null){
					// Only the text before the first "<@img>" marker is shown as the excerpt.
					holder.contentTv.setText(faceLayout.getHtmlContent(diaryList.get(position).diaryContent.split("<@img>")[0]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cached row still holds the picture views it got last time, so they are removed
			// before new ones are added.
			holder.imgLayout.removeAllViews();
			List<Showpic> showpics=JsonUtil.toObjectList(diaryList.get(position).compshowpic, Showpic.class);
			try {
				// showType chooses the layout: 0 shows no picture, 1 a small picture at the left,
				// 2 one wide picture below, and 3 or 4 up to three thumbnails. A bad number or an
				// empty picture list is caught and printed.
				switch (Integer.parseInt(diaryList.get(position).showType)) {
				case 0://无图片
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.GONE);
					break;
				case 1://单张小图片
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(showpics.get(0).showpic, holder.leftImageView,120,80);
					break;
				case 2://单张大图片
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					holder.imgLayout.addView(getImageView(-1,showpics.get(0).showpic));
					break;
				case 3://多张图片
				case 4:
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					int count;
					// At most three thumbnails are shown: with five pictures, count is 3.
					if(showpics.size()>3){ count=3;}else{ count=showpics.size();}
					for (int n = 0; n < count; n++) {
						holder.imgLayout.addView(getImageView(n,showpics.get(n).showpic));
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.headImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,MineDetailActivity.class);
					intent.putExtra("id", diaryList.get(position).userId);
					startActivity(intent);
				}
			});
			return view;
		}
		/**
		 * @desc 获取图片组件
		 */
		private View getImageView(int index,String imgUrl){
			ImageView imageView=new ImageView(context);
			// Three thumbnails share the screen width minus 110 dp. For example, a 1080 px display
			// at density 3 gives 1080 - 330 = 750 px, so each thumbnail is 250 px wide and 175 px
			// high.
			int widthTotal=(int)(Utils.getDisplayWidth(context)-110*Utils.getDensity(context));
			// The same thumbnail width in dp, used as the fetch size: 250 / 3 gives 83, and the
			// fetched height is 58.
			int width=(int)(((widthTotal/3)/Utils.getDensity(context)));
			// An index of -1 asks for the single full-width picture; its layout params go to the
			// image fetcher instead of being set here.
			if (index==-1) {
				LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				mImageFetcher.loadImage(imgUrl, imageView,params,Utils.getDisplayWidth(context));
			}else {
				LayoutParams params=new LayoutParams(widthTotal/3,(int)((widthTotal/3)*0.7));
				// Thumbnails after the first are spaced 5 dp apart.
				if(index!=0){
					params.setMargins((int)(5*Utils.getDensity(context)), 0, 0, 0);
				}
				imageView.setLayoutParams(params);
				mImageFetcher.loadImage(imgUrl, imageView,width,(int)(width*0.7));
			}
			return imageView;
		}
		/**
		 * Stored as the row's tag, so a cached row reuses these lookups instead of searching its
		 * views again.
		 */
		class ViewHolder{
			View roundView;
			TextView titleTv;
			TextView contentTv;
			TextView readCountTv;
			TextView createTime;//创建时间
			TextView nameTv;
			ImageView headImageView;
			ImageView leftImageView;//个图时候显示图片
			LinearLayout imgLayout;//大图或多图时候显示
			View sexView;
			public ViewHolder(View v) {
				roundView=v.findViewById(R.id.round);
				sexView=v.findViewById(R.id.quan_list_itme_sexId);
				titleTv=(TextView)v.findViewById(R.id.home_list_itme2_title);
				contentTv=(TextView)v.findViewById(R.id.home_list_itme2_content);
				nameTv=(TextView)v.findViewById(R.id.quan_list_itme_nameId);
				readCountTv=(TextView)v.findViewById(R.id.quan_list_itme_readCountId);
				createTime=(TextView)v.findViewById(R.id.quan_list_itme_creatTimeId);
				headImageView=(ImageView)v.findViewById(R.id.quan_list_itme_headImgId);
				leftImageView=(ImageView)v.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout=(LinearLayout)v.findViewById(R.id.quan_list_itme_belove_imgLayout);
			}
		}
	}
	
}
