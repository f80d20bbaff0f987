/*
 * Stand-in for the Weibo SDK's StatusesAPI (not rebuilt; the real one posts to Weibo's open API):
 * upload records the status text (uploads) and answers at once through the app's RequestListener
 * with a posted status, {"created_at":...,"text":...}.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatusesAPI {

	public static final List<String> uploads = new ArrayList<String>();

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void upload(String status, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		uploads.add(status);
		listener.onComplete("{\"created_at\":" + JSONObject.quote(new Date().toString()) + ",\"text\":"
				+ JSONObject.quote(status) + "}");
	}
}
