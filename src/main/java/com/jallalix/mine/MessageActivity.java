/*
 * Shows a message list whose rows slide sideways to reveal a delete button. context,
 * mImageFetcher, cacheSparse, mScrollImpl and mParams are inherited rather than declared here.
 * setListAdapter installs MyAdapter, which reports a fixed 15 rows filled from Test helper values
 * and a fixed time text. getData posts a paged request and calls loadComplete on both success and
 * failure, so the base class hears the load ended either way. A row's delete button plays a delete
 * animation and, when it ends, calls remove with that row's position.
 */
package com.jallalix.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Test;
import com.base.HorizontalSlideDeleteListViewBaseActivity;
import com.chat.lin.ChatDetailActivity;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.view.HorizontalSlideAdapter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心
 */
public class MessageActivity extends HorizontalSlideDeleteListViewBaseActivity {

	private MyAdapter myAdapter;

	@Override
	protected String getTitleName() {
		return "我的消息";
	}

	public class MyAdapter extends HorizontalSlideAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		// 定义删除Item项点击监听事件
		private DeleteButtonOnclickImpl mDelOnclickImpl = new DeleteButtonOnclickImpl();

		private class DeleteButtonOnclickImpl implements View.OnClickListener {

			public void onClick(View v) {
				// The button's tag is the row's ViewHolder, set in getView, so holder.position is
				// the row most recently bound to this view.
				final ViewHolder holder = (ViewHolder) v.getTag();
				Toast.makeText(context, "删除第" + holder.position + "项", Toast.LENGTH_SHORT).show();
				Animation deleteAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_item_delete);
				// The listener is attached just after the animation starts; the removal happens
				// only in onAnimationEnd.
				holder.scrollView.startAnimation(deleteAnimation);
				// 动画结束后
				deleteAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// getItem returns the boxed position, so toString and parseInt give the
						// same number back; row 3 leads to remove(3).
						remove(Integer.parseInt(getItem(holder.position).toString()));
					}
				});
			}
		}

		/**
		 * 设置项点击监听事件
		 */

		@Override
		public void setItemOnClick() {
			// Every row opens ChatDetailActivity with no extras, whichever row was tapped.
			Intent intent = new Intent(context, ChatDetailActivity.class);
			startActivity(intent);
		}

		@Override
		public void remove(int position) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are cached per position as soft references in cacheSparse instead of reusing
			// convertView. A missing or cleared entry inflates and caches a new row, so each
			// position keeps its own view until the collector clears it.
			View v = (cacheSparse.get(position) == null ? null : cacheSparse.get(position).get());
			ViewHolder holder = null;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.mine_message_item, null);
				holder = new ViewHolder(v);
				v.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(v));
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Set on every bind, for cached and fresh rows alike.
			holder.scrollView.setOnTouchListener(mScrollImpl);
			holder.titleTv.setText(Test.getTestNickname());
			holder.contentTv.setText(Test.getTitle());
			holder.timeTv.setText("08-23");
			mImageFetcher.loadImage(Test.getUrl(), holder.imageViewIco, 60, 60);
			Test.getBooleanRandom();

			// Rebinding refreshes the position and the delete button's tag, so the delete listener
			// acts on this row.
			holder.position = position;
			holder.deleteButton.setTag(holder);
			// The horizontal offset is reset to 0 on each bind, so a row always comes back
			// unscrolled.
			holder.scrollView.scrollTo(0, 0);
			return v;
		}

		@Override
		public int getCount() {
			// Fixed at 15, the same as the pageSize sent in getData; the response is not used for
			// the count.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			public ViewHolder(View v) {
				contentLayout = v.findViewById(R.id.message_item_content_layout);
				scrollView = (HorizontalScrollView) v.findViewById(R.id.message_item_scrollview);
				imageViewIco = (ImageView) v.findViewById(R.id.message_item_ico);
				titleTv = (TextView) v.findViewById(R.id.message_item_title);
				contentTv = (TextView) v.findViewById(R.id.message_item_content);
				timeTv = (TextView) v.findViewById(R.id.message_item_time);
				deleteButton = (TextView) v.findViewById(R.id.item_delete);
				contentLayout.setLayoutParams(mParams);
				// All holders share the one mDelOnclickImpl instance, which tells rows apart only
				// by the button's tag.
				deleteButton.setOnClickListener(mDelOnclickImpl);
			}

			private TextView deleteButton;
			HorizontalScrollView scrollView;
			ImageView imageViewIco;
			TextView titleTv, contentTv, timeTv;
			View contentLayout;// 与屏幕同宽的布局
			private int position;// item的位置
		}
	}

	@Override
	protected void getData(int refreshType, int pageNo) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The request sends type 0, the requested pageNo and a page size of 15. The response body
		// is not parsed here.
		params.put("queenCircleBean.issueTwoLevelType", 0);
		params.put("pageNo", pageNo);
		params.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_PRODUCT_COMMENT, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	protected void setListAdapter(ListView listView) {
		// Set before the adapter is created, so row icons show the head drawable while their
		// images load.
		mImageFetcher.setLoadingImage(R.drawable.head);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
	}
}
