/*
 * Fills Weibo SDK media objects for SinaWeiboShare. Each factory makes a new object and sets only
 * the title, description, thumbnail and action link, leaving every other field at its default.
 */
package com.share.weibo;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.VideoObject;

/**
 * Builds the objects that SinaWeiboShare puts in a WeiboMultiMessage.
 */
public class GetShareContent {

	/**
	 * 音乐（链接）分享内容
	 */
	public static MusicObject getMusicObj(String title, String desc, Bitmap thumb, String url) {
		MusicObject musicObject = new MusicObject();
		musicObject.title = title;
		musicObject.description = desc;
		musicObject.thumbImage = thumb;
		musicObject.actionUrl = url;
		return musicObject;
	}

	/**
	 * 视频分享内容
	 */
	public static VideoObject getVideoObj(String title, String desc, Bitmap thumb, String url) {
		VideoObject videoObject = new VideoObject();
		videoObject.title = title;
		videoObject.description = desc;
		videoObject.thumbImage = thumb;
		videoObject.actionUrl = url;
		return videoObject;
	}
}
