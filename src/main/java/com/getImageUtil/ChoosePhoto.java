package com.getImageUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 选择图片：相册（requestCode 1，extra "data" 为图片路径列表）、拍照（requestCode 2，图片在
 * imageFile）、裁剪（requestCode 3，extra "data" 为 Bitmap），以及旋转和压缩。
 */
public class ChoosePhoto {

	/** 最后一次拍照的图片路径 */
	public static String imageFile;

	/**
	 * 打开相册，最多选 maxCount 张
	 */
	public static void MyAlbums(Activity activity, int maxCount) {
		activity.startActivityForResult(albumIntent(activity, maxCount), 1);
	}

	static Intent albumIntent(Context context, int maxCount) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra(AlbumActivity.MAX_COUNT, maxCount);
		return intent;
	}

	/**
	 * 拍照，照片存到 imageFile
	 */
	public static void onCamera(Activity activity) {
		activity.startActivityForResult(cameraIntent(activity), 2);
	}

	static Intent cameraIntent(Context context) {
		imageFile = Utils.createFile(context, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageFile)));
		return intent;
	}

	/**
	 * 裁剪图片为 width x height
	 */
	public static void pictureZoom(Uri uri, Fragment fragment, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		fragment.startActivityForResult(intent, 3);
	}

	/**
	 * 读取图片（不大于屏幕），按拍摄方向转正；失败返回null
	 */
	public static Bitmap pictureTurn(String path, Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return turn(decode(path, Math.max(dm.widthPixels, dm.heightPixels)), path);
	}

	/**
	 * 压缩图片存到 destPath：最长边不超过1280，转正，JPEG 不超过 size KB
	 */
	public static void compressAndSaveBitmap(String srcPath, String destPath, int size) {
		Bitmap bitmap = turn(decode(srcPath, 1280), srcPath);
		if (bitmap == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			while (out.size() / 1024 > size && quality > 10) {
				out.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			FileOutputStream fos = new FileOutputStream(destPath);
			out.writeTo(fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 按 2 的倍数缩小到最长边不超过 maxSide；读不出返回null */
	static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按 EXIF 方向旋转 */
	private static Bitmap turn(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
