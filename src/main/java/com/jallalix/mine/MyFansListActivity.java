/*
 * Shows either the signed-in user's fans (type 0) or the users they follow (any other type),
 * loaded from the server 15 per page. type is set only in getTitleName from the intent extra, and
 * the fetch, adapter and button code all branch on it. Both fetchers send the same parameters to
 * different URLs. Page 1 clears the list, later pages append to it, and pull-to-load stays on
 * while fewer rows are held than the server's total. The row button adds or cancels a follow, and
 * on success the row is updated locally and MineFragment.isRefresh is set.
 */
package com.jallalix.mine;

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

import com.base.ListViewBaseActivity;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.base.MineFragment;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.Fans;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;
import com.util.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFansListActivity extends ListViewBaseActivity {
	private MyAdapter myAdapter;
	private List<Fans> dataList;
	/**
	 * 0 selects the fans list and anything else the following list; the default is 0 when the
	 * extra is absent.
	 */
	private int type;

	@Override
	protected String getTitleName() {
		type=getIntent().getIntExtra("type", 0);
		return type==0? "粉丝":"关注";
	}

	@Override
	protected void getData(int refreshType, int pageNo) {
		// refreshType is ignored, and only pageNo chooses what to fetch.
		if(type==0) fansList(pageNo);
		else followList(pageNo);
	}

	@Override
	protected void setListAdapter(ListView listView) {
 
		// getCount reads dataList.size() without a null check, so the list must exist before the
		// adapter is attached.
		dataList=new ArrayList<Fans>();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		if(type==0) fansList(1);
		else followList(1);
	}
	/**
	 * 我的粉丝列表
	 */
	private void fansList(final int pageNo)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// The request carries the current user's id, the page number and a fixed page size of 15.
		map.put("userBean.userId", UserLoginState.getUserInfo().userId);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.FANS_LIST, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(MyFansListActivity.this) {

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						loadComplete();
						// A missing total defaults to "0", but a non-numeric value makes
						// Integer.parseInt throw.
						String total = JsonUtil.getJsonValueByKey(result,
								"total", "0");
						totalcount = Integer.parseInt(total);
						String res = JsonUtil.getJsonValueByKey(result, "list");
						// Page 1 replaces the list and other pages append to it. For example, with
						// a total of 40, load-more stays on after pages 1 and 2 (15 and 30 rows)
						// and turns off once page 3 brings 40.
						if ((dataList != null) && (pageNo == 1))
							dataList.clear();
						else if (dataList == null)
							dataList = new ArrayList<Fans>();
						dataList.addAll(JsonUtil.toObjectList(res,
								Fans.class));
						myAdapter.notifyDataSetChanged();
						if ((dataList != null)
								&& (totalcount > dataList.size()))
							xPullView.setPullLoadEnable(true);
						else
							xPullView.setPullLoadEnable(false);
						if ((dataList == null) || (dataList.isEmpty()))
							emptyView.setVisibility(View.VISIBLE);
					}

					// On failure, rows already loaded are kept, and the empty view appears only
					// when nothing was loaded.
					@Override
					public void onResponseFailed(String proMessage) {
						super.onResponseFailed(proMessage);
						loadComplete();
						if ((dataList == null) || (dataList.isEmpty()))
							emptyView.setVisibility(View.VISIBLE);
					}

				});
		apiCaller.call(requestEntity, MyFansListActivity.this);
	}
	/**
	 * 我的关注列表
	 */
	private void followList(final int pageNo)
	{
		// Same flow as fansList, but the request goes to FOLLOW_LIST.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userBean.userId", UserLoginState.getUserInfo().userId);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.FOLLOW_LIST, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(MyFansListActivity.this) {

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						loadComplete();
						String total = JsonUtil.getJsonValueByKey(result,
								"total", "0");
						totalcount = Integer.parseInt(total);
						String res = JsonUtil.getJsonValueByKey(result, "list");
						if ((dataList != null) && (pageNo == 1))
							dataList.clear();
						else if (dataList == null)
							dataList = new ArrayList<Fans>();
						dataList.addAll(JsonUtil.toObjectList(res,
								Fans.class));
						myAdapter.notifyDataSetChanged();
						if ((dataList != null)
								&& (totalcount > dataList.size()))
							xPullView.setPullLoadEnable(true);
						else
							xPullView.setPullLoadEnable(false);
						if ((dataList == null) || (dataList.isEmpty()))
							emptyView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResponseFailed(String proMessage) {
						super.onResponseFailed(proMessage);
						loadComplete();
						if ((dataList == null) || (dataList.isEmpty()))
							emptyView.setVisibility(View.VISIBLE);
					}

				});
		apiCaller.call(requestEntity, MyFansListActivity.this);
	}
	/**
	 * 取消关注
	 */
	private void cancelFollow(final int position,String id){
		// There is no failure override, so failures get only the default callback's handling. In
		// fans mode a success flips the row back to not-mutual, so its button offers follow again;
		// in following mode the row is removed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userBean.userId", UserLoginState.getUserInfo().userId);
		map.put("userBean.toUserId", id);
		RequestEntity requestEntity = new RequestEntity(URLUtils.CANCEL_FOLLOW, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(MyFansListActivity.this) {

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "取消关注");
						MineFragment.isRefresh=true;
						if(type==0)
						dataList.get(position).isMutualConcern="0";
						else dataList.remove(position);
						myAdapter.notifyDataSetChanged();
					}

				});
		apiCaller.call(requestEntity, MyFansListActivity.this);
	}
	/**
	 * 加关注
	 */
	private void addFollow(final int position,String id){
		// A success marks the fan as mutually followed, so the button reads as already followed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userBean.userId", UserLoginState.getUserInfo().userId);
		map.put("userBean.toUserId", id);
		RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_FOLLOW, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(MyFansListActivity.this) {

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "关注成功");
						MineFragment.isRefresh=true;
						dataList.get(position).isMutualConcern="1";
						myAdapter.notifyDataSetChanged();
					}

				});
		apiCaller.call(requestEntity, MyFansListActivity.this);
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * The highest position animated so far; a row animates only the first time a position
		 * beyond it is bound.
		 */
		private int lastPosition = -1;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Uses the same per-position soft-reference row cache instead of convertView.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}

			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mine_fans_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.nameTv.setText(dataList.get(position).nickName);
			holder.sickTv.setText("病例："+dataList.get(position).MajorDisease);
			holder.signTv.setText("签名："+dataList.get(position).signature);
			// In fans mode the label follows isMutualConcern, which must not be null because
			// equals is called on it; in following mode the button always offers cancel.
			if(type==0){
				if (dataList.get(position).isMutualConcern.equals("0"))
					holder.fansBtn.setText("关注");
				else
					holder.fansBtn.setText("已关注");
			}else holder.fansBtn.setText("取消");

			mImageFetcher.loadImage(dataList.get(position).userImage,
					holder.imageViewIco, 70, 70);

			// Because of this guard, scrolling back up binds rows without any animation.
			if (position > lastPosition) {
				Animation animation = AnimationUtils.loadAnimation(context,
						position > lastPosition ? R.anim.list_up_from_bottom
								: R.anim.list_down_from_top);
				view.startAnimation(animation);
				lastPosition = position;
			}
			holder.fansBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In fans mode "0" means not yet followed back, so a tap follows; any other
					// value cancels the follow. In following mode a tap always cancels.
					if(type==0){
						if (dataList.get(position).isMutualConcern.equals("0")){
							addFollow(position, dataList.get(position).userId);
						}
						else{
							cancelFollow(position, dataList.get(position).userId);
						}
					}else{
						cancelFollow(position, dataList.get(position).userId);
					}
				}
			});
			// A row tap opens the user's detail screen, passing their userId as "id".
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, MineDetailActivity.class);
					intent.putExtra("id", dataList.get(position).userId);
					startActivity(intent);
				}
			});
			return view;
		}

		/**
		 * Holds the row's child views, found once at inflation and kept in the view's tag.
		 */
		class ViewHolder {
			ImageView imageViewIco;
			TextView nameTv;
			TextView sickTv;
			TextView signTv;
			TextView  fansBtn;

			public ViewHolder(View view) {
				imageViewIco = (ImageView) view.findViewById(R.id.mine_fans_ico);
				nameTv = (TextView) view.findViewById(R.id.mine_fans_name);
				signTv = (TextView) view.findViewById(R.id.mine_fans_sign);
				sickTv = (TextView) view.findViewById(R.id.mine_fans_sick);
				fansBtn = (TextView) view.findViewById(R.id.mine_fans_btn);
			}
		}

	}

}
