/*
 * Share panel activity: it reads optional text, link and image extras and sends them to the
 * platform the user taps. onCreate normalizes the extras and registers this activity as the click
 * listener for every button. onClick creates each platform helper on first use and keeps it for
 * later taps. A WeChat friend share that has an image but no link first downloads the image off
 * the main thread. Weibo results come back through onActivityResult and onNewIntent, and are
 * passed on only once the Weibo helper exists.
 */
package com.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.example.android.bitmapfun.util.ContentUtils;
import com.fentevel.jallalix.R;
import com.share.qq.QqShare;
import com.share.weibo.SinaWeiboShare;
import com.share.weixin.WeixinShare;

import java.io.InputStream;
import java.net.URL;

/**
 * 分享面板：微信好友、朋友圈、QQ、QQ空间、微博、短信。
 * Extras: "message" (text), "url" (link) and "imageUrl" (picture), each may be absent.
 */
public class ShareActivity2 extends Activity implements View.OnClickListener {
	/**
	 * Used only as the title of QQ and Qzone shares.
	 */
	private String title = "心友";
	private String message, url, imageUrl;
	private WeixinShare weixinShare;
	private QqShare qqShare;
	private SinaWeiboShare sinaWeiboShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_dialog_share2);
		message = getIntent().getStringExtra("message");
		url = getIntent().getStringExtra("url");
		imageUrl = getIntent().getStringExtra("imageUrl");
		// 与图片加载一致：相对路径取自 BASE_URL_IMAGE
		if (imageUrl != null && !imageUrl.contains("http")) {
			imageUrl = ContentUtils.BASE_URL_IMAGE + imageUrl;
		}
		// Defaulting to "" keeps the SMS body from starting with the text "null" when only a url
		// was passed.
		if (message == null) {
			message = "";
		}
		findViewById(R.id.share_weixinId).setOnClickListener(this);
		findViewById(R.id.share_pyqId).setOnClickListener(this);
		findViewById(R.id.share_qqId).setOnClickListener(this);
		findViewById(R.id.share_qzoneId).setOnClickListener(this);
		findViewById(R.id.share_weiboId).setOnClickListener(this);
		findViewById(R.id.share_smsId).setOnClickListener(this);
		findViewById(R.id.share_closeBtnId).setOnClickListener(this);
		findViewById(R.id.share_emptyArea).setOnClickListener(this);
	}

	/**
	 * The thumbnail sent with WeChat and Weibo shares; decoded afresh for each share, because the
	 * WeChat helpers recycle the bitmaps they are given.
	 */
	private Bitmap getThumb() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.share_ico);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_weixinId:
			// Helpers are created once per activity and reused by later taps on either WeChat
			// button.
			if (weixinShare == null) {
				weixinShare = new WeixinShare(this);
			}
			// An empty or missing link with an image present sends the picture itself; otherwise a
			// link card with the fixed thumbnail is sent.
			if ((url == null || url.equals("")) && imageUrl != null) {
				shareImage();
			} else {
				weixinShare.shareUrl(getThumb(), message, url);
			}
			break;
		case R.id.share_pyqId:
			if (weixinShare == null) {
				weixinShare = new WeixinShare(this);
			}
			weixinShare.shareCircleUrl(getThumb(), message, url);
			break;
		case R.id.share_qqId:
			if (qqShare == null) {
				qqShare = new QqShare(this);
			}
			qqShare.shareQQ(title, message, url, imageUrl);
			break;
		case R.id.share_qzoneId:
			if (qqShare == null) {
				qqShare = new QqShare(this);
			}
			qqShare.shareQzone(title, message, url, imageUrl);
			break;
		case R.id.share_weiboId:
			if (sinaWeiboShare == null) {
				sinaWeiboShare = new SinaWeiboShare(this);
			}
			sinaWeiboShare.share(message, url, getThumb());
			break;
		case R.id.share_smsId:
			// An empty smsto: address opens the messaging app with no recipient, so the user picks
			// one.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			// Example: message "hi" and url "u" give "hi u"; a null url gives just "hi".
			intent.putExtra("sms_body", url == null ? message : message + " " + url);
			startActivity(intent);
			break;
		case R.id.share_closeBtnId:
		case R.id.share_emptyArea:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享图片给微信好友：先下载 imageUrl，失败时交给 shareImg 的空图提示。
	 */
	private void shareImage() {
		// Android forbids network reads on the main thread, so the download runs on a new thread
		// and the result is handed back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy is needed so the inner Runnable can capture it; a failed download
				// passes null.
				final Bitmap image = bmp;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						weixinShare.shareImg(image);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 微博授权的结果
		if (sinaWeiboShare != null) {
			sinaWeiboShare.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 微博客户端的分享结果
		if (sinaWeiboShare != null) {
			sinaWeiboShare.onNewIntent(intent);
		}
	}
}
