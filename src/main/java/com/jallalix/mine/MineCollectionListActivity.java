/*
 * Shows a paged list of the logged-in user's collected diaries. setListAdapter builds the avatar
 * fetcher, the row list and the adapter, then requests page 1, while getData requests whatever
 * page the base class asks for. getCollectList posts the user id, the page number and a page size
 * of 15, then replaces or extends the rows from "diaryList" and updates the total and the empty
 * view. Tapping a row opens the diary detail, or, when the diary id is empty, offers to delete the
 * collection and then reloads page 1. Row views come from a position-keyed soft-reference cache
 * rather than from convertView.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.config.URLUtils;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.DiaryListEntity;
import com.jallalix.mine.entity.Showpic;
import com.fentevel.jallalix.R;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.FaceLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏 页面：分页加载收藏的日记列表
 */

public class MineCollectionListActivity extends ListViewBaseActivity {
	/**
	 * Loads avatars with the head drawable as placeholder, separate from the inherited
	 * mImageFetcher used for diary pictures.
	 */
	private ImageFetcher headImageFetcher;
	/**
	 * Rows accumulated across pages; it is created in setListAdapter, so the adapter and
	 * getCollectList depend on that having run first.
	 */
	private List<DiaryListEntity> dataList;
	private MyAdapter myAdapter;
	private FaceLayout faceLayout;
	/**
	 * Row badge backgrounds cycled by position: position 5 gets 5 % 4 = 1, home_time2.
	 */
	private int[] round = new int[] { R.drawable.home_time1,
			R.drawable.home_time2, R.drawable.home_time3, R.drawable.home_time4 };

	@Override
	protected String getTitleName() {
		return "我的收藏";
	}

	@Override
	protected void getData(int refreshType, int pageNo) {
		getCollectList(pageNo);
	}

	@Override
	protected void setListAdapter(ListView listView) {
		faceLayout = new FaceLayout(context);
		headImageFetcher = new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		this.dataList = new ArrayList<DiaryListEntity>();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		getCollectList(1);
	}

