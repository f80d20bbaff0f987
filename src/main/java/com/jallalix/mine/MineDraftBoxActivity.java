/*
 * Shows the diary drafts stored locally through DiaryDraftOper as a list, and lets the user edit
 * or delete them. Each load reads one page of up to 15 drafts and replaces dataList, and then
 * MyAdapter binds each draft's title, time, text preview and images. The header's right-hand text
 * switches isEdit, which shows or hides each row's delete button. Tapping a row opens
 * ReleaseDiaryActivity2 with request code 11, and a result code of 12 reloads page 1. A confirmed
 * delete also reloads page 1.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.db.DiaryDraftOper;
import com.example.android.bitmapfun.util.ImageCache2;
import com.renraRix.ImageFetcher;
import com.jallalix.mine.entity.DiaryDraft;
import com.fentevel.jallalix.R;
import com.util.Dialog;
import com.util.ShowLog;
import com.util.Utils;
import com.view.FaceLayout;

import java.lang.ref.SoftReference;
import java.util.List;

public class MineDraftBoxActivity extends ListViewBaseActivity {
	private MyAdapter myAdapter;
	private ImageCache2 imageCache2;
	private FaceLayout faceLayout;
	private ImageFetcher headImageFetcher;

	private List<DiaryDraft> dataList;
	private DiaryDraftOper diaryDraftOper;
	/**
	 * Row marker backgrounds, picked by position modulo 4; for example, row 5 gets home_time2
	 * because 5 % 4 = 1.
	 */
	private int[] round = new int[] { R.drawable.home_time1,
			R.drawable.home_time2, R.drawable.home_time3, R.drawable.home_time4 };

	/**
	 * When true, every bound row shows its delete button; the header text toggles it.
	 */
	private boolean isEdit = false;
	private TextView rightText;

	@Override
	protected String getTitleName() {
		// Besides returning the title, this wires the header's right text as an edit/cancel
		// toggle. notifyDataSetChanged makes getView run again on the visible rows so delete
		// visibility follows isEdit; myAdapter is only created in setListAdapter.
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("编辑");
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					isEdit = false;
					rightText.setText("编辑");
				} else {
					isEdit = true;
					rightText.setText("取消");
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		return "草稿箱";
	}

	/**
	 * refreshType is ignored, so pull-to-refresh and load-more both go to the local page query.
	 */
	@Override
	protected void getData(int refreshType, int pageNo) {
		getData(pageNo);
	}

	@Override
	protected void setListAdapter(ListView listView) {
		// The image cache, face parser and head fetcher must exist before getView first runs,
		// which is why they are built ahead of the adapter; page 1 is then loaded at once.
		imageCache2 = new ImageCache2(context, "catch");
		faceLayout = new FaceLayout(context);
		headImageFetcher = new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		getData(1);
	}

	/**
	 * The DiaryDraftOper is created lazily on first use. Each call replaces dataList with the
	 * requested page of 15 instead of appending, so a later page shows only its own drafts; the
	 * empty view follows whether that page had any rows.
	 */
	private void getData(int pageNo) {
		if (diaryDraftOper == null)
			diaryDraftOper = new DiaryDraftOper(context);
		dataList = diaryDraftOper.getScrollData(pageNo, 15);
		loadComplete();
		if (dataList == null || dataList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen's result code 12 triggers a reload from page 1; any other code leaves
		// the list as it is.
		if (resultCode == 12) {
			getData(1);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first load dataList can be null, which gives zero rows.
			return dataList == null ? 0 : dataList.size();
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
			// Rows are cached per position in cacheSparse as soft references rather than recycled
			// through convertView. A cleared or missing reference inflates a new row, and a cached
			// row is reused only for the same position.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}

			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.home_fragment_home_item_xlistview2, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (isEdit) {
				holder.delBtn.setVisibility(View.VISIBLE);
			} else {
				holder.delBtn.setVisibility(View.GONE);
			}
			holder.releaseInfoLayout.setVisibility(View.GONE);
			holder.titleTv.setText(dataList.get(position).diaryTitle);
			holder.createTv.setText(dataList.get(position).createtime);
			holder.roundView.setBackgroundResource(round[position
					% round.length]);

			// Only the text before the first "<@img>" marker is previewed; for example,
			// "hello<@img>pic" shows "hello". Exceptions are printed and the previous text stays.
			try {
				if (dataList.get(position).diaryContent != null)
					holder.contentTv.setText(faceLayout
							.getHtmlContent(dataList.get(position).diaryContent
									.split("<@img>")[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cached row keeps the thumbnails added when it was last bound, so they are cleared
			// before the new ones are added.
			holder.imgLayout.removeAllViews();

			ShowLog.showLog("diaryContent="
					+ dataList.get(position).diaryContent);
			int showType = 0;
			// 0：没有图片；1：一张图片；3：多张图片
			String[] showpics = dataList.get(position).imageArr == null ? new String[0]
					: dataList.get(position).imageArr.split(";");
			if (dataList.get(position).imageArr != null
					&& !dataList.get(position).imageArr.equals("")) {
				if (showpics.length > 1) // 多于1张图片
					showType = 3;
				else
					showType = 1; // 只有一张
			}

			try {
				switch (showType) {
				case 0: // 没有图片
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.GONE);
					break;
				case 1: { // 1张
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.VISIBLE);
					final int wid = ((int) (120 * Utils
							.getDensity(context)));
					final int hig = ((int) (80 * Utils
							.getDensity(context)));

					// One image goes into the left image view, requested at 120 by 80.
					imageCache2.setBestBitmap(context, showpics[0],
							holder.leftImageView, 120, 80, null, 0);
					break;
				}
				case 2: {
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					holder.imgLayout.addView(getImageView(-1, showpics[0]));
					break;
				}
				case 3:
				case 4: {
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					// At most three thumbnails are shown; for example, five paths show only the
					// first three.
					int size = 0;
					if (showpics.length > 3)
						size = 3;
					else
						size = showpics.length;
					for (int i = 0; i < size; i++) {
						holder.imgLayout.addView(getImageView(i, showpics[i]));
					}
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The draft itself is passed to the editor under "content"; request code 11 sends the
			// result back to onActivityResult.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ReleaseDiaryActivity2.class);
					intent.putExtra("content",
							dataList.get(position));
					startActivityForResult(intent, 11);
				}
			});

			// A delete removes the draft by its id only after confirmation, and then reloads page
			// 1, which also resets paging.
			holder.delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog.showTopicDialogs("确定删除日记？", context,
							new Dialog.DialogClickBack() {

								@Override
								public void define() {
									diaryDraftOper
											.delete(dataList.get(position).id);
									getData(1);
								}

								@Override
								public void cancel() {
								}
							});
				}
			});

			return view;
		}

		/**
		 * 返回对应的图片组件
		 * 
		 * @param position 图片编号，-1 表示单张整宽图片
		 * @param url 图片链接
		 */
		@SuppressWarnings("deprecation")
		private View getImageView(int position, String url) {
			// widthTotal is the screen width minus 70dp, split into three equal thumbnails; e.g.
			// 1080px at density 3 gives 870px, so 290px each, 246px high.
			ImageView img = new ImageView(context);
			final int widthTotal = ((int) (Utils
					.getDisplayWidth(context) - 70 * Utils
					.getDensity(context)));
			// This is the thumbnail width converted back to density-independent units for
			// setBestBitmap; for example, 870px / 3 / 3 gives 96.
			final int width = ((int) (widthTotal / 3 / Utils
					.getDensity(context)));
			// Position -1 loads one wide image at the screen width minus 50dp through the
			// inherited mImageFetcher, with a wrap-content height.
			if (position == -1) {
				final int widthB = ((int) (Utils
						.getDisplayWidth(context) - 50 * Utils
						.getDensity(context)));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthB, LinearLayout.LayoutParams.WRAP_CONTENT);
				mImageFetcher.loadImage(url, img, params, widthB);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTotal
						/ 3, (int) (widthTotal / 3 * 0.85));
				// Every thumbnail after the first gets a 5dp left gap.
				if (position != 0) {
					params.setMargins(
							(int) (5 * Utils.getDensity(context)), 0,
							0, 0);
				}
				img.setLayoutParams(params);
				// Whatever imageCache2 already holds for the url is shown first, and then
				// setBestBitmap is asked for a bitmap sized width by 85% of width.
				img.setImageBitmap(imageCache2.getBitmap(url));
				imageCache2.setBestBitmap(context, url, img, width,
						(int) (width * 0.85), null, 0);
			}
			return img;
		}

		/**
		 * Holds the row's child views, found once at inflation and kept in the view's tag so that
		 * rebinding skips the lookups.
		 */
		class ViewHolder {

			View roundView;
			View releaseInfoLayout;
			TextView titleTv;
			TextView contentTv;
			TextView nameTv;
			TextView readCountTv;
			TextView createTv;
			ImageView leftImageView;
			LinearLayout imgLayout;
			TextView delBtn;

			public ViewHolder(View view) {
				roundView = view.findViewById(R.id.round);
				releaseInfoLayout = view
						.findViewById(R.id.quan_list_itme_releaseLayout);
				delBtn=(TextView) view
						.findViewById(R.id.quan_list_itme_delId);
				titleTv = (TextView) view
						.findViewById(R.id.home_list_itme2_title);
				contentTv = (TextView) view
						.findViewById(R.id.home_list_itme2_content);
				nameTv = (TextView) view
						.findViewById(R.id.quan_list_itme_nameId);
				readCountTv = (TextView) view
						.findViewById(R.id.quan_list_itme_readCountId);
				createTv = (TextView) view
						.findViewById(R.id.quan_list_itme_creatTimeId);
				leftImageView = (ImageView) view
						.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout = (LinearLayout) view
						.findViewById(R.id.quan_list_itme_belove_imgLayout);
			}
		}

	}

}
