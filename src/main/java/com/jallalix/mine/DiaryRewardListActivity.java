/*
 * Shows reward entries in a list of ten fixed rows, each with a nickname and head image URL from
 * Test and the same time and amount text. No request is made for any page. Row views are cached
 * per position in soft references, and each position slides in the first time it is reached.
 */
package com.jallalix.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Test;
import com.base.ListViewBaseActivity;
import com.fentevel.jallalix.R;

import java.lang.ref.SoftReference;

/**
 * 打赏详情
 *
 */
public class DiaryRewardListActivity extends ListViewBaseActivity{
	
	private MyAdapter myAdapter;
	@Override
	protected String getTitleName() {
		return "打赏详情";
	}
	
	@Override
	protected void getData(int refreshType,int pageNo) {
		// No data is fetched for any page; the load is marked complete straight away.
		loadComplete();
	}
	
	@Override
	protected void setListAdapter(ListView listView) {
		myAdapter=new MyAdapter();
		listView.setAdapter(myAdapter);
	}
	
	private class MyAdapter extends BaseAdapter{
		private int lastPosition=-1;
		@Override
		public int getCount() {
			// The row count is fixed at ten, whatever has been loaded.
			return 10;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getViewItem(position);
			// Only positions beyond the furthest one reached are animated. No null check is needed
			// here because getViewItem always returns an inflated or cached view.
			if(position>lastPosition){
				Animation animation = AnimationUtils.loadAnimation(context, 
						position>lastPosition?R.anim.list_up_from_bottom:R.anim.list_down_from_top);
				v.startAnimation(animation);
				lastPosition = position;
			}
			return v;
		}
		/**
		 * 判断是否有缓存的View
		 */
		private View getViewItem(final int position) {
			View view=null;
			// A cached view may have been reclaimed through its soft reference, in which case the
			// row is inflated and cached again.
			if(cacheSparse.get(position) == null){
				view = null;
			}else{
				view = cacheSparse.get(position).get();
			}
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mine_diary_reward_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position,new SoftReference<View>(view));
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// All ten rows get identical text, since none of these values depend on position.
			holder.nameTv.setText(Test.getTestNickname());
			holder.rewardTimeTv.setText("02-12 08:30");
			holder.rewardTv.setText("2元");
			mImageFetcher.loadImage(Test.getUrl(), holder.headImageView, 50, 50);
			return view;
		}
		
		class ViewHolder {
			 ImageView headImageView;
			 TextView nameTv;
			 TextView rewardTv;
			 TextView rewardTimeTv;
			public ViewHolder(View v) {
				headImageView=(ImageView) v.findViewById(R.id.reward_item_ico);
				rewardTimeTv=(TextView) v.findViewById(R.id.reward_item_time);
				rewardTv=(TextView) v.findViewById(R.id.reward_item_price);
				nameTv=(TextView) v.findViewById(R.id.reward_item_name);
			}
		}
	}

}
