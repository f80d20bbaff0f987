/*
 * Lists the current user's past psychological tests page by page and opens MyTestDetailActivity in
 * history mode for a tapped row. The base class calls getData for a refresh or a load-more.
 * getMyTestResult posts the user id, the page number and a page size of 15. It then replaces or
 * extends listData and updates the adapter, the pull-to-load switch and the empty view. MyAdapter
 * draws each row straight from listData.
 */
package com.jallalix.psychTest;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：我的测试
 */

public class MyTestListActivity extends ListViewBaseActivity {
	private MyAdapter myAdapter;
	private List<MyTestListEntity> listData;

	@Override
	protected void getData(int type, int pageNo) {
		// Type 1 means a fresh load that clears earlier rows; any other value appends the returned
		// page.
		getMyTestResult(type, pageNo);
	}

	@Override
	protected String getTitleName() {
		return "我的测试";
	}

	@Override
	protected void setListAdapter(ListView mListView) {
		listData = new ArrayList<MyTestListEntity>();
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, MyTestDetailActivity.class);
				// Only testLogId and testId are passed, with no "test" extra, so the detail screen
				// fetches the stored result itself.
				intent.putExtra("testLogId", listData.get(position).testLogId);
				intent.putExtra("testId", listData.get(position).testId);
				
				MyTestListActivity.this.startActivity(intent);
			}
		});
		// The first page is requested as soon as the adapter is attached.
		getMyTestResult(1, 1);
	}

	/**
	 * 说明：获取我的测试
	 */
	private void getMyTestResult(final int type, int pageNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("psychTestBean.userId", UserLoginState.getUserInfo().userId);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.MY_TEST_LIST,map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Called first on both success and failure so the pull view ends its loading state
				// whatever the outcome.
				loadComplete();
				if (type == 1 && listData != null) {
					listData.clear();
				}
				// A missing total is read as 0.
				String total = JsonUtil.getJsonValueByKey(result, "total", "0");
				String res = JsonUtil.getJsonValueByKey(result, "psychtestList","");
				listData.addAll(JsonUtil.toObjectList(res, MyTestListEntity.class));
				// Load-more stays on while fewer rows are held than the server total; e.g. with
				// total 40, load-more is on at 15 and 30 rows and turns off at 40.
				if (listData != null && listData.size() < Integer.parseInt(total)) {
					xPullView.setPullLoadEnable(true);
				} else {
					xPullView.setPullLoadEnable(false);
				}
				myAdapter.notifyDataSetChanged();
				// The empty view is shown only when no rows remain after the update.
				if (listData == null || listData.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, this);
	}

	private class MyAdapter extends BaseAdapter {
		private int lastPosition = -1;

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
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
			View view = null;
			// Views are cached per position in cacheSparse through soft references rather than
			// taken from convertView, so a row is rebuilt when its entry is missing or its view
			// has been reclaimed.
			view = cacheSparse.get(position) == null ? null: cacheSparse.get(position).get();
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.mine_test_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameTv.setText(listData.get(position).testName);
			holder.timeTv.setText(listData.get(position).createtime);
			holder.typeTv.setText(listData.get(position).symptom);
			mImageFetcher.loadImage(listData.get(position).testImage, holder.imageViewIco, 70, 70);
			// The animation plays only when a position beyond any shown before appears, so
			// scrolling back up shows rows without it.
			if (position > lastPosition) {
				Animation animation = AnimationUtils.loadAnimation(context,(position > lastPosition) ? R.anim.list_up_from_bottom: R.anim.list_down_from_top);
				view.startAnimation(animation);
				lastPosition = position;
			}
			return view;
		}

		class ViewHolder {
			ImageView imageViewIco;
			TextView nameTv, timeTv, typeTv;

			public ViewHolder(View v) {
				imageViewIco = (ImageView) v.findViewById(R.id.mine_test_ico);
				nameTv = (TextView) v.findViewById(R.id.mine_test_name);
				timeTv = (TextView) v.findViewById(R.id.mine_test_time);
				typeTv = (TextView) v.findViewById(R.id.mine_test_type);
			}
		}
	}
}
