/*
 * Shows one diary entry, chosen by the launching intent's "id" extra, as a list header with title,
 * counts, reward avatars and a body of mixed text and images, above a paged list of comments on
 * the diary. initView builds the header and adapter, then starts the detail request and the first
 * comment-page request. Their callbacks fill the header and commentList, then call loadComplete,
 * which clears the isLoading flag that pull-to-refresh and load-more share. pageNo is shared
 * state: refresh, a posted comment and result code 12 from a comment thread reset it to 1, and
 * load-more increments it. Collect and like post to the server only after the detail has loaded.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Test;
import com.config.URLUtils;
import com.getImageUtil.ChoosePhoto;
import com.renraRix.ImageFetcher;
import com.renraRix.SpaceImageDetailActivity;
import com.renraRix.ZoomImageActivity;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.Comment;
import com.jallalix.mine.entity.DiaryDetail;
import com.jallalix.mine.entity.Showpic;
import com.jallalix.psychTest.RewardActivity;
import com.share.ShareActivity2;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.InputBox;
import com.view.XPullView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the header, bottom bar and back-to-top views, and as the pull
 * view's refresh and load-more listener.
 */
public class MineDiaryDetailActivity extends SkinableActivity implements View.OnClickListener, IXListViewListener{
	private ImageFetcher headImageFetcher;
	private List<Comment> commentList;
	private MyAdapter myAdapter;
	private ListView xListView;
	private XPullView xPullView;
	private InputBox inputBox;
	private Button upBtn;
	private LinearLayout contentLayout;
	/**
	 * 1-based page index sent with every comment-list request. Page 1 replaces commentList, and
	 * later pages are appended to it.
	 */
	private int pageNo = 1;
	private ImageView collectionBtn;
	/**
	 * Stays null until the detail request succeeds. addCollect and zan do nothing while it is
	 * null, and zan reads detail.userId from it.
	 */
	private DiaryDetail detail;
	private TextView zanCountTv,hotCountTv,commentCountTv,diaryTitleTv,releaseTimeTv;
	private TextView replyEditTv;
	private ImageView zanImageView;
	/**
	 * The server's comment total, parsed from "total" with "0" as the default. It is compared with
	 * commentList.size() to decide whether load-more stays enabled.
	 */
	private int totalcount =0;
	/**
	 * Row views keyed by adapter position. A SoftReference can be cleared under memory pressure,
	 * and getViewItem then inflates a new view. Entries are never removed, so a position keeps its
	 * view across reloads and is rebound with the new data.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	@Override
	protected void changeSkin() {
	}
	@Override
	public void setView() {
		setContentView(R.layout.mine_diary_detail);
	}
	/**
	 * Reward avatar edge in dp. initView multiplies it by density for the layout size, while
	 * setReWardView passes the dp value itself to loadImage.
	 */
	private int rewardHeadSize = 40;
	/**
	 * One LayoutParams object is shared by all four reward avatar views. It is built in initView
	 * before initHead calls setReWardView.
	 */
	private android.widget.LinearLayout.LayoutParams params;
	@Override
	public void initView() {
		// For example, at density 3 the margin is 30 px and each reward avatar is 120x120 px.
		int marginLeft  = (int) (10*Utils.getDensity(context));
		
		int size = (int) (Utils.getDensity(context)*rewardHeadSize);
		params = new android.widget.LinearLayout.LayoutParams(size, size);
		params.setMargins(marginLeft, 0, 0, 0);
		
		((TextView)findViewById(R.id.title_name)).setText("详情");
		collectionBtn = (ImageView) findViewById(R.id.queen_topic_detail_reply_collection);
		collectionBtn.setOnClickListener(this);
		findViewById(R.id.title_layoutId).setBackgroundColor(0xef40d4d4);
		headImageFetcher = new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		commentList =new ArrayList<Comment>();
		inputBox =(InputBox) findViewById(R.id.queen_topic_detail_inputbox);
		replyEditTv = (TextView) findViewById(R.id.queen_topic_detail_reply_edit);
		zanImageView = (ImageView) findViewById(R.id.queen_topic_detail_reply_zan);
		replyEditTv.setHint("@楼主");
		// init sets upBtn, and initHead sets xListView, xPullView, myAdapter and the header
		// TextViews. The request callbacks below dereference these fields, so the requests start
		// only after both calls.
		init();
		initHead();
		getDiaryDetail();
		getDiaryCommentList();
	}

