/*
 * Stand-in for the WeChat SDK's WXImageObject (not rebuilt): an image WeixinShare shares, kept
 * with the address the app gives it.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public Bitmap bitmap;
	public String imageUrl;

	public WXImageObject(Bitmap bitmap) {
		// Keeps the Bitmap as given; the WeChat SDK's constructor compresses it into imageData
		// bytes instead.
		this.bitmap = bitmap;
	}
}
