package com.example.android.bitmapfun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的大小解码本地图片
 */
public class ImageResizer {

	/**
	 * 先读宽高，再按2的倍数缩小解码，使结果不小于reqWidth×reqHeight；无法解码时返回null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
