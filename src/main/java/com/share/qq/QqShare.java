/*
 * Builds share Bundles for QQ and Qzone and hands them to the Tencent SDK. Each public share
 * method starts from the title, summary and targetUrl bundle made by setShareContent. It then adds
 * req_type and media keys and passes the bundle to doShareToQQ or doShareToQzone, which post the
 * SDK call through a Handler. One BaseUiListener, created in the constructor, receives every
 * result and shows a Toast on the stored Activity. The isOpenShareQzone field sets the cflag value
 * for QQ shares only; Qzone shares never set cflag.
 */
package com.share.qq;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 及 QQ空间 分享的封装
 */
public class QqShare {
	/**
	 * Sent as appName only in shareQQ link shares; audio and Qzone bundles do not carry it.
	 */
	private final String APP_NAME = "心友";
	private BaseUiListener baseUiListener;
	public Tencent mTencent;
	private Activity context;
	/* 是否分享到QQ空间 */
	private boolean isOpenShareQzone = false;

	public QqShare(Activity context) {
		this.context = context;
	
		 // The SDK instance, the listener and the Activity are all kept for the life of this
		 // wrapper, and every share call reuses them.
		 mTencent =Tencent.createInstance(Constants.QQ_APP_ID, context);
	
		baseUiListener = new BaseUiListener();
	}

	/**
	 * Demo entry with fixed text and an https image address, so shareQQ takes its imageUrl branch.
	 */
	public void onclick(View view) {
		Log.e("qqshare", "开始分享...");
		String title = "qq分享测试";
		String summary = "测试测试测试测试测试测试";
		String targetUrl = "https://www.baidu.com/";
		String imageUrl = "http://e.hiphotos.baidu.com/image/pic/item/80cb39dbb6fd526634edff19a918972bd50736fd.jpg";

		shareQQ(title, summary, targetUrl, imageUrl);
	}
	/**
	 * Puts only the three keys common to every share type; callers add req_type and any media keys
	 * afterwards.
	 */
	public Bundle setShareContent(String title,String summary,String targetUrl){
		Bundle params = new Bundle();
		params.putString("title", title);// 标题
		params.putString("summary", summary);// 摘要
		params.putString("targetUrl",targetUrl);// 内容地址
		return params;
	}
	/**
	 * 以链接形式分享到QQ
	 * 
	 * @param title
	 *            标题
	 * @param summary
	 *            摘要
	 * @param targetUrl
	 *            网页URL
	 * @param imgUrl
	 *            图片路径url或者绝对路径
	 */
	public void shareQQ( String title, String summary, String targetUrl,
			String imgUrl) {

		Bundle params =setShareContent(title, summary, targetUrl);
		params.putInt("req_type", 1);// 分享类型
		params.putString("appName", APP_NAME);// 应用名称
		if (imgUrl != null && imgUrl.startsWith("http")) {
			params.putString("imageUrl", imgUrl);// 网络图片地址
		} else {
			params.putString("imageLocalUrl", imgUrl);// 本地图片
		}
		// cflag is set before sending, so the field's value at call time decides it.
		setQzoneFlag(params, isOpenShareQzone);
		doShareToQQ(params);
	}

	/**
	 * 分享音频到qq
	 */
	public void shareQQAudio(String title, String summary, String targetUrl,
			String audioUrl) {
		Bundle params = setShareContent(title, summary, targetUrl);
		params.putInt("req_type", 2);// 分享类型
		params.putString("audio_url", audioUrl);
		setQzoneFlag(params, isOpenShareQzone);
		doShareToQQ(params);
	}
	
	/**
	 * The field defaults to false, which gives cflag 2; true gives 1.
	 */
	public void setQzoneFlag(Bundle bundle, boolean flag) {
		if (flag) {
			bundle.putInt("cflag", 1);
		} else {
			bundle.putInt("cflag", 2);
		}
	}

	/**
	 * 分享到qzone
	 */
	public void shareQzone(String title, String summary, String targetUrl,
			ArrayList<String> imgUrls) {

		Bundle params =setShareContent(title, summary, targetUrl);
		params.putInt("req_type", 1);// 分享类型
		// Uses the same imageUrl key as the single-address overload, but stores a string list
		// instead of a single string.
		params.putStringArrayList("imageUrl",
				imgUrls);// 网络图片地址

		doShareToQzone(params);
	}

	public void shareQzone(String title, String summary, String targetUrl,
			String imgUrl) {

		Bundle params =setShareContent(title, summary, targetUrl);
		params.putInt("req_type", 1);// 分享类型
		params.putString("imageUrl", imgUrl);// 网络图片地址
		doShareToQzone(params);
	}

	/**
	 * qq分享
	 */
	private void doShareToQQ(final Bundle bundle) {
		// new Handler() binds to the calling thread's Looper, so these share methods must be
		// called from a thread that has one, such as the main thread.
		new Handler().post(new Runnable() {
			public void run() {
				mTencent.shareToQQ(context, bundle, baseUiListener);
			}
		});

	}

	private void doShareToQzone(final Bundle bundle) {
		new Handler().post(new Runnable() {
			public void run() {
				mTencent.shareToQzone(context, bundle, baseUiListener);
			}
		});
	}

	/**
	 * One instance serves every share call; each callback only shows a Toast on the stored
	 * Activity, and onError also logs the error code, message and detail.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onError(UiError e) {
			Log.e("qq_onError:", "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
			Toast.makeText(context, "分享失败:" + e.errorMessage, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}
	}

	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject response) {

		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e) {

		}

		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException e) {

		}

		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onJSONException(JSONException e) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {

		}

		@Override
		public void onNetworkUnavailableException(
				HttpUtils.NetworkUnavailableException e) {

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e) {

		}

		@Override
		public void onUnknowException(Exception e) {

		}

	}
}
