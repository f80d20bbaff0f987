/*
 * Callback pair for an image load: success passes the bitmap with the caller's index, and failure
 * passes the URL that could not be loaded.
 */
package com.renraRix;

import android.graphics.Bitmap;

// 图片加载回调
public interface ImageCallBack {

	public void onSuccessCallBack(Bitmap bitmap, int index);

	public void onFailCallBack(String url);
}
