/*
 * Holds mutable static settings: pixel sizes that the caches pass to decodeSampledBitmapFromFile,
 * and the image server's base address.
 */
package com.example.android.bitmapfun.util;

public class ContentUtils {
	public static int MIN_MENORY = 100;//需要的最小内存,单位M
	//最佳图片大小，这个是用作论坛列表或者聊天时图片显示大小
	public static int COMPRESS_SIZE1 = 140;//缩放像素
	public static int NO_COMPRESS1 = 300;//原图像素太大会拖累系统，所以默认用这个大小
	//最佳图片大小，这个是用作看帖页显示，
	public static int COMPRESS_SIZE2 = 300;
	public static int NO_COMPRESS2 = 450;

	//一般图片显示大小
	public static int Best_COMPRESS = 300;
	/**
	 * The caches pass this as both width and height when decoding without compression.
	 */
	public static int NO_COMPRESS = 400;
	//线上服务器
	public static String BASE_URL_IMAGE = "http://www.imageserver.example:8081/app/";
	/**
	 * Copied once at class load, so a later change to BASE_URL_IMAGE does not change this value.
	 */
	public static String BASE_URL = BASE_URL_IMAGE;

}
