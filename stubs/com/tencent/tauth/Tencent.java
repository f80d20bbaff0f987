/*
 * Stand-in for the QQ SDK's Tencent (not rebuilt): QQ sign-in and QQ / Qzone sharing. Each call
 * is recorded (logins, qqShares, qzoneShares) and answered at once through the app's IUiListener:
 * a share with {"ret":0}; a sign-in with the user's openid, access token, nickname, gender and
 * avatar (figureurl_qq_2). The user is made from the app id (the same every time, so a second
 * sign-in is a known account); the avatar address is figureUrl, which a test may set.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	public static final List<String> logins = new ArrayList<String>();
	public static final List<Bundle> qqShares = new ArrayList<Bundle>();
	public static final List<Bundle> qzoneShares = new ArrayList<Bundle>();
	public static String figureUrl = "";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		logins.add(scope);
		String openId = "qq" + Integer.toHexString(appId.hashCode());
		try {
			JSONObject user = new JSONObject();
			user.put("ret", 0);
			user.put("openid", openId);
			user.put("access_token", "token-" + openId);
			user.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
			user.put("gender", "男");
			user.put("figureurl_qq_2", figureUrl);
			// Answers before login returns and includes profile fields; the QQ SDK answers later
			// through the activity result, without nickname or avatar.
			listener.onComplete(user);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		qqShares.add(params);
		listener.onComplete(ok());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		qzoneShares.add(params);
		listener.onComplete(ok());
	}

	private static JSONObject ok() {
		try {
			return new JSONObject().put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
