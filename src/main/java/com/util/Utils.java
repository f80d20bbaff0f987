/*
 * Stateless static helpers for screen metrics, selector colors, phone checks, files, network
 * state, dialing, JSON and decimal formatting. Image files and createFile paths sit in the
 * external cache directory; text files go to app-private storage. The URL overload of
 * saveImageToDisk downloads and decodes the image, then hands the bitmap to the Bitmap overload.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.talvovan.http.ConnectivityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

public class Utils {

	/** Screen density (1.0 at 160 dpi). */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 屏幕宽度（像素） */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 普通状态为normal，选中或按下为selected */
	public static ColorStateList createColorStateList(int normal, int selected) {
		// ColorStateList takes the first state set that matches, so the empty set must come last
		// as the fallback for every other state.
		int[][] states = new int[][] { { android.R.attr.state_selected }, { android.R.attr.state_pressed }, {} };
		return new ColorStateList(states, new int[] { selected, selected, normal });
	}

	/** 是否为手机号码 */
	public static boolean checkPhoneNumber(String phone) {
		// Requires exactly eleven digits with a leading 1; spaces, dashes or a country prefix make
		// it fail.
		return phone.matches("^1\\d{10}$");
	}

	/** 把图片存到缓存目录，返回文件路径，失败返回null */
	public static String saveImageToDisk(Bitmap bitmap, String fileName, Context context) {
		File file = new File(getExternalCacheDir(context), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The format follows the extension, case-insensitive: names ending in .png are saved
			// as PNG and all others as JPEG at quality 100.
			bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载网络图片存到缓存目录，返回文件路径，失败返回null */
	public static String saveImageToDisk(String url, String fileName, Context context) {
		try {
			// This is a blocking network read; on the main thread Android throws, and the catch
			// turns that into null.
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// If decoding fails, the bitmap is null and compress throws inside the other overload,
			// which returns null.
			return saveImageToDisk(bitmap, fileName, context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 缓存目录中的文件路径 */
	public static String createFile(Context context, String fileName) {
		return new File(getExternalCacheDir(context), fileName).getPath();
	}

	public static boolean isOnline(Context context) {
		return ConnectivityUtil.isOnline(context);
	}

	/** 打开拨号界面 */
	public static void callDial(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}

	/** 保存文本到应用私有文件 */
	public static void saveTxtFile(Context context, String fileName, String text) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** 读取应用私有文件中的文本 */
	public static String readTxtFile(Context context, String fileName) throws IOException {
		InputStream in = context.openFileInput(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// All bytes are read before decoding, so multi-byte characters split across 1024-byte
		// reads stay intact.
		return out.toString("UTF-8");
	}

	/** 隐藏软键盘 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	/** 保留digits位小数 */
	public static String keepDecimal(double value, int digits) {
		// Rounds half up: 3.14159 with 2 digits gives "3.14", and 2.5 with 0 digits gives "3".
		return new BigDecimal(value).setScale(digits, BigDecimal.ROUND_HALF_UP).toString();
	}
}
