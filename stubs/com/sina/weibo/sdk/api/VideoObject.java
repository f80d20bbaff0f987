/*
 * Stand-in for the Weibo SDK's VideoObject (not rebuilt): a shared video link with a title, a text
 * and a thumbnail, as com.share.weibo.GetShareContent fills it; the share stand-in (WeiboShareSDK)
 * keeps it with the request it records.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class VideoObject extends BaseMediaObject {

	public String title;
	public String description;
	public String actionUrl;
	public Bitmap thumbImage;
}