	/**
	 * Page 1 replaces the rows and any other page appends to them, 15 rows per page.
	 */
	private void getCollectList(final int pageNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.COLLECT_LIST,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// Clearing inside the success callback rather than before the request keeps the
				// old rows on screen until the new page arrives.
				if (pageNo == 1) {
					dataList.clear();
				}
				String res = JsonUtil.getJsonValueByKey(result, "diaryList", "");
				dataList.addAll(JsonUtil.toObjectList(res,
						DiaryListEntity.class));
				myAdapter.notifyDataSetChanged();
				// Load-more stays enabled while the server total exceeds the rows held.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total", "0"));
				isShowLoadMore(dataList);
				if (dataList == null || dataList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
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

	/**
	 * Takes the collection id, not the diary id; on success the list restarts from page 1,
	 * dropping later pages that had been loaded.
	 */
	private void delCollectList(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("diaryBean.collectId", id);
		RequestEntity requestEntity = new RequestEntity(URLUtils.DEL_COLLECT,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "删除成功！");
				getCollectList(1);
			}
		});
		apiCaller.call(requestEntity, this);
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Highest position animated so far; only rows beyond it slide in, so scrolling back up
		 * shows rows without animation.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is not used; views come from the per-position cache in getViewItem.
			View v = getViewItem(position);
			if (position > lastPosition) {
				Animation animation = AnimationUtils.loadAnimation(context,
						(position > lastPosition) ? R.anim.list_up_from_bottom
								: R.anim.list_down_from_top);
				v.startAnimation(animation);
				lastPosition = position;
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MineDiaryDetailActivity.class);
					// The listener reads dataList at click time through the captured position.
					intent.putExtra("id", dataList.get(position).diaryId);
					// An empty diary id means the diary was deleted: offer to remove the collection
					if (dataList.get(position).diaryId.equals("")) {
						Dialog.showTopicDialogs("该日记已被删除！是否取消收藏？", context,
								new Dialog.DialogClickBack() {
									@Override
									public void define() {
										// collect_id is what delCollectList sends as
										// diaryBean.collectId.
										delCollectList(dataList.get(position).collect_id);
									}

									@Override
									public void cancel() {
									}
								});
					} else {
						startActivity(intent);
					}
				}
			});
			return v;
		}

		/**
		 * Child views are looked up once per inflated row and kept as that view's tag.
		 */
		class ViewHolder {
			View roundView;
			View sexView;
			TextView titleTv;
			TextView contentTv;
			TextView nameTv;
			TextView readCountTv;
			TextView createTv;
			ImageView headImageView;
			ImageView leftImageView;
			LinearLayout imgLayout;

			public ViewHolder(View v) {
				roundView = v.findViewById(R.id.round);
				sexView = v.findViewById(R.id.quan_list_itme_sexId);
				titleTv = (TextView) v.findViewById(R.id.home_list_itme2_title);
				contentTv = (TextView) v
						.findViewById(R.id.home_list_itme2_content);
				nameTv = (TextView) v.findViewById(R.id.quan_list_itme_nameId);
				readCountTv = (TextView) v
						.findViewById(R.id.quan_list_itme_readCountId);
				createTv = (TextView) v
						.findViewById(R.id.quan_list_itme_creatTimeId);
				headImageView = (ImageView) v
						.findViewById(R.id.quan_list_itme_headImgId);
				leftImageView = (ImageView) v
						.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout = (LinearLayout) v
						.findViewById(R.id.quan_list_itme_belove_imgLayout);
			}
		}

		private View getViewItem(int position) {
			ViewHolder holder;
			// Cache entries are SoftReferences, so a view may have been reclaimed; a missing entry
			// and a cleared reference both lead to a fresh inflate.
			View view = cacheSparse.get(position) == null ? null
					: cacheSparse.get(position).get();
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.home_fragment_home_item_xlistview2, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameTv.setText(dataList.get(position).nickName);
			holder.titleTv.setText(dataList.get(position).diaryTitle);
			holder.createTv.setText(dataList.get(position).createtime);
			holder.readCountTv.setText(dataList.get(position).browseCount
					+ " ℃");
			holder.roundView.setBackgroundResource(round[position
					% round.length]);
			try {
				// Only the text before the first "<@img>" marker is rendered, e.g. "abc<@img>x"
				// shows "abc"; if this throws, a cached view keeps its earlier text.
				if (dataList.get(position).diaryContent != null)
					holder.contentTv
							.setText(faceLayout
									.getHtmlContent(dataList.get(position).diaryContent
											.split("<@img>")[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dataList.get(position).sex.equals("1")) {
//				man
				holder.sexView.setBackgroundResource(R.drawable.home_man);
			} else {
//				female
				holder.sexView.setBackgroundResource(R.drawable.home_female);
			}
			headImageFetcher.loadImage(dataList.get(position).userImage,
					holder.headImageView, 35, 35);
			// Cleared on every bind because a cached view is rebound for the same position and
			// would otherwise stack images.
			holder.imgLayout.removeAllViews();
			try {
				List<Showpic> showpics = JsonUtil.toObjectList(
						dataList.get(position).compshowpic, Showpic.class);
				// showType picks the picture layout: 0 none, 1 left thumbnail, 2 one full-width
				// picture, 3 and 4 up to three thumbnails; a non-numeric value or missing picture
				// throws and is caught below, leaving the visibility from the previous bind.
				switch (Integer
						.parseInt((dataList.get(position).showType))) {
				case 0:
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.GONE);
					break;
				case 1:
					// 左图
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(showpics.get(0).showpic,
							holder.leftImageView, 120, 80);
					break;
				case 2:
					// 通栏
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					holder.imgLayout.addView(getImageView(-1,
							showpics.get(0).showpic));
					break;
				case 3:
				case 4:
					// 上相框
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					int shownCount = 0;
					// Caps the row at three pictures: five pictures show the first three.
					if (showpics.size() > 3) {
						shownCount = 3;
					} else {
						shownCount = showpics.size();
					}
					for (int n = 0; n < shownCount; n++) {
						holder.imgLayout.addView(getImageView(n,
								showpics.get(n).showpic));
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	private View getImageView(int index, String imgUrl) {
		ImageView imageView = new ImageView(context);
		// Screen width minus 60dp, in pixels; at 1080px and density 3 this is 1080 - 180 = 900, so
		// each thumbnail is 300px wide and 255px tall.
		int widthTotal = (int) (Utils.getDisplayWidth(context) - 60 * Utils
				.getDensity(context));
		// One third converted back to dp for the fetcher's requested size: 900 / 3 / 3 = 100,
		// requested as 100 by 85.
		int width = (int) (widthTotal / 3 / Utils.getDensity(context));
		// index -1: single full-width image; otherwise one of up to three thumbnails in a row
		if (index == -1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The params are passed to the fetcher together with the screen width instead of being
			// set on the view here.
			mImageFetcher.loadImage(imgUrl, imageView, params,
					Utils.getDisplayWidth(context));
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTotal / 3,
					(int) ((widthTotal / 3) * 0.85));
			// The first thumbnail sits flush left; later ones get a 5dp left margin as spacing.
			if (index != 0) {
				params.setMargins(
						(int) (5 * Utils.getDensity(context)), 0, 0, 0);
			}
			imageView.setLayoutParams(params);
			mImageFetcher.loadImage(imgUrl, imageView, width,
					(int) (width * 0.85));
		}
		return imageView;
	}
}
