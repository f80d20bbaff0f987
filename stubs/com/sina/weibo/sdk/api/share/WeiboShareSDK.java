/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (not rebuilt): makes the IWeiboShareAPI the app talks
 * to. That API records every share request (requests) and answers at once as the Weibo client
 * would: it starts the requesting activity again (single top, so it arrives in onNewIntent) with
 * a successful result, which handleWeiboResponse then hands to the app's IWeiboHandler.Response.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

	public static final List<BaseRequest> requests = new ArrayList<BaseRequest>();

	private static final String KEY_ERRCODE = "wb_errcode";
	private static final String KEY_ERRMSG = "wb_errmsg";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareAPI();
	}

	private static class StandInShareAPI implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(KEY_ERRCODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(KEY_ERRCODE, 0);
			response.errMsg = intent.getStringExtra(KEY_ERRMSG);
			handler.onResponse(response);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			requests.add(request);
			Intent reply = new Intent(activity, activity.getClass());
			reply.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			reply.putExtra(KEY_ERRCODE, 0);
			activity.startActivity(reply);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
			return sendRequest(activity, request);
		}
	}
}
