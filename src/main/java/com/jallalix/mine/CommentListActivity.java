/*
 * Shows one diary comment, passed in through the intent's "comment" extra, as the top row of a
 * list. Its replies follow below it, fetched 15 per page for the "id" and "commentId" extras.
 * Tapping the reply field opens the InputBox. Sending posts the text and the chosen image paths as
 * a multipart request. On success the local reply count goes up, the list reloads from page 1 and
 * result code 12 is set. Images picked or shot elsewhere come back through onActivityResult into
 * the InputBox. Row views are cached per position in soft references instead of being recycled.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.jallalix.mine.entity.Showpic;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.InputBox;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论详情
 *
 */
public class CommentListActivity extends ListViewBaseActivity{

	private InputBox inputBox;
	private Comment comment;
	private List<Comment> commentList;
	private MyAdapter myAdapter;
	private ImageFetcher headImageFetcher;
	@Override
	public void setView() {
		setContentView(R.layout.comment_edit_layout);
	}

	@Override
	protected String getTitleName() {
		return "日记回复";
	}
	
	@Override
	protected void getData(int refreshType,int pageNo) {
		getDiaryCommentList(pageNo);
	}
	
	@Override
	protected void setListAdapter(ListView listView) {
		// This is the setup point. The parent comment must be read before the adapter draws row 0,
		// and the input box, fetcher and list must exist before page 1 is requested.
		comment=(Comment) getIntent().getSerializableExtra("comment");
		initInputBox();
		headImageFetcher=new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		commentList=new ArrayList<Comment>();
		myAdapter=new MyAdapter();
		listView.setAdapter(myAdapter);
		getDiaryCommentList(1);
	}
	
