/*
 * Shows one category of topics as a paged list and opens a topic's detail screen when a row is
 * tapped. The position passed to newInstance becomes typeId, which is sent with every page request
 * that getData makes. The first load and pull-to-refresh fetch page 1, and load-more fetches the
 * next page. Each successful response is appended to topicList, which is the one list that the
 * adapter, the click handler and the pager all read. The isLoading flag and loadComplete keep
 * refreshes and load-mores from overlapping.
 */
package com.normerix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListFragment extends SkinableFragment implements IXListViewListener{

	private static final String ARG_POSITION = "position";
	
	private XListView xListView;
	private MyAdapter myAdapter;
	private int typeId;
	private int pageNo = 1;
	private List<Topic> topicList;
	private View emptyView;
	
	/**
	 * Keeps one row view per list position behind a soft reference. A position reuses its own view
	 * until the collector clears it, and the adapter's convertView is never used.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	/**
	 * The position is stored in the arguments so that it is still there when the fragment is
	 * re-created, and onCreate reads it back as typeId.
	 */
	public static TopicListFragment newInstance(int position) {
		TopicListFragment f = new TopicListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeId = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.queen_fragment_topiclist, null);
		init(view);
		event();
		return view;
	}
	
	private void init(View view)
	{
		topicList = new ArrayList<Topic>();
		emptyView = view.findViewById(R.id.topic_list_emtityView);
		xListView = (XListView) view.findViewById(R.id.queen_topic_listid);
		xListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		xListView.setAdapter(myAdapter);
		
		// Load type 1 is the first load and is the only one that runs the callback's default
		// prepare step. Refresh and load-more pass 2 so that the pull-to-refresh header stands in
		// for it. A view made again starts from the first page, as its list is new.
		pageNo = 1;
		getData(1);
	}
	
	public void event()
	{
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the header and footer rows hold no topic
				if(position < 1 || position > topicList.size())
				{
					return;
				}
				Intent intent = new Intent(context, TopicDetailActivity.class);
				// the list has a header row, so item positions are shifted by one
				intent.putExtra("knowledgeId", topicList.get(position - 1).knowledgeId);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Row count comes straight from topicList. getItem and getItemId return placeholders, because
	 * the click handler indexes topicList itself.
	 */
	private class MyAdapter extends BaseAdapter{

		/**
		 * The furthest position animated so far. A row animates only the first time the list
		 * reaches past it, so scrolling back up shows no animation.
		 */
		private int lastPosition = -1;
		
		@Override
		public int getCount() 
		{
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = getViewItem(position);
			if(position > lastPosition)
			{
				Animation animation = AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.list_up_from_bottom : R.anim.list_down_from_top);
				v.startAnimation(animation);
				lastPosition = position;
			}
			return v;
		}
		
		private View getViewItem(int position)
		{
			// Falls back to inflating a new row and a new ViewHolder when this position has no
			// cached view or its soft reference was cleared.
			View view = cacheSparse.get(position) == null ? null : cacheSparse.get(position).get();
			ViewHolder holder;
			if (view == null) 
			{
				view = LayoutInflater.from(context).inflate(R.layout.queen_topic_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				
				cacheSparse.put(position, new SoftReference<View>(view));
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			holder.titleTv.setText(topicList.get(position).title);
			holder.timeTv.setText(topicList.get(position).timeSpaceDesc);
			// A reused row still holds the thumbnails from its last binding, so they are removed
			// before new ones are added.
			holder.imgLayout.removeAllViews();
			String []imgUrl = topicList.get(position).thumbnailArr.split(";");
			try
			{
				// Zero URLs hides both image areas. One URL shows only the left image at 120x80.
				// Two or more URLs show a row of thumbnails instead.
				switch (imgUrl.length) 
				{
					case 0:
						holder.imgLayout.setVisibility(View.GONE);
						holder.leftImageView.setVisibility(View.GONE);
						break;
					case 1:
						holder.imgLayout.setVisibility(View.GONE);
						holder.leftImageView.setVisibility(View.VISIBLE);
						mImageFetcher.loadImage(imgUrl[0], holder.leftImageView, 120, 80);
						break;
					default:
						holder.imgLayout.setVisibility(View.VISIBLE);
						holder.leftImageView.setVisibility(View.GONE);
						int count = -1;
						// At most three thumbnails are shown. For example, five URLs add images 0,
						// 1 and 2, and three URLs add all of them.
						if(imgUrl.length > 3)
						{
							count = 3;
						}
						else
						{
							count = imgUrl.length;
						}
						for (int i = 0; i < count; i++) 
						{
							holder.imgLayout.addView(getImageView(i, imgUrl[i]));
						}
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}
		
		private View getImageView(int index, String imgUrl)
		{
			
			ImageView imageView = new ImageView(context);
			// The space left after 60dp of padding is split into thirds. For example, a 1080px
			// screen at density 3 gives 900px, so each thumbnail is 300x210px and is loaded at
			// 100x70 (density-independent).
			int widthTotal = (int) (Utils.getDisplayWidth(context) - 60 * Utils.getDensity(context));
			int width = (int) (widthTotal / 3/ Utils.getDensity(context));
			if(index == -1)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mImageFetcher.loadImage(imgUrl, imageView, params, Utils.getDisplayWidth(context));
			}
			else
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTotal / 3, (int) (widthTotal / 3 * 0.7));
				// Only the thumbnails after the first get a 5dp left gap, so the row starts flush.
				if(index !=  0)
				{
					params.setMargins((int)(5 * Utils.getDensity(context)), 0, 0, 0);
				}      
				imageView.setLayoutParams(params);
				mImageFetcher.loadImage(imgUrl, imageView, width, (int) (width * 0.7));
			}
			return imageView;
		}
		
		class ViewHolder
		{
			TextView titleTv;
			TextView timeTv;
			ImageView leftImageView;
			LinearLayout imgLayout;
			
			public ViewHolder(View v)
			{
				titleTv = (TextView) v.findViewById(R.id.quan_list_itme_title);
				timeTv = (TextView) v.findViewById(R.id.quan_list_itme_timeId);
				leftImageView = (ImageView) v.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout = (LinearLayout) v.findViewById(R.id.quan_list_itme_belove_imgLayout);
			}
		}
	}
	
	private void getData(final int loadType) 
	{
		
		// The page size is fixed at 15 per request. pageNo must already hold the page wanted
		// before this call.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("typeId", typeId);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.KNOWLEDGE_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			
			@Override
			public void onRequestPrepared() 
			{
				if(loadType == 1)
				{
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) 
			{
				super.onResponseSuccess(result);
				loadComplete();
				String listData = JsonUtil.getJsonValueByKey(result.toString(), "list", "");
				// A missing total is read as 0, which turns load-more off.
				int total = Integer.parseInt(JsonUtil.getJsonValueByKey(result.toString(), "total", "0"));
				topicList.addAll(JsonUtil.toObjectList(listData, Topic.class));
				// Load-more stays on while fewer topics are loaded than the server's total. For
				// example, with a total of 40, it is on after 30 rows and off after 40.
				if(topicList != null && topicList.size() < total)
				{
					xListView.setPullLoadEnable(true);
				}
				else
				{
					xListView.setPullLoadEnable(false);
				}
				if(topicList == null || topicList.isEmpty())
				{
					emptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyView.setVisibility(View.GONE);
				}
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseFailed(String result) 
			{
				super.onResponseFailed(result);
				// a failed load-more gives its page back, so the next one asks for it again
				if(loadType == 2 && pageNo > 1)
				{
					pageNo--;
				}
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Set by onRefresh and onLoadMore and cleared in loadComplete, so a second pull during a
	 * request is ignored.
	 */
	boolean isLoading = false;
	
	@Override
	protected void changeSkin() 
	{
	}
	
	@Override
	public void onRefresh() 
	{
		if(!isLoading)
		{
			isLoading = true;
			// Old rows are cleared and the adapter is told at once, so stale topics don't stay on
			// screen while page 1 loads.
			topicList.clear();
			myAdapter.notifyDataSetChanged();
			pageNo = 1;
			getData(2);
		}
	}

	@Override
	public void onLoadMore() 
	{
		if(!isLoading)
		{
			isLoading = true;
			// The page number is advanced before the request is made, and it is rolled back if the
			// request fails.
			pageNo++;
			getData(2);
		}
	}
	
	private void loadComplete()
	{
		// Runs on both success and failure, so the guard is released and the header and footer
		// indicators stop either way.
		isLoading = false;
		if(xListView != null)
		{
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}
}
