/*
 * Stand-in for the Weibo SDK's WeiboAuthListener (not rebuilt): the app's callback for a Weibo
 * sign-in (the Bundle holds uid, access_token, expires_in and the stand-in's screen_name and
 * profile_image_url).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
