package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片缓存用到的工具方法
 */
public class BitmapFunUtils {

	/**
	 * 图片占用的字节数
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 目录下所有文件的总字节数
	 */
	public static long getFiles(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				} else {
					size += getFiles(file);
				}
			}
		}
		return size;
	}

	/**
	 * 所在分区的可用空间
	 */
	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}

	/**
	 * 清空目录内容，目录本身保留
	 */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				}
				file.delete();
			}
		}
	}

	/**
	 * 外部缓存目录
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
