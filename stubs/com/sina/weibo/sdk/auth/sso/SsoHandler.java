/*
 * Stand-in for the Weibo SDK's SsoHandler (not rebuilt): Weibo sign-in. authorize is recorded
 * (authorizeRequests) and answered at once through the app's WeiboAuthListener with a Bundle:
 * uid, access_token, expires_in, and the user's screen_name and profile_image_url. The user is
 * made from the app key (the same every time, so a second sign-in is a known account); the avatar
 * address is profileImageUrl, which a test may set. authorizeCallBack has nothing left to deliver.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

public class SsoHandler {

	public static final List<AuthInfo> authorizeRequests = new ArrayList<AuthInfo>();
	public static String profileImageUrl = "";

	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		authorizeRequests.add(authInfo);
		String uid = String.valueOf(authInfo.appKey.hashCode() & 0x7fffffff);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "token-" + uid);
		values.putString("expires_in", "86400");
		values.putString("screen_name", "微博用户" + uid.substring(uid.length() - 4));
		values.putString("profile_image_url", profileImageUrl);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
