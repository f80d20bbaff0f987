/*
 * Shows another user's profile: a header with avatar, counts and signature, followed by a list
 * that switches between that user's diary groups and medical records through a two-tab bar.
 * setView reads the user id from the launching intent. initView then builds the header and list
 * and starts three requests (profile, diary groups, records), whose callbacks fill userInfo,
 * diaryGroupList and MedicalList and redraw the shared adapter. The field type (5 for diaries, 6
 * for records) is the state that OnClickTab sets and MyAdapter reads to choose both row count and
 * row layout. Two copies of the tab bar are kept in step: one scrolls as a list header, and the
 * other floats above the list once the profile header has scrolled away.
 */
package com.jallalix.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.renraRix.ImageCallBack;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.base.MineFragment;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.DiaryGroupEntity;
import com.jallalix.mine.entity.MedicalEntity;
import com.jallalix.mine.entity.UserInfo;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.view.HorizontalTabView;
import com.view.HorizontalTabView.OnTabClickListener;
import com.view.IXListViewListener;
import com.view.RoundImageView;
import com.view.XPullView;

import io.rong.imkit.RongIM;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineDetailActivity extends SkinableActivity implements OnClickListener, IXListViewListener, OnTabClickListener {
	private ListView xListView;
	private XPullView xPullView;
	private View headView;
	private RoundImageView headImg;
	private ImageFetcher headImageFetcher;
	private ImageView headViewBg;
	private TextView nameTv, signTv, fansTv, focusTv, diaryCountTv;
	private View sexView, jubaoLayout;
	private HorizontalTabView tabLayout;// 顶部浮动
	private HorizontalTabView tabView;// 列表头部tab
	private MyAdapter myAdapter;
	/**
	 * Holds record rows per adapter position behind soft references, so the garbage collector may
	 * reclaim them and getViewItem then inflates a fresh row.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	private Button upBtn;
	public String cityName = "";
	private List<String> tabNames;
	private String userId;
	/**
	 * pageNo is reset to 1 by pull-to-refresh. tabIndex is the tab whose scroll position is saved
	 * into index when the tab changes, and it starts at 0, the diary tab.
	 */
	private int pageNo = 1, totalcount = 0, tabIndex;
	private int[] index = new int[2];// 纪录 listview所有tab的当前 显示位置
	private Animation animationIn, animationOut;
	/**
	 * Row accent colours, cycled by position modulo three in diary rows, so position 3 reuses the
	 * first colour.
	 */
	private int[] colors = { 0xff38cbcb, 0xffffaa26, 0xff8a48c6 };
	private int displayWidth;
	private List<DiaryGroupEntity> diaryGroupList;
	private List<MedicalEntity> MedicalList;
	/**
	 * Selects the list contents: 5 shows diary groups and 6 shows medical records. It starts at 5
	 * to match the first tab.
	 */
	private int type = 5;
	private UserInfo userInfo;
	/**
	 * Set by onRefresh and onLoadMore, and cleared by loadComplete in the success and failure
	 * callbacks of the profile, diary and record requests.
	 */
	boolean isLoading = false;

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_detail);
		// The id extra names the profile being viewed and is sent with the profile, diary and
		// record requests; addFollow reads the same extra again.
		userId = getIntent().getStringExtra("id");
	}

	@Override
	public void initView() {
		animationIn = AnimationUtils.loadAnimation(this.context, R.anim.push_right_in);
		animationOut = AnimationUtils.loadAnimation(this.context, R.anim.push_right_out);
		headImageFetcher = new ImageFetcher(this.context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		// Computed before initHead, which passes it to addTab on both tab bars.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		diaryGroupList = new ArrayList<DiaryGroupEntity>();
		MedicalList = new ArrayList<MedicalEntity>();
		// The views and adapter are set up before the requests start, because each callback writes
		// to header views or calls myAdapter.notifyDataSetChanged.
		init();
		initHead();
		// Both lists are requested at startup, so the records tab usually has data before the user
		// first switches to it.
		getUserInfo();
		getDiaryGroup();
		getMedicalList();
	}

	@Override
	public void setListener() {
		upBtn.setOnClickListener(this);
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (diaryGroupList != null) {
					position = position - 2;
				}
			}
		});

		xListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Position 0 is the profile header. Once it scrolls off (first visible item 1 or
				// more), the floating tabLayout is shown so a tab bar stays reachable.
				if (firstVisibleItem >= 1) {
					if (tabLayout.getVisibility() == View.GONE) {
						tabLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (tabLayout.getVisibility() == View.VISIBLE) {
						tabLayout.setVisibility(View.GONE);
					}
				}
				// The back-to-top button appears only after ten or more items have scrolled past,
				// and that count includes the two header views.
				if (firstVisibleItem >= 10) {
					if (upBtn.getVisibility() == View.GONE) {
						upBtn.setVisibility(View.VISIBLE);
					}
				} else if (firstVisibleItem < 10) {
					if (upBtn.getVisibility() == View.VISIBLE) {
						upBtn.setVisibility(View.GONE);
					}
				}
			}
		});

		// Both bars share this activity as listener; OnClickTab tells them apart by the ids 1 and
		// 2 set in initHead.
		tabView.setOnTabClickListener(this);
		tabLayout.setOnTabClickListener(this);

		findViewById(R.id.mine_detail_chat).setOnClickListener(this);
		findViewById(R.id.mine_detail_focus).setOnClickListener(this);
		findViewById(R.id.mine_detail_more).setOnClickListener(this);
		findViewById(R.id.mine_detail_jubao).setOnClickListener(this);
	}

	private void init() {
		jubaoLayout = findViewById(R.id.mine_detail_jubao_layout);
		upBtn = (Button) findViewById(R.id.home_upbtn);
		upBtn.setVisibility(View.GONE);
		// The report panel stays hidden until the more button toggles it.
		jubaoLayout.setVisibility(View.GONE);
	}

	// ==============headview===========================
	public void initHead() {
		tabNames = new ArrayList<String>();
		tabNames.add("日记");
		tabNames.add("资料");
		tabLayout = (HorizontalTabView) findViewById(R.id.home_tab_layout);
		tabView = new HorizontalTabView(this.context);
		// OnClickTab switches on these ids to find which bar was tapped, so they must stay
		// distinct and match its cases.
		tabLayout.setId(1);
		tabView.setId(2);
		tabView.setTextColor(skinManager.getSkinRes(ObmezaRes.home_bottom_text, context), skinManager.getSkinRes(ObmezaRes.titleBar, context));
		tabLayout.setTextColor(skinManager.getSkinRes(ObmezaRes.home_bottom_text, context), skinManager.getSkinRes(ObmezaRes.titleBar, context));
		tabView.setCursor(R.drawable.home_horizontal_tab_cursor);
		tabLayout.setCursor(R.drawable.home_horizontal_tab_cursor);
		tabView.addTab(tabNames, displayWidth);
		tabLayout.addTab(tabNames, displayWidth);

		headView = LayoutInflater.from(this.context).inflate(R.layout.mine_detail_head, null);
		headViewBg = (ImageView) headView.findViewById(R.id.mine_detail_head_headBg);
		headImg = (RoundImageView) headView.findViewById(R.id.mine_detail_head_headIco);
		nameTv = (TextView) headView.findViewById(R.id.mine_detail_head_name);
		sexView = headView.findViewById(R.id.mine_detail_head_sex);
		signTv = (TextView) headView.findViewById(R.id.mine_detail_head_sign);
		fansTv = (TextView) headView.findViewById(R.id.mine_detail_fansTv);
		focusTv = (TextView) headView.findViewById(R.id.mine_detail_focusTv);
		diaryCountTv = (TextView) headView.findViewById(R.id.mine_detail_diaryCountTv);

		xListView = (ListView) findViewById(R.id.home_newproduct_listid);
		// Header order matters. The profile header is list position 0 and the inline tab bar is
		// position 1, so data rows begin at position 2; the back-to-top and tab-restore code rely
		// on this.
		xListView.addHeaderView(headView);
		xListView.addHeaderView(tabView);

		xPullView = (XPullView) findViewById(R.id.comment_fragment_xpullView);
		// Load-more is switched off on the pull view; refresh is wired to this activity through
		// setIXListViewListener.
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);

		myAdapter = new MyAdapter();
		xListView.setAdapter(myAdapter);
	}

	// init UI
	private void initValue() {
		// An exception while filling the header, for example from a null sex field, is caught and
		// printed here instead of leaving this method.
		try {
			fansTv.setText(userInfo.fansNum);
			focusTv.setText(userInfo.attentionNum);
			diaryCountTv.setText(userInfo.diaryCount);

			nameTv.setText(userInfo.nickName);
			signTv.setText(userInfo.signature);

			// Any value other than "1" shows the female icon; a null sex throws and is caught
			// below.
			if (userInfo.sex.equals("1")) {
				sexView.setBackgroundResource(R.drawable.home_man);
			} else {
				sexView.setBackgroundResource(R.drawable.home_female);
			}
			
			// The image load waits for a layout pass so headViewBg has a measured width and height
			// when setBestBitmap is called.
			ViewTreeObserver observer = headView.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself so the avatar is loaded once, not again on every
					// later layout.
					headImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					headImageFetcher.loadImage(userInfo.userImage, headImg, new ImageCallBack() {
						@Override
						public void onSuccessCallBack(Bitmap bitmap, int count) {
							// The same downloaded bitmap is also drawn into the header background,
							// passed with the background's measured size.
							headImageFetcher.setBestBitmap(bitmap, headViewBg, headViewBg.getWidth(), headViewBg.getHeight(), null, 0);
						}

						@Override
						public void onFailCallBack(String imageurl) {
						}
					}, 0, true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_upbtn:
			// Position 2 is the first data row, just below the profile header and the inline tab
			// bar.
			xListView.setSelection(2);
			break;
		case R.id.mine_detail_chat:
			// Chat needs both an IM instance and a loaded profile; without either, the tap does
			// nothing.
			if (RongIM.getInstance() != null && userInfo != null) {
				// The chat target id is the viewed user's id with a fixed prefix.
				String id = "sunsgo" + userInfo.userId;
				RongIM.getInstance().startPrivateChat(context, id, userInfo.nickName);
			}
			break;
		case R.id.mine_detail_focus:
			addFollow();
			break;
		case R.id.mine_detail_more:
			// Toggles the report panel, sliding it in or out with the animations loaded in
			// initView.
			if (jubaoLayout.getVisibility() == View.VISIBLE) {
				jubaoLayout.startAnimation(animationOut);
				jubaoLayout.setVisibility(View.GONE);
			} else {
				jubaoLayout.startAnimation(animationIn);
				jubaoLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.mine_detail_jubao:
			// Reporting needs the profile to be loaded, because both the dialog text and the
			// report use its nickname and id.
			if (userInfo != null) {
				jubaoLayout.setVisibility(View.GONE);
				showDialogs("您确认举报 “" + userInfo.nickName + "” 违规？");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kept as a field so the dialog's button listeners, created before the dialog itself, can
	 * dismiss it.
	 */
	Dialog aDialog;

	public void showDialogs(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
		// two buttons.
		builder.setTitle("提示").setMessage(content).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				aDialog.dismiss();
				// The report text names both the logged-in user and the reported user with their
				// ids, and is sent as a consultation through addSuggest.
				String content = UserLoginState.getUserInfo().nickName + "(id=" + UserLoginState.getUserInfo().userId + ")" + " 举报 " + userInfo.nickName + "(id=" + userInfo.userId + ")" + "违规";
				addSuggest(content);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				aDialog.dismiss();
			}
		});
		aDialog = builder.create();
		aDialog.show();
	}

	@Override
	public void onRefresh() {
		// isLoading is cleared only in loadComplete, so a second pull while a request is in flight
		// is ignored.
		if (!isLoading) {
			isLoading = true;
			// A pull reloads only the diary groups, even while the records tab is showing.
			pageNo = 1;
			getDiaryGroup();
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		if (!isLoading) {
			isLoading = true;
			pageNo++;
		}
	}

	/**
	 * Clears the loading flag and ends both the refresh and load-more indicators of the pull view.
	 */
	private void loadComplete() {
		isLoading = false;
		if (xListView != null) {
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	@Override
	public void OnClickTab(View v, int position) {
		// Id 1 is the floating bar and id 2 the inline header bar; the other bar is moved to the
		// same tab so both show the same selection.
		switch (v.getId()) {
		case 1:
			tabView.setCurrentTab(position);
			break;
		case 2:
			tabLayout.setCurrentTab(position);
			break;
		}
		switch (position) {
		case 0: // 日记
			type = 5;
			break;
		case 1: // 资料
			type = 6;
			break;
		}
		// A list is fetched again only when it is empty, so switching tabs does not refetch data
		// that is already loaded.
		if (type == 5 && (diaryGroupList == null || diaryGroupList.isEmpty())) {
			getDiaryGroup();
		}
		if (type == 6 && (MedicalList == null || MedicalList.isEmpty())) {
			getMedicalList();
		}
		// Saves the scroll position of the tab being left before tabIndex changes, so the position
		// saved for the new tab can be restored below.
		index[tabIndex] = xListView.getFirstVisiblePosition();
		tabIndex = position;
		myAdapter.notifyDataSetChanged();
		// Positions 0 and 1 are the two headers. A saved 0 or 1, or an unvisited tab's initial 0,
		// is raised to 2 so the new tab opens at its first row with the header scrolled off. For
		// example, leaving diaries at position 7 and returning later selects 7 again.
		if (index[position] <= 1) {
			index[position] = 2;
		}
		xListView.setSelection(index[position]);

		// The clamp above leaves this at 2 or more, so the floating bar is shown in place of the
		// inline bar that has scrolled off.
		if (index[position] >= 2) {
			tabLayout.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.GONE);
		}
	}

	// =============project==================================
	private class MyAdapter extends BaseAdapter {
		/**
		 * Highest position animated so far, so a row animates only the first time the list scrolls
		 * down to it and not when scrolling back up.
		 */
		private int lastPosition = -1;

		@Override
		public int getCount() {
			// An empty or null list for the current tab yields zero rows, leaving only the two
			// headers.
			if (type == 5 && diaryGroupList != null && !diaryGroupList.isEmpty()) {
				return diaryGroupList.size();
			} else if (type == 6 && MedicalList != null && !MedicalList.isEmpty()) {
				return MedicalList.size();
			}
			return 0;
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
			View v = null;
			if (type == 5) {
				v = LayoutInflater.from(MineDetailActivity.this.context).inflate(R.layout.mine_detail_diary_item, null);
				View contentView = v.findViewById(R.id.mine_detail_item_contentView);
				View bgView = v.findViewById(R.id.mine_detail_item_diary_bg);
				TextView countTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_count);
				TextView titleTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_titleTv);
				TextView createTimeTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_creatTimeTv);
				TextView medicalTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_medicalTv);

				// The badge shows a 1-based number, so position 0 reads 1.
				countTv.setText((position + 1) + "");
				titleTv.setText(diaryGroupList.get(position).groupName);
				createTimeTv.setText(diaryGroupList.get(position).createtime);
				medicalTv.setText(diaryGroupList.get(position).symptomName);
				countTv.setTextColor(colors[position % colors.length]);
				bgView.setBackgroundColor(colors[position % colors.length]);

				if (position > lastPosition) {
					Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.list_up_from_bottom : R.anim.list_down_from_top);
					v.startAnimation(animation);
					lastPosition = position;
				}

				// The final position lets the click open the group shown in this row;
				// MineDiaryListActivity receives the group id and type 1.
				contentView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MineDetailActivity.this.context, MineDiaryListActivity.class);
						intent.putExtra("id", diaryGroupList.get(position).diaryGroupId);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
			} else if (type == 6) { // 资料
				v = getViewItem(position);
			}
			return v;
		}

		private View getViewItem(int position) {
			View v = null;
			ViewHolder holder;
			// A cached row is reused only if its soft reference still holds it; a missing entry
			// and a cleared reference both lead to inflating a new row.
			SoftReference<View> refView = cacheSparse.get(position);
			if (refView == null) {
				v = null;
			} else {
				v = refView.get();
			}

			if (v == null) {
				v = LayoutInflater.from(MineDetailActivity.this.context).inflate(R.layout.mine_medical_record_list_item, null);
				holder = new ViewHolder(v);
				v.setTag(holder);
				// The cache key is the adapter position, so each record position keeps its own row
				// view, with its holder stored as the tag.
				cacheSparse.put(position, new SoftReference<View>(v));
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// The top connector line is hidden on the first record and the bottom line is shown
			// only on the last, so with a single record the row hides the top and shows the
			// bottom.
			if (position == 0) {
				holder.line.setVisibility(View.INVISIBLE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}

			if (position == getCount() - 1) {
				holder.line2.setVisibility(View.VISIBLE);
			} else {
				holder.line2.setVisibility(View.GONE);
			}
			// The edit icon is hidden on every record row on this screen.
			holder.editIco.setVisibility(View.INVISIBLE);

			holder.medicalName.setText(MedicalList.get(position).symptomName);
			// Disease age is shown with the year unit appended.
			holder.medicalAge.setText(MedicalList.get(position).diseaseAge + "年");
			holder.hospitalTv.setText(MedicalList.get(position).attendHospital);
			holder.doctoreTv.setText(MedicalList.get(position).attendDoctor);
			holder.medicalDescTv.setText(MedicalList.get(position).symptomDesc);
			return v;
		}

		/**
		 * Caches the record row's child views so a reused row skips the findViewById lookups.
		 */
		class ViewHolder {
			TextView medicalName, medicalAge;
			View editIco;
			TextView hospitalTv, doctoreTv, medicalDescTv;
			View line, line2;

			public ViewHolder(View v) {
				medicalName = (TextView) v.findViewById(R.id.mine_medical_record_list_item_medicalName);
				medicalAge = (TextView) v.findViewById(R.id.mine_medical_record_list_item_medicalAge);
				hospitalTv = (TextView) v.findViewById(R.id.mine_medical_record_list_item_hospital);
				doctoreTv = (TextView) v.findViewById(R.id.mine_medical_record_list_item_doctore);
				medicalDescTv = (TextView) v.findViewById(R.id.mine_medical_record_list_item_desc);
				editIco = v.findViewById(R.id.mine_medical_record_list_item_edit);
				line = v.findViewById(R.id.mine_medical_record_list_item_line);
				line2 = v.findViewById(R.id.mine_medical_record_list_item_line2);
			}
		}

	}

	// ================== fucntion===============================

	// 日记列表
	private void getDiaryGroup() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the viewed user's id is sent; the groups come back under the diaryGroupList key.
		params.put("diaryBean.issueUserId", userId);
		RequestEntity entity = new RequestEntity(URLUtils.DIARY_GROUP_LIST, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(result, "diaryGroupList");
				// The whole list is replaced rather than appended to; the adapter reads this field
				// on its next redraw.
				diaryGroupList = JsonUtil.toObjectList(res, DiaryGroupEntity.class);
				myAdapter.notifyDataSetChanged();

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(entity, this);
	}

	// 资料列表
	private void getMedicalList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("medicaRecordBean.userId", userId);
		RequestEntity entity = new RequestEntity(URLUtils.MEDICAL_LIST, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				JsonUtil.getJsonValueByKey(result, "total", "0");
				String res = JsonUtil.getJsonValueByKey(result, "medicalRecordList");
				// Replaces the records list that the adapter reads when type is 6.
				MedicalList = JsonUtil.toObjectList(res, MedicalEntity.class);
				myAdapter.notifyDataSetChanged();

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(entity, this);
	}

	/**
	 * 获取用户基本信息
	 */
	private void getUserInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		RequestEntity entity = new RequestEntity(URLUtils.QUERY_PERSON_INFO, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// This also calls loadComplete, which clears isLoading, so whichever of the three
				// startup requests returns first ends the refresh state.
				loadComplete();
				String perinfo = JsonUtil.getJsonValueByKey(result, "userInfoMap");
				// initValue runs only when the profile parses to a non-null object; otherwise chat
				// and report stay inactive because they check userInfo.
				userInfo = JsonUtil.toObject(perinfo, UserInfo.class);
				if (userInfo != null) {
					initValue();
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(entity, this);
	}

	// 关注他人
	private void addFollow() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Follows the viewed user on behalf of the logged-in user, so UserLoginState must hold a
		// logged-in user when this runs.
		params.put("userBean.userId", UserLoginState.getUserInfo().userId);
		params.put("userBean.toUserId", getIntent().getStringExtra("id"));
		RequestEntity entity = new RequestEntity(URLUtils.ADD_FOLLOW, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "关注成功");
				MineFragment.isRefresh = true;
			}

			@Override
			public void onResponseFailed(String result) {
				// mDialog is closed here directly because the parent failure handler is not called
				// for result code 2; an IllegalArgumentException from dismiss is caught and
				// printed.
				if (mDialog != null && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				// Result code 2 gets its own already-followed toast; any other failure goes to the
				// default handling.
				if (JsonUtil.getJsonValueByKey(result, "resultCode").equals("2")) {
					ToastUtil.showToast(context, "您已关注过了");
				} else {
					super.onResponseFailed(result);
				}
			}
		});
		apiCaller.call(entity, this);
	}
	

	// 举报（以建议形式提交）
	private void addSuggest(String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The report is submitted as a consultation from the logged-in user, with no image and
		// android as the system type.
		params.put("consultationBean.userid", UserLoginState.getUserInfo().userId);
		params.put("consultationBean.mobile", UserLoginState.getUserInfo().mobile);
		params.put("consultationBean.content", content);
		params.put("consultationBean.image", "");
		params.put("consultationBean.systype", "android");
		RequestEntity entity = new RequestEntity(URLUtils.ADD_CONSULTATION, params);
		// Only success is overridden, so failures are handled by DefaultHttpCallback.
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "举报成功");
			}
		});
		apiCaller.call(entity, this);
	}

}
