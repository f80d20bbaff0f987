/*
 * Shows the signed-in user's profile page: name, signature, sex icon and avatar come from
 * UserLoginState, and fan and follow counts are fetched from the server. onResume reloads these
 * only while the static isRefresh flag is set, and the flag is set again by the edit-info click
 * and by onDestroy. Each row click opens its own screen, and tapping the avatar starts an image
 * pick whose results return through onActivityResult under request codes 1, 2 and 3. The cropped
 * bitmap is saved to disk on a worker thread, then uploadHandler triggers a multipart upload, and
 * a successful upload updates the stored image URL, redraws the header and refreshes the RongIM
 * user cache.
 */
package com.jallalix.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Test;
import com.config.URLUtils;
import com.getImageUtil.ChoosePhoto;
import com.getImageUtil.GetImageDialog;
import com.renraRix.ImageCallBack;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.EditeUserInfoActivity;
import com.jallalix.mine.MineCollectionListActivity;
import com.jallalix.mine.MineDiaryGroupListActivity;
import com.jallalix.mine.MineDraftBoxActivity;
import com.jallalix.mine.MyFansListActivity;
import com.jallalix.mine.MyMedicalrecordListActivity;
import com.jallalix.mine.MyRewardActivity;
import com.jallalix.mine.setting.SettingActivity;
import com.jallalix.psychTest.MyTestListActivity;
import com.share.ShareActivity2;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.RoundImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MineFragment extends SkinableFragment implements
		View.OnClickListener {
	/**
	 * Reused by onClick: cases that break leave it assigned so the single startActivity call at
	 * the end of the switch can launch it.
	 */
	private Intent intent;
	/**
	 * Static, so every instance shares it; true makes the next onResume reload the header and
	 * counts once, after which it is cleared.
	 */
	public static boolean isRefresh = true;
	private View sexView;
	private RoundImageView headImg;
	private ImageView headViewBg;
	TextView nameTv, mySignTv;
	private TextView fansTv, focusTv;
	/**
	 * Loader used only for the avatar; its success callback also paints the same bitmap into the
	 * header background.
	 */
	private ImageFetcher headImageFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_main, null);
		// mImageFetcher belongs to the base class; its placeholder is set here before init runs.
		mImageFetcher.setLoadingImage(R.drawable.head);
		init(view);
		return view;
	}

	/**
	 * Routes every row's clicks to onClick and caches the header views that setValue and
	 * getUserInfo write to later.
	 */
	private void init(View v) {
		setTitleStyle(v);
		headImageFetcher = new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		v.findViewById(R.id.mine_main_editInfo).setOnClickListener(this);
		v.findViewById(R.id.mine_main_fansId).setOnClickListener(this);
		v.findViewById(R.id.mine_main_focusId).setOnClickListener(this);
		v.findViewById(R.id.home_mine_diary).setOnClickListener(this);
		v.findViewById(R.id.home_mine_collection).setOnClickListener(this);
		v.findViewById(R.id.home_mine_draftBox).setOnClickListener(this);
		v.findViewById(R.id.home_mine_reward).setOnClickListener(this);
		v.findViewById(R.id.home_mine_message).setOnClickListener(this);
		v.findViewById(R.id.home_mine_testRocord).setOnClickListener(this);
		v.findViewById(R.id.home_mine_inviteFriends).setOnClickListener(this);
		v.findViewById(R.id.home_mine_setting).setOnClickListener(this);
		v.findViewById(R.id.home_mine_customer).setOnClickListener(this);

		v.findViewById(R.id.home_mine_medicalRecord).setOnClickListener(this);
		headViewBg = (ImageView) v.findViewById(R.id.mine_detail_head_headBg);
		headImg = (RoundImageView) v.findViewById(R.id.mine_detail_head_headIco);

		headImg.setOnClickListener(this);

		nameTv = (TextView) v.findViewById(R.id.mine_detail_head_name);
		sexView = v.findViewById(R.id.mine_detail_head_sex);
		mySignTv = (TextView) v.findViewById(R.id.mine_detail_head_sign);
		fansTv = (TextView) v.findViewById(R.id.mine_main_fansTv);
		focusTv = (TextView) v.findViewById(R.id.mine_main_focusTv);
	}


	/**
	 * Fills the header from the cached login user; a sex value of "2" selects the female icon and
	 * any other value selects the male one.
	 */
	public void setValue() {
		nameTv.setText(UserLoginState.getUserInfo().nickName);
		mySignTv.setText(UserLoginState.getUserInfo().signature);
		if (UserLoginState.getUserInfo().sex.equals("2"))
			sexView.setBackgroundResource(R.drawable.home_female);
		else
			sexView.setBackgroundResource(R.drawable.home_man);
		// When the avatar loads, the same bitmap is drawn into the header background, sized to
		// that view's current width and height.
		headImageFetcher.loadImage(UserLoginState.getUserInfo().userImage, headImg, new ImageCallBack() {

			@Override
			public void onSuccessCallBack(Bitmap bitmap, int index) {
				headImageFetcher.setBestBitmap(bitmap, headViewBg,
						headViewBg.getWidth(), headViewBg.getHeight(), null, 0);
			}

			@Override
			public void onFailCallBack(String url) {

			}
		}, 0, true);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads at most once each time the flag is set, so coming back from screens that leave
		// the flag clear does not refetch.
		if (isRefresh) {
			setValue();
			getUserInfo();
			isRefresh = false;
		}

	}

	@Override
	public void onDestroy() {
		// Setting the static flag here makes a newly created fragment load its data on its first
		// resume.
		isRefresh = true;
		super.onDestroy();
	}

	@Override
	protected void changeSkin() {

	}

	/**
	 * @category 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		// Cases that launch their own target return; cases that only build an intent break to the
		// shared startActivity below.
		switch (v.getId()) {
		case R.id.mine_detail_head_headIco:
			GetImageDialog.PicDialog(this, 1, R.drawable.btn_4_bg_green);
			return;
		case R.id.mine_main_fansId:
			intent = new Intent(context, MyFansListActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			return;
		case R.id.mine_main_focusId:
			intent = new Intent(getActivity(), MyFansListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			return;
		case R.id.mine_main_editInfo:
			// Set before leaving, so the edited name and signature are reloaded when this fragment
			// resumes.
			isRefresh = true;
			intent = new Intent(context, EditeUserInfoActivity.class);
			startActivityForResult(intent, 11);
			return;
		case R.id.home_mine_diary:
			intent = new Intent(getActivity(), MineDiaryGroupListActivity.class);
			break;
		case R.id.home_mine_message:
            /**
             * 判断是否已拥有融云对话功能
             */
            if(RongIM.getInstance() != null){
                RongIM.getInstance().startConversationList(context);
            }

			return;
		case R.id.home_mine_collection:
			intent = new Intent(getActivity(), MineCollectionListActivity.class);
			break;
		case R.id.home_mine_medicalRecord:
			intent = new Intent(getActivity(), MyMedicalrecordListActivity.class);
			break;
		case R.id.home_mine_testRocord:
			intent = new Intent(getActivity(), MyTestListActivity.class);
			break;
		case R.id.home_mine_draftBox:
			intent = new Intent(getActivity(), MineDraftBoxActivity.class);
			break;
		case R.id.home_mine_reward:
			intent = new Intent(getActivity(), MyRewardActivity.class);
			break;
		case R.id.home_mine_inviteFriends:
			 intent = new Intent(getActivity(), ShareActivity2.class);
		     intent.putExtra("message", "分享内容");   
		     intent.putExtra("imageUrl", Test.getUrl());  
			 startActivity(intent);
			return;
		case R.id.home_mine_customer:
			Utils.callDial(context, "01234567890");
			return;
		case R.id.home_mine_setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			// Started through the hosting activity, so the result goes to the activity's
			// onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 11);
			return;
		default:
			break;
		}
		startActivity(intent);
	}

	/******************************** 用户头像上传的处理 ***************************/
	String newPath;

	/**
	 * A null bitmap uploads nothing, so no stale or null newPath is sent as the avatar.
	 */
	private void compressImage(final Bitmap bitmap) {
		if (bitmap == null)
			return;
		else {
			new Thread(new Runnable() {
				public void run() {
					// Runs off the main thread; newPath is written here and is read by
					// updateUserHead only after the message reaches the handler.
					newPath = Utils.saveImageToDisk(bitmap, "temp.jpg", context);
					uploadHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/**
	 * Bound to the looper of the thread that created the fragment, so updateUserHead runs on the
	 * main thread.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				updateUserHead();
		};
	};

	/**
	 * Builds a multipart request with the user id as a text field and the saved file path under
	 * the headImageFile key.
	 */
	private void updateUserHead() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userBean.userId", UserLoginState.getUserInfo().userId);
		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("headImageFile", newPath);
		MultipartFormEntity multipartFormEntity = new MultipartFormEntity(
				URLUtils.UPDATE_USER_HEAD);
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileMap(fileMap);
		upLoad(multipartFormEntity);
	}

	/**
	 * Attaches a callback that shows a saving prompt while the request is prepared and updates the
	 * avatar state on success, then sends the entity through ApiCaller.
	 */
	public void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity
				.setOnHttpListener(new DefaultHttpCallback(context) {
					@Override
					public void onRequestPrepared() {
						super.onRequestPrepared("正在保存...");
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "头像更新成功");
						// The new avatar URL is read from the response's userImage key (empty if
						// absent) and stored in the login state before setValue redraws the
						// header.
						UserLoginState.getUserInfo().userImage = JsonUtil
								.getJsonValueByKey(result, "userImage", "");
						setValue();
						/** 每次改了头像,都更新一次融云的头像和用户名称 */
						if (RongIM.getInstance() != null)
							RongIM.getInstance().refreshUserInfoCache(
									new UserInfo("sunsgo"
											+ UserLoginState.getUserInfo().userId,
											UserLoginState.getUserInfo().nickName, Uri
											.parse(UserLoginState.getUserInfo().userImage)));
					}
				});
		// Receives the same listener that was set on the entity just above.
		ApiCaller apiCaller = new ApiCaller(
				multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	private void getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", UserLoginState.getUserInfo().userId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.QUERY_PERSON_INFO, map);
		// onRequestPrepared is overridden without calling super, so this count refresh skips the
		// default prepare step.
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
				public void onRequestPrepared() {

				}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The counts are nested under userInfoMap; if parsing yields null, both labels
				// keep their previous text.
				String userInfoJson = JsonUtil.getJsonValueByKey(result, "userInfoMap",
						"");
				com.jallalix.mine.entity.UserInfo userInfo = JsonUtil.toObject(userInfoJson, com.jallalix.mine.entity.UserInfo.class);
				if (userInfo != null) {
					fansTv.setText(userInfo.fansNum);
					focusTv.setText(userInfo.attentionNum);
				}

			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 carries picked file paths in the "data" extra and code 2 reads the file at
		// ChoosePhoto.imageFile; both send the image to a 250 by 250 crop, and code 3 returns the
		// cropped bitmap.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// 得到图片的全路径
				try {
					ArrayList<CharSequence> list = data.getCharSequenceArrayListExtra("data");
					// Only the first picked path is used.
					Uri uri = Uri.fromFile(new File(list.get(0).toString()));
					ChoosePhoto.pictureZoom(uri, MineFragment.this, 250, 250);// 裁剪图片
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			File picture = new File(ChoosePhoto.imageFile);
			// Nothing is cropped when no file exists at that path.
			if (picture.isFile()) {
				Uri imageUri = Uri.fromFile(picture);
				ChoosePhoto.pictureZoom(imageUri, MineFragment.this, 250, 250);// 裁剪图片
			}

			break;
		case 3:
			if (data != null) {
				// The cropped image arrives in the extras as a Parcelable Bitmap under the "data"
				// key.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				compressImage(bitmap);
			}
			break;
		default:
			break;
		}
	}

}
