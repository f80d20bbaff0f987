/*
 * Shares content to Weibo, running OAuth first when the stored token is not valid. The constructor
 * reads a saved token, and share either starts SSO through WBAuth or goes straight to readyShare.
 * In the first case, AuthListener saves the new token and then resumes with readyShare. readyShare
 * creates and registers the share API and sends a multi-message through sendMultiMessage, whose
 * callback can also parse and store a token. The host Activity must forward onActivityResult so
 * SSO completes, and onNewIntent so Weibo's reply reaches Response. sendWebMessage instead posts
 * text and a bitmap through StatusesAPI, with the result reported to mListener.
 */
package com.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 微博分享 注意：如果是在主Activity中使用，必须在Activity的onActivityResult中添加以下代码。
 * mSinaWeiboShareUtil.onActivityResult()
 */
public class SinaWeiboShare {
	/** 认证后的 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI ;

	/**
	 * Used for every SDK call and Toast; in readyShare, its launching intent is also checked for a
	 * pending Weibo reply.
	 */
	private Activity context;

	public SinaWeiboShare(Activity context) {
		this.context = context;
		// share calls isSessionValid on this value directly, so it must not be null by then.
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
	}

	public void share(String content, String imagePath, Bitmap bmp) {
		
		// An invalid token sends the call through SSO first; the three arguments are kept in
		// AuthListener so sharing resumes after authorization succeeds.
		if (!mAccessToken.isSessionValid()) {

			WBAuth(content, imagePath, bmp);
		} else {
			readyShare(content, imagePath, bmp);
		}

	}

	private void readyShare(String content, String imagePath, Bitmap bmp) {
		// A new API instance is created on each call, replacing any earlier one.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		

		// 注册app到微博
		mWeiboShareAPI.registerApp();
		if (context != null) {
			// Handles a Weibo reply carried by the Activity's current intent, if any, by routing
			// it to Response.
			mWeiboShareAPI.handleWeiboResponse(context.getIntent(),
					new Response());
		}
		Toast.makeText(context, "开始分享...", Toast.LENGTH_SHORT).show();
		// 分享调用者的内容和链接
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// imagePath fills the slot that sendMusicMessage fills with a web page address, and the
		// title is fixed.
		weiboMessage.mediaObject = GetShareContent.getMusicObj("心友", content, bmp, imagePath);
		sendMultiMessage(weiboMessage);
	}
   //发送web类型分享
	public void sendWebMessage(String content, String imagePath, Bitmap bmp) {

		 StatusesAPI statusesAPI = new StatusesAPI(context,"YOUR_WEIBO_APP_KEY",mAccessToken); 
		 // The path is appended to the status text, so "hi" and "/a.png" give "hi/a.png"; the
		 // bitmap is uploaded separately as the image.
		 content += imagePath; 
		 statusesAPI.upload(content, bmp, null, null, mListener);
	}

	// 音乐分享
	public void sendMusicMessage(Bitmap bmp) {

		String webUrl = "https://www.baidu.com";

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = GetShareContent.getMusicObj("测试标题", "测试内容测试内容测试内容测试内容", bmp, webUrl);
		sendMultiMessage( weiboMessage);
	}
	//视频分享
	public void sendVideoMessage(Bitmap bmp) {

		String webUrl = "https://www.baidu.com";

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = GetShareContent.getVideoObj("测试标题", "测试内容测试内容测试内容测试内容", bmp, webUrl);
		sendMultiMessage( weiboMessage);
	}
	private void sendMultiMessage(WeiboMultiMessage weiboMessage) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds becomes the transaction id, so two requests made in the
		// same millisecond share an id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
			AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// Falls back to an empty token when mAccessToken is null.
			String token="";
			if(mAccessToken!=null){
				token=mAccessToken.getToken();
			}
			// Lets send paths that skip readyShare, such as sendMusicMessage, create and register
			// the API on first use.
			if(mWeiboShareAPI == null){  
	            // 注册app到微博  
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");  
		        mWeiboShareAPI.registerApp();  
		    }  
			mWeiboShareAPI.sendRequest(context, request, authInfo,token,new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
				}

				@Override
				public void onComplete(Bundle bundle) {
					// The parsed token is only persisted; the in-memory mAccessToken keeps its
					// previous value.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), newToken);
					Toast.makeText(context.getApplicationContext(), 
							"onAuthorizeComplete token = " + newToken.getToken(), 
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
				}
			});
	}

	/**
	 * Uses mWeiboShareAPI without creating it, so readyShare or sendMultiMessage must have run
	 * first.
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		WeiboMessage weiboMessage = new WeiboMessage();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(context, request);
	}

	private class Response implements IWeiboHandler.Response {

		@Override
		public void onResponse(BaseResponse baseResp) {

			// errCode values 0, 1 and 2 map to success, cancel and failure Toasts; any other code
			// shows nothing.
			switch (baseResp.errCode) {
			case 0:
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context,
						"分享失败Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Set only by WBAuth; until then onActivityResult just logs and forwards nothing.
	 */
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;

	private void WBAuth(String content, String url, Bitmap bmp) {

		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(context, mAuthInfo);
		// The SDK reports back through AuthListener, which carries the original share arguments
		// for the resumed share.
		mSsoHandler.authorize(new AuthListener(content, url, bmp));
	}

	/** 微博认证授权回调类。 */
	class AuthListener implements WeiboAuthListener {
		private String content;
		private String url;
		private Bitmap bmp;

		public AuthListener(String content, String url, Bitmap bmp) {
			this.content = content;
			this.url = url;
			this.bmp = bmp;

		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken.getPhoneNum();
			// Only a valid session is saved and resumes the share; otherwise any non-empty "code"
			// value from the bundle is appended to the failure message, e.g. code "abc" shows
			// "授权失败" and then "Obtained the code: abc" on a new line.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				readyShare(content, url, bmp);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onNewIntent(Intent intent) {

		// mWeiboShareAPI exists only after readyShare or sendMultiMessage has run; before that
		// no share is waiting for a reply.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, new Response());
		}

	}

	/**
	 * @see {@link Activity#onActivityResult}
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This must be forwarded from the Activity so that SSO started by WBAuth can call back
		// into AuthListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else {
			Log.e(getClass().toString(),"sinaWeiboShare == null");
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty or null reply shows nothing.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i("tag", response);
				// A successful upload is recognized by a reply beginning with the created_at JSON
				// key; any other non-empty reply is shown as is.
				if (response.startsWith("{\"created_at\"")) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	};

}