	private void initInputBox() {
		findViewById(R.id.queen_topic_detail_reply_edit).setOnClickListener(  
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The reply field always addresses the original poster, so the prefix is
						// set before the box is shown and focused.
						inputBox.replyTo("@楼主:");
						inputBox.setVisibility(View.VISIBLE);
						inputBox.setEditFocus();
					}
				});
		inputBox =(InputBox) findViewById(R.id.comment_detail_inputbox);
		inputBox.setSendMessageListener(new InputBox.SendMessageListener() {
			@Override
			public void sendMessage(String title, String message, List<String> imgPaths) {
				// The box is hidden before the request starts, even if the text later turns out
				// empty.
				inputBox.setVisibility(View.GONE);
				addDiaryComment(title, message, imgPaths);
			}
		});
		inputBox.KeyboardListener(inputBox);
	}
	
	private void getDiaryCommentList(int pageNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The diary id and parent comment id come from the launching intent, and each page holds
		// 15 replies.
		map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("diaryBean.parentId", getIntent().getStringExtra("commentId"));
		RequestEntity requestEntity = new RequestEntity(URLUtils.DIARY_COMMENT_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// totalcount (inherited) decides load-more below. With a total of 40, a list of 15
				// or 30 keeps it on and 40 turns it off. A missing total counts as 0 and turns it
				// off.
				totalcount=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total", "0"));
				String res=JsonUtil.getJsonValueByKey(result, "commentList", "");
				// Page 1 replaces the reply list and later pages are appended to it.
				if(pageNo==1){
					commentList.clear();
				}
				commentList.addAll(JsonUtil.toObjectList(res, Comment.class));
				myAdapter.notifyDataSetChanged();
				if(commentList!=null&&totalcount>commentList.size()){
					xPullView.setPullLoadEnable(true);
				}else{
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
	
	private void addDiaryComment(String title,String message,List<String> imgPaths) {
		// Nothing is sent when the text is empty and no image is attached at the same time; text
		// alone or images alone are enough.
		if (message.equals("") && imgPaths.isEmpty()) {
			ToastUtil.showToast(context, "内容不能为空");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("diaryBean.diaryId", getIntent().getStringExtra("id"));
			map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
			map.put("diaryBean.systype", "android");
			// This uses the same parentId as the list query, so the new reply is posted under the
			// comment shown at the top.
			map.put("diaryBean.parentId", getIntent().getStringExtra("commentId"));
			map.put("diaryBean.commentContent", message);
			Map<String,List<String>> fileListMap=new HashMap<String, List<String>>();
			// All attached image paths go under one file field, and an empty list is allowed when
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
				// A missing or empty count starts at 0, so "" becomes "1" and "4" becomes "5". Row
				// 0 reads this field, so the refresh shows the new count.
				int count=(comment.reply_number==null||comment.reply_number.equals(""))?0:Integer.parseInt(comment.reply_number);
				comment.reply_number=count+1+"";
				// onRefresh reloads page 1 and sets the page count back to it for the next load-more.
				onRefresh();
				// Reports result code 12 to the launching activity once a reply has been posted.
				setResult(12);
			}
		});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap;
		switch (requestCode) {
		// Request 1 returns picked image paths as a list under "data", and each path is added to
		// the input box; any failure while reading them is only logged.
		case 1:
			if (data != null) {
				try {
					ArrayList<CharSequence> list = data.getCharSequenceArrayListExtra("data");
					for (int i = 0; i < list.size(); i++) {
						inputBox.addImg(list.get(i).toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Request 2 takes the file recorded in ChoosePhoto.imageFile, without reading the returned
		// intent.
		case 2:
			inputBox.addImg(ChoosePhoto.imageFile);
			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				bitmap = extras.getParcelable("data");
			}
			break;
		default:
			break;
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		private int lastPosition=-1;
		@Override
		public int getCount() {
			// One extra row is kept for the parent comment at position 0, so no replies give 1 row
			// and 5 replies give 6.
			return commentList==null||commentList.isEmpty()?1:commentList.size()+1;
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
			// Only rows past the furthest position animated so far get the slide-in, so scrolling
			// back up does not replay it.
			if(v != null&&position>lastPosition){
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
			// Views are looked up in the inherited per-position cache instead of from convertView.
			// A reclaimed soft reference yields null and the row is inflated and cached again.
			if(cacheSparse.get(position) == null){
				view = null;
			}else{
				view = cacheSparse.get(position).get();
			}
			ViewHolder holder=null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mine_diary_detail_comment_itme, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position,new SoftReference<View>(view));
			}else{
				holder=(ViewHolder) view.getTag();
			}
			Comment comment=null;
			// Row 0 binds the parent comment and shows its reply count. Row n binds reply n-1 and
			// hides the count.
			if(position==0){
				comment=CommentListActivity.this.comment;
				if(comment.reply_number==null||comment.reply_number.equals("")){
					holder.replyCount.setText("回复0");
				}else{
					holder.replyCount.setText("回复"+comment.reply_number);
				}
				holder.replyCount.setVisibility(View.VISIBLE);
			}else{
				if(commentList!=null){
					comment=commentList.get(position-1);
					holder.replyCount.setVisibility(View.GONE);
				}
			}
			holder.nameTv.setText(comment.nickName);
			holder.contentTv.setText(inputBox.getHtmlContent(comment.comment_content));
			holder.commentTimeTv.setText(comment.createtime);
			headImageFetcher.loadImage(comment.userImage, holder.headImageView, 55, 55);
			// The layout is cleared first because a cached row view keeps the images added on an
			// earlier bind.
			holder.imgLayout.removeAllViews();
			final List<Showpic> showpics = JsonUtil.toObjectList(comment.compshowpic, Showpic.class);
			try {
				// showType picks the image layout. A value that does not parse as an int, or a
				// missing first picture, throws here and is caught below, so the row keeps its
				// text and the image views stay as last set.
				switch (Integer.parseInt(comment.showType)) {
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
					holder.imgLayout.addView(getImageView(-1, showpics.get(0).showpic));
					break;
				case 3:
				case 4:
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					int shownCount;
					// At most three thumbnails are shown: 5 pictures show indices 0 to 2, and 2
					// pictures show both.
					if (showpics.size() > 3) {
						shownCount = 3;
					} else {
						shownCount = showpics.size();
					}
					for (int n = 0; n < shownCount; n++) {
						holder.imgLayout.addView(getImageView(n, showpics.get(n).showpic));
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Tapping the left image opens its first picture in ZoomImageActivity as a one-element
			// array.
			holder.leftImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] imgs = {showpics.get(0).showpic};
					Intent intent = new Intent(context, ZoomImageActivity.class);
					intent.putExtra("data", imgs);
					startActivity(intent);
				}
			});
			// The comment-count section is hidden on every row of this list.
			holder.commentCountLayout.setVisibility(View.GONE);
			return view;
		}
		
		/**
		 * type 用来判断是获取一张图片还是多张
		 * type=-1一张图片,0第一张图片
		 */
		private View getImageView(final int type, final String imgUrl) {
			ImageView imageView = new ImageView(context);
			// On a 1080 px screen at density 3, widthTotal is 1080 - 330 = 750, so each thumbnail
			// is laid out at 250 x 187 px, and width (83) is the size passed to the fetcher. A
			// single image (type -1) is 1080 - 150 = 930 px wide with its height wrapped.
			int widthTotal = (int) (Utils.getDisplayWidth(context) - 110 * Utils.getDensity(context));
			int width = (int) (widthTotal / 3 / Utils.getDensity(context));
			if (type == -1) {
				int widthB = (int) (Utils.getDisplayWidth(context) - 50 * Utils.getDensity(context));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthB, LinearLayout.LayoutParams.WRAP_CONTENT);
				mImageFetcher.loadImage(imgUrl, imageView, params, widthB);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTotal / 3, (int) (widthTotal / 3 * 0.75));
				if (type != 0) {
					// Every thumbnail after the first gets a 10 px left gap.
					params.setMargins(10, 0, 0, 0);
				}
				imageView.setLayoutParams(params);
				mImageFetcher.loadImage(imgUrl, imageView, width, (int) (width * 0.75));
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL goes along with the thumbnail's on-screen position and size. The
					// position extra is always 0 since only this one image is passed, and the
					// window transition is switched off right after starting.
					Intent intent = new Intent(context, SpaceImageDetailActivity.class);
					intent.putExtra("image", imgUrl);
					intent.putExtra("position", 0);
					// 传一个必要的坐标
					int[] location = new int[2];
					imageView.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", imageView.getWidth());
					intent.putExtra("height", imageView.getHeight());
					startActivity(intent);
					overridePendingTransition(0,0);
				}
			});
			return imageView;
		}
		
		class ViewHolder {
			 TextView replyCount;
			 TextView commentCount;
			 TextView contentTv;
			 TextView nameTv;
			 TextView commentTimeTv;
			 //显示多张图片
			 LinearLayout imgLayout;
			 //显示一张图片
			 ImageView leftImageView;
			 ImageView headImageView;
			 View commentCountLayout;
			public ViewHolder(View v) {
				replyCount=(TextView) v.findViewById(R.id.comment_replay_count);
				commentCount=(TextView) v.findViewById(R.id.diary_detail_comment_countId);
				contentTv=(TextView) v.findViewById(R.id.home_list_itme2_content);
				nameTv=(TextView) v.findViewById(R.id.quan_list_itme_nameId);
				commentTimeTv=(TextView) v.findViewById(R.id.diary_detail_comment_itme_timeId);
				headImageView=(ImageView) v.findViewById(R.id.quan_list_itme_headImgId);
				leftImageView=(ImageView) v.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout=(LinearLayout) v.findViewById(R.id.quan_list_itme_belove_imgLayout);
				commentCountLayout=v.findViewById(R.id.diary_detail_comment_countLayout);
			}
		}
	}
	
}
