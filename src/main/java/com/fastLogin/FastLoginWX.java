package com.fastLogin;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXOAuth;

import org.json.JSONObject;

/**
 * 微信登录：authorize() 请求微信授权，微信把结果交给 WXEntryActivity，它再调 getToken(code) 换取用户信息
 */
public class FastLoginWX {
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private static FastLoginWX instance;
	private IWXAPI api;
	private AuthorizeCallBack authorizeCallBack;

	private FastLoginWX(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public static FastLoginWX getInstance(Context context, AuthorizeCallBack authorizeCallBack) {
		instance = new FastLoginWX(context);
		instance.authorizeCallBack = authorizeCallBack;
		return instance;
	}

	public static FastLoginWX getInstance() {
		return instance;
	}

	public void authorize() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "jallalix_login";
		api.sendReq(req);
	}

	/**
	 * 用授权码换取用户信息
	 */
	public void getToken(String code) {
		try {
			JSONObject json = WXOAuth.getUserInfo(APP_ID, code);
			OtherUserInfo userInfo = new OtherUserInfo();
			userInfo.type = 1;
			userInfo.bindId = json.getString("openid");
			userInfo.nickName = json.optString("nickname");
			userInfo.head_img = json.optString("headimgurl");
			userInfo.sex = json.optString("sex");
			authorizeCallBack.success(userInfo, "wx");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
