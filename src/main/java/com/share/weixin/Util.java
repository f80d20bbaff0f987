package com.share.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for WeChat share requests: thumbnails for WXMediaMessage.thumbData and their
 * bytes.
 */
public class Util {
	private static final int THUMB_SIZE = 150;

	/**
	 * Bitmap to PNG bytes; the bitmap is recycled afterwards when needRecycle is true.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycled only after compress has finished, since a recycled bitmap can't be
			// compressed.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * Scales the bitmap so that its longer side is at most THUMB_SIZE, keeping the proportions.
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Capping at 1 leaves small images unscaled. 600x300 gives scale 0.25 and 150x75; 100x80
		// stays 100x80.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
		// Keeps each side at least 1 px; 1000x2 would otherwise give a height of 0, which
		// createScaledBitmap rejects.
		int newWidth = Math.max(1, (int) (width * scale));
		int newHeight = Math.max(1, (int) (height * scale));
		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
	}
}
