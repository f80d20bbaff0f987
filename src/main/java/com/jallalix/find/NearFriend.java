/*
 * Shows a list of nearby people filled with sample data from Test. The adapter reports ten rows,
 * and getData ends the base class's loading state at once without fetching anything. Each row view
 * is cached per position in the inherited cacheSparse through a SoftReference. On each bind the
 * row gets sample text, a fixed distance and an avatar, slides in the first time the list reaches
 * it, and opens MineDetailActivity when tapped.
 */
package com.jallalix.find;

import android.content.Intent;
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
import com.jallalix.mine.MineDetailActivity;
import com.fentevel.jallalix.R;

import java.lang.ref.SoftReference;

/**
 * @Description: 附近的人
 *
 */
public class NearFriend extends ListViewBaseActivity {

	@Override
	protected String getTitleName() {
		return "附近的人";
	}

	@Override
	protected void getData(int refreshType, int pageNo) {
		loadComplete();
	}

	@Override
	protected void setListAdapter(ListView listView) {
		mImageFetcher.setLoadingImage(R.drawable.head);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	private MyAdapter myAdapter;
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count is fixed, and getItem and getItemId return placeholders because no
			// data list backs the rows.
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
		/**
		 * Highest position rendered so far, and starting at -1 lets row 0 animate.
		 */
		private int lastPosition = -1;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The recycled convertView is ignored in favour of the per-position cache, so position
			// 3 gets its own view back unless its soft reference was cleared.
			final View v=getViewItem(position);
			// Only rows past the furthest one shown animate: moving from 4 to 5 animates, going
			// back to 2 does not. Inside this guard the condition is true, so the up-from-bottom
			// animation is loaded.
			if (position > lastPosition) {
				Animation animation = AnimationUtils.loadAnimation(context,
						(position > lastPosition) ? R.anim.list_up_from_bottom : R.anim.list_down_from_top);
				v.startAnimation(animation);
				lastPosition = position;
			}
			
			// A new listener is set on every bind and replaces the one already on a reused view.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MineDetailActivity.class);
					startActivity(intent);
				}
			});
			
			return v;
		}

		private View getViewItem(int position) {
			// A missing entry and a cleared reference both yield null, which leads to a fresh
			// inflate and a new cache entry.
			View convertView = cacheSparse.get(position) == null ? null : cacheSparse.get(position).get();
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.find_near_friend_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(convertView));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text is rebound on every call, cached views included, and the sick and sign fields
			// get label prefixes.
			holder.nameTv.setText(Test.getTestNickname());
			holder.sickTv.setText("病历:"+Test.getTitle());
			holder.signTv.setText("签名:"+Test.getTitle());
			holder.distanceTv.setText("12.5km");
			// Avatar is requested at 66 by 66.
			mImageFetcher.loadImage(Test.getUrl(), holder.headImageView, 66, 66);
			return convertView;
		}

		class ViewHolder {
			TextView nameTv, sickTv, signTv, distanceTv;
			ImageView headImageView;

			public ViewHolder(View v) {
				nameTv = (TextView) v.findViewById(R.id.find_near_friend_item_name);
				sickTv = (TextView) v.findViewById(R.id.find_near_friend_item_sick);
				signTv = (TextView) v.findViewById(R.id.find_near_friend_item_sign);
				distanceTv = (TextView) v.findViewById(R.id.find_near_friend_item_distance);
				headImageView = (ImageView) v.findViewById(R.id.find_near_friend_item_head);
			}
		}
	
	}
}