	@Override
	public void setListener() {
		// upBtn and xListView are assigned in initView and are null before it runs.
		upBtn.setOnClickListener(this);
		replyEditTv.setOnClickListener(this);
		zanImageView.setOnClickListener(this);
		findViewById(R.id.queen_topic_detail_reply_share).setOnClickListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Row index 0 is the header, so the button appears once the tenth comment row is
				// at the top of the list. The visibility checks stop setVisibility from being
				// called on every scroll frame.
				if(firstVisibleItem>=10&&upBtn.getVisibility()==View.GONE ){
					upBtn.setVisibility(View.VISIBLE);
				}else if(firstVisibleItem<10&&upBtn.getVisibility()==View.VISIBLE){
					upBtn.setVisibility(View.GONE);
				}
			}
		});
		inputBox.setSendMessageListener(new InputBox.SendMessageListener() {
			@Override
			public void sendMessage(String title, String message,
					List<String> imgPaths) {
				// The box is hidden before the send. The check for empty content happens in
				// addDiaryComment, so an empty message also closes the box.
				inputBox.setVisibility(View.GONE);
				addDiaryComment(title,message,imgPaths);
			}
		});
		inputBox.KeyboardListener(inputBox);
	}
	private void init(){
		upBtn = (Button) findViewById(R.id.home_upbtn);
		upBtn.setVisibility(View.GONE);
	}
	public void initHead(){
		// Inflating with a null parent means the root's XML layout params are not applied; the
		// view is then attached as the list header.
		View v = LayoutInflater.from(context).inflate(R.layout.mine_diary_detail_head, null);
		View daShang = v.findViewById(R.id.mine_diary_detail_dashangId);
		zanCountTv = (TextView) v.findViewById(R.id.mine_diary_detail_zanCount);
		hotCountTv = (TextView) v.findViewById(R.id.mine_diary_detail_hotCount);
		commentCountTv = (TextView) v.findViewById(R.id.mine_diary_detail_commentCount);
		diaryTitleTv = (TextView) v.findViewById(R.id.mine_diary_detail_title);
		releaseTimeTv = (TextView) v.findViewById(R.id.mine_diary_detail_releaseTime);
		contentLayout = (LinearLayout) v.findViewById(R.id.queen_topic_detail_content_layout);
		LinearLayout reWardLayout = (LinearLayout) v.findViewById(R.id.mine_diary_detail_head_dashangren);
		v.findViewById(R.id.mine_diary_detail_head_dashang_more).setOnClickListener(this);
		setReWardView(reWardLayout);
		daShang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RewardActivity.class);
				startActivity(intent);
			}
		});
		xListView =(ListView) findViewById(R.id.home_newproduct_listid);
		// The header is added before setAdapter, which older Android versions require for ListView
		// header views.
		xListView.addHeaderView(v);
		xPullView = (XPullView) findViewById(R.id.comment_fragment_xpullView);
		// Load-more stays off until a comment page shows that the server total exceeds the rows
		// held.
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);
		myAdapter = new MyAdapter();
		xListView.setAdapter(myAdapter);
	}
	private void setHeadInfo(DiaryDetail detail){
		if(detail!=null){
			// The title, body text and comment text all pass through inputBox.getHtmlContent, so
			// the same markup is rendered in each.
			diaryTitleTv.setText(inputBox.getHtmlContent(detail.diaryTitle));
			releaseTimeTv.setText(detail.createtime);
			zanCountTv.setText("赞  "+detail.supportCount);
			hotCountTv.setText("热度值  "+detail.browseCount);
			commentCountTv.setText("评论  "+detail.commentCount);
			// The diary body is split on the "<@img>" marker. A piece equal to "img:" stands for
			// the next entry of imageArr, in order, and the other non-empty pieces become
			// read-only text blocks.
			// A detail without content has an empty body.
			String [] contentStr = detail.diaryContent == null ? new String[0] : detail.diaryContent.split("<@img>");
			List<String> imgUrl = new ArrayList<String>();
			// For example, "a<@img>img:<@img>b" splits into "a", "img:" and "b", giving text a,
			// then image 0, then text b. If imageArr holds no entries, the marker adds no view,
			// but count still advances.
			List<Showpic> imgsList = JsonUtil.toObjectList(detail.imageArr, Showpic.class);
			int count =0;
			// Clearing the layout first lets a refresh rebuild the body without stacking a second
			// copy under the first.
			contentLayout.removeAllViews();
			for(int n =0;n<contentStr.length;n++){
				if(contentStr[n].equals("img:")){
					if(count<imgsList.size()){
						contentLayout.addView(getImageView(imgsList.get(count).showpic));
					}
					count++;
				}else if(!contentStr[n].equals("")){
					contentLayout.addView(getTextView(contentStr[n]));
				}
			}
		}
	}
	private View getTextView(String str){
		// A disabled EditText from the editor's item layout keeps the editor's text styling while
		// blocking input.
		EditText view = (EditText) LayoutInflater.from(context).inflate(R.layout.mine_release_diary_item_text, null);
		view.setEnabled(false);
		view.setText(inputBox.getHtmlContent(str));
		return view;
	}
	private void setReWardView(LinearLayout layout){
		// Exactly four avatars are added, each loaded from Test.getUrl(). Nothing from detail is
		// read here, and the method runs once, from initHead.
		for(int n =0;n<4;n++){
			View view = LayoutInflater.from(context).inflate(R.layout.mine_diary_detail_reward_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.closefriend_imgView);
			view.setLayoutParams(params);
			mImageFetcher.loadImage(Test.getUrl(), imageView, rewardHeadSize, rewardHeadSize);
			layout.addView(view);
		}
	}

	private ImageView getImageView(final String imgUrl){
		final ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// This local params hides the field of the same name. It sets full width, wrapping height
		// and a 10 px bottom margin, and the loader is given the display width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 10);
		mImageFetcher.loadImage(imgUrl, img, params, Utils.getDisplayWidth(context));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SpaceImageDetailActivity.class);
				intent.putExtra("image", imgUrl);
				// The tapped image's on-screen position and size go to SpaceImageDetailActivity as
				// extras with the URL. overridePendingTransition(0, 0) turns off the default
				// activity transition.
				int [] location= new int[2];
				img.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				intent.putExtra("width", img.getWidth());
				intent.putExtra("height", img.getHeight());
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		return img;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.queen_topic_detail_reply_edit:
			// Replies from the bottom bar always target the diary author; addDiaryComment sends
			// them with parentId 0.
			inputBox.replyTo("@楼主:");
			inputBox.setVisibility(View.VISIBLE);
			inputBox.setEditFocus();
			
			break;
		case R.id.home_upbtn:
			// Selection 1 skips past the header view that was added in initHead.
			xListView.setSelection(1);
			break;
		case R.id.queen_topic_detail_reply_collection:
			addCollect();
			break;
		case R.id.queen_topic_detail_reply_zan:
			zan();
			break;
		case R.id.queen_topic_detail_reply_share:
			Intent shareIntent = new Intent(this, ShareActivity2.class);
			shareIntent.putExtra("url", getResources().getString(R.string.about_url));
			shareIntent.putExtra("message", "心友（SoulFs）--- 心灵健康的朋友");
			startActivity(shareIntent);
			break;
		case R.id.mine_diary_detail_head_dashang_more:
			Intent intent = new Intent(this,DiaryRewardListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void getDiaryDetail(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The diary id comes from the intent's "id" extra, and every request in this class sends
		// it under the same key.
		map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
		RequestEntity requestEntity = new RequestEntity(URLUtils.DIARY_DETAIL, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Only success is overridden here. When this request fails, loadComplete is
				// reached only through the comment request's callbacks.
				loadComplete();
				String res =JsonUtil.getJsonValueByKey(result, "diaryDetail");
				detail = JsonUtil.toObject(res, DiaryDetail.class);
				setHeadInfo(detail);
			}
		});
		apiCaller.call(requestEntity, this);
	}
	private void getDiaryCommentList(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
		map.put("pageNo", pageNo);
		// Pages hold 15 rows. parentId 0 matches the value addDiaryComment sends for comments on
		// the diary itself.
		map.put("pageSize",15);
		map.put("diaryBean.parentId",0);
		RequestEntity requestEntity = new RequestEntity(URLUtils.DIARY_COMMENT_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// Integer.parseInt throws NumberFormatException if "total" holds a non-numeric
				// value.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total", "0"));
				String res =JsonUtil.getJsonValueByKey(result, "commentList");
				// Page 1 replaces the list and later pages are appended to it. Load-more stays
				// enabled while the server total exceeds the rows held. For example, with a total
				// of 40 and 15 rows held, load-more is enabled.
				if(pageNo == 1){
					commentList.clear();
				}
				commentList.addAll(JsonUtil.toObjectList(res,Comment.class));
				myAdapter.notifyDataSetChanged();
				if(commentList!=null&&totalcount>commentList.size()){
					xPullView.setPullLoadEnable(true);
				}else {
					xPullView.setPullLoadEnable(false);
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
	private void addDiaryComment(String title,String message,List<String> imgPaths){
		// Rejection needs the text to be exactly empty with no images, so whitespace-only text is
		// still sent.
		if(message.equals("")&&imgPaths.isEmpty()){
			ToastUtil.showToast(context, "内容不能为空");
		}else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
			map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
			map.put("diaryBean.systype", "android");
			map.put("diaryBean.parentId", 0);
			map.put("diaryBean.commentContent", message);
			Map<String, List<String>> fileListMap = new HashMap<String, List<String>>();
			// All image paths go as file parts under one field name. The list may be empty when
			// there is text.
			fileListMap.put("diaryBean.imageItem", imgPaths);
			MultipartFormEntity multipartFormEntity = new MultipartFormEntity(URLUtils.ADD_DIARY_COMMENT);
			multipartFormEntity.setTextFields(map);
			multipartFormEntity.setFileList(fileListMap);
			upLoad(multipartFormEntity);
		}
		
	}
	
	public void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "评论成功");
				inputBox.cleanEditText();
				// Reloading from page 1 puts the new comment in the list and restarts paging.
				pageNo = 1;
				getDiaryCommentList();
			}
		});
		// The callback set on the entity reaches ApiCaller through the entity's mOnHttpListener
		// field.
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}
	private void addCollect(){
		if(detail!=null){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
			map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
			RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_COLLECT, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					collectionBtn.setSelected(true);
				}
				
				@Override
				public void onResponseFailed(String result) {
					String resultCode = JsonUtil.getJsonValueByKey(result, "resultCode");
					// Code "1" reports failure, and code "2" means the diary is already collected,
					// so the button is also shown as selected. Other codes fall back to the
					// default handler.
					if(resultCode.equals("1")){
						ToastUtil.showToast(context, "收藏失败");
					}else if(resultCode.equals("2")){
						ToastUtil.showToast(context, "您已经收藏过了");
						collectionBtn.setSelected(true);
					}else { 
						super.onResponseFailed(result);
					}
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}
	private void zan(){
		if(detail!=null){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
			map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
			// toUserId is the diary author's id from detail, which is why the detail must be
			// loaded first.
			map.put("diaryBean.toUserId", detail.userId);
			RequestEntity requestEntity = new RequestEntity(URLUtils.DIARY_SUPPORT, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					zanImageView.setImageResource(R.drawable.detail_good2);
				}
				@Override
				public void onResponseFailed(String result) {
					String resultCode = JsonUtil.getJsonValueByKey(result, "resultCode");
					// Code "2" means the diary is already liked, so the liked icon is shown just
					// as on success. Codes other than "1" and "2" go to the default handler.
					if(resultCode.equals("1")){
						ToastUtil.showToast(context, "点赞失败");
					}else if(resultCode.equals("2")){
						ToastUtil.showToast(context, "您已经点赞过了");
						zanImageView.setImageResource(R.drawable.detail_good2);
					}else { 
						super.onResponseFailed(result);
					}
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}
	private class MyAdapter extends BaseAdapter {
		/**
		 * Highest position animated so far. Only rows beyond it animate, so scrolling back up
		 * plays nothing. It is not reset on reload, so positions already seen do not animate
		 * again.
		 */
		private int lastPosition = -1;
		@Override
		public int getCount() {
			// Counts comment rows only; ListView adds the header's position on top of this.
			return (commentList != null && !commentList.isEmpty()) ? commentList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0. Row clicks read commentList directly
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; rows come from cacheSparse or are inflated fresh.
			View v = getViewItem(position);
			if (v != null) {
				// Inside this branch position is always greater than lastPosition, so the
				// up-from-bottom animation is the one loaded.
				if (position > lastPosition) {
					Animation animation = AnimationUtils.loadAnimation(
							context,
							(position > lastPosition) ? R.anim.list_up_from_bottom
									: R.anim.list_down_from_top);
					v.startAnimation(animation);
					lastPosition = position;
				}
			}
			return v;
		}

		private View getViewItem(final int position) {
			// get() returns null once the soft reference has been cleared, which leads to a fresh
			// inflate below.
			View view = (cacheSparse.get(position) == null) ? null : cacheSparse
					.get(position).get();
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mine_diary_detail_comment_itme, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Every field is rebound on each call, because a cached view may hold data bound
			// earlier for the same position.
			holder.nameTv.setText(commentList.get(position).nickName);
			holder.contentTv.setText(inputBox.getHtmlContent(commentList.get(position).comment_content));
			holder.commentTimeTv.setText(commentList.get(position).createtime);
			if(commentList.get(position).reply_number!=null&&!commentList.get(position).reply_number.equals(""))
			holder.commentCount.setText(commentList.get(position).reply_number);
			else
			{
				holder.commentCount.setText("0");
			}
			headImageFetcher.loadImage(commentList.get(position).userImage,holder.headImageView,55,55);
			// Old thumbnails are removed first, since a cached view keeps the children it was
			// given earlier.
			holder.imgLayout.removeAllViews();
			final List<Showpic> showpics = JsonUtil.toObjectList(commentList.get(position).compshowpic, Showpic.class);
			try {
				// showType arrives as a string. 0 shows no image, 1 shows the left image, 2 shows
				// one wide image and 3 or 4 show up to three thumbnails. For example, five
				// pictures with type 3 give three thumbnails. A parse or indexing exception is
				// caught below, which ends the switch early with the views set so far.
				switch (Integer.parseInt(commentList.get(position).showType)) {
				case 0:
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.GONE);
					break;
				case 1:
					holder.imgLayout.setVisibility(View.GONE);
					// The left image shows only when there is a picture for its click to open.
					holder.leftImageView.setVisibility(showpics.isEmpty() ? View.GONE : View.VISIBLE);
					mImageFetcher.loadImage(showpics.get(0).showpic, holder.leftImageView, 120, 80);
					break;
				case 2:
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					holder.imgLayout.addView(getImageView(-1,showpics.get(0).showpic));
					break;
				case 3:
				case 4:
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					int shownCount;
					if(showpics.size()>3){
						shownCount = 3;
					}else {
						shownCount = showpics.size();
					}
					for(int n =0;n<shownCount;n++){
						holder.imgLayout.addView(getImageView(n,showpics.get(n).showpic));
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new listener is set on each bind, so it reads the showpics parsed for the current
			// data.
			holder.leftImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String [] imgs = new String[1];
					imgs[0] = showpics.get(0).showpic;
					Intent intent = new Intent(context,ZoomImageActivity.class);
					intent.putExtra("data", imgs);
					startActivity(intent);
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,CommentListActivity.class);
					// Opens the comment thread with request code 11. onActivityResult reloads page
					// 1 when that screen returns result code 12.
					intent.putExtra("commentId",commentList.get(position).comment_id);
					intent.putExtra("id",getIntent().getStringExtra("id"));
					intent.putExtra("comment", commentList.get(position));
					startActivityForResult(intent,11);
				}
			});
			return view;
		}
		
		private View getImageView(int index,final String imgUrl){
			final ImageView imageView = new ImageView(context);
			// widthTotal is the screen width minus 110dp of row chrome, split into three
			// thumbnails with a 4:3 ratio. For example, on a 1080px screen at density 3, 1080 -
			// 330 = 750, each thumbnail is 250x187 px, and it is requested at 83x62 in dp units.
			int widthTotal = (int) (Utils.getDisplayWidth(context)-110*Utils.getDensity(context));
			int width = (int) (widthTotal/3/Utils.getDensity(context));
			if(index==-1){
				// Index -1 marks the single wide image: screen width minus 50dp, with wrapping
				// height. For example, a 1080px screen at density 3 gives 930 px.
				int widthB = (int) (Utils.getDisplayWidth(context)-50*Utils.getDensity(context));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthB,LinearLayout.LayoutParams.WRAP_CONTENT );
				mImageFetcher.loadImage(imgUrl, imageView, params,widthB);
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTotal/3,(int) (widthTotal/3*0.75));
				if(index!=0){
					// A 10 px left margin separates thumbnails, with none before the first one.
					params.setMargins(10, 0, 0, 0);
				}
				imageView.setLayoutParams(params);
				mImageFetcher.loadImage(imgUrl, imageView,width,(int) (width*0.75));
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,SpaceImageDetailActivity.class);
					intent.putExtra("image", imgUrl);
					// Unlike the header image's click, this one also sends a "position" extra of
					// 0.
					intent.putExtra("position", 0);
					int [] location= new int[2];
					imageView.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width",imageView.getWidth());
					intent.putExtra("height",imageView.getHeight());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
			return imageView;
		}
		
		class ViewHolder {
			TextView contentTv, nameTv,commentTimeTv,commentCount;
			ImageView headImageView,leftImageView;
			LinearLayout imgLayout;
			View commentCountLayout;
			/**
			 * Looks up each child view once per inflated row, so later binds read the fields
			 * instead of calling findViewById.
			 */
			public ViewHolder(View v) {
				commentCount = (TextView) v.findViewById(R.id.diary_detail_comment_countId);
				contentTv = (TextView) v
						.findViewById(R.id.home_list_itme2_content);
				nameTv = (TextView) v.findViewById(R.id.quan_list_itme_nameId);
				commentTimeTv = (TextView) v.findViewById(R.id.diary_detail_comment_itme_timeId);
				headImageView = (ImageView) v.findViewById(R.id.quan_list_itme_headImgId);
				leftImageView = (ImageView) v.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout = (LinearLayout) v.findViewById(R.id.quan_list_itme_belove_imgLayout);
				commentCountLayout = v.findViewById(R.id.diary_detail_comment_countLayout);
			}
		}
	}
	@Override
	public void onRefresh() {
		// isLoading keeps a refresh and a load-more from running at the same time. It is cleared
		// only in loadComplete, so a request whose callback never calls loadComplete leaves both
		// gestures blocked.
		if (!isLoading) {
			isLoading = true;
			pageNo =1;
			// Refresh requests both the detail and page 1 of the comments. Whichever callback
			// calls loadComplete first clears isLoading.
			getDiaryDetail();
			getDiaryCommentList();
		}
	}
	@Override
	public void onLoadMore() {
		if (!isLoading) {
			isLoading = true;
			// pageNo advances before the request, so the callback sees a page above 1 and appends.
			pageNo++;
			getDiaryCommentList();
		}
	}
	boolean isLoading = false;
	private void loadComplete(){
		isLoading = false;
		if(xListView!=null){
			// Both indicators are stopped, so one method ends either a refresh or a load-more.
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 12 from the comment thread triggers a reload from page 1. The request code
		// is not checked for this.
		if(resultCode==12){
			pageNo = 1;
			getDiaryCommentList();
		}
	       // Request codes 1 to 3 deal with images for the input box. Code 1 adds each path in the
	       // "data" CharSequence list, and code 2 adds ChoosePhoto.imageFile.
	       switch (requestCode) {  
	        // 如果是直接从相册获取 
	        case 1:  
	            if (data != null) {
					try {
						// 获取用户选择公图片（多选）
						ArrayList<CharSequence> list = data
								.getCharSequenceArrayListExtra("data");
						for (int i = 0; i < list.size(); i++) {
							inputBox.addImg(list.get(i).toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	               
	            }
	            break;  
	        // 如果是调用相机拍照时  
	        case 2:  
	        	inputBox.addImg(ChoosePhoto.imageFile);
	            break; 
	        // 取得裁剪后的图片  
	        case 3:  
	            // 取消裁剪时 data 为空，需先判断
	            if(data != null){  
	                Bitmap photo = data.getExtras().getParcelable("data");  
	                break; 
	            } 
	            break; 
	        default:  
	            break;
	        }
	}
}
