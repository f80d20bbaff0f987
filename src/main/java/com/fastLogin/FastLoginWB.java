package com.fastLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.util.ToastUtil;

/**
 * 微博登录：authorize() 开始授权，成功后回调 success(userInfo, "wb")；授权结果要从 Activity 的 onActivityResult 转过来
 */
public class FastLoginWB {
	private Activity activity;
	private AuthorizeCallBack authorizeCallBack;
	private SsoHandler mSsoHandler;

	public FastLoginWB(Activity activity, AuthorizeCallBack authorizeCallBack) {
		this.activity = activity;
		this.authorizeCallBack = authorizeCallBack;
	}

	public void authorize() {
		AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
				"http://sns.whalecloud.com/sina2/callback", "email");
		mSsoHandler = new SsoHandler(activity, authInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			OtherUserInfo userInfo = new OtherUserInfo();
			userInfo.type = 3;
			userInfo.bindId = values.getString("uid", "");
			userInfo.nickName = values.getString("screen_name", "");
			userInfo.head_img = values.getString("profile_image_url", "");
			authorizeCallBack.success(userInfo, "wb");
		}

		@Override
		public void onCancel() {
			ToastUtil.showToast(activity, "取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtil.showToast(activity, "微博授权失败：" + e.getMessage());
		}
	}
}
