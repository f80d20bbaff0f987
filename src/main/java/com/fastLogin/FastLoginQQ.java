package com.fastLogin;

import android.app.Activity;

import com.share.qq.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.ToastUtil;

import org.json.JSONObject;

/**
 * QQ登录：创建即开始授权，成功后回调 success(userInfo, "qq")
 */
public class FastLoginQQ {
	private Activity activity;
	private AuthorizeCallBack authorizeCallBack;

	public FastLoginQQ(Activity activity, AuthorizeCallBack authorizeCallBack) {
		this.activity = activity;
		this.authorizeCallBack = authorizeCallBack;
		Tencent.createInstance(Constants.QQ_APP_ID, activity).login(activity, "all", new LoginListener());
	}

	private class LoginListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				OtherUserInfo userInfo = new OtherUserInfo();
				userInfo.type = 2;
				userInfo.bindId = json.getString("openid");
				userInfo.nickName = json.optString("nickname");
				userInfo.head_img = json.optString("figureurl_qq_2");
				userInfo.sex = json.optString("gender");
				authorizeCallBack.success(userInfo, "qq");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.showToast(activity, "QQ授权失败：" + e.errorMessage);
		}

		@Override
		public void onCancel() {
			ToastUtil.showToast(activity, "取消授权");
		}
	}
}
