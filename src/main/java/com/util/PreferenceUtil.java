/*
 * Reads and writes login-related values in the SharedPreferences file USER_INFO. The instance
 * methods go through one shared instance and a static SharedPreferences that the first newInstance
 * call caches, so newInstance must run before saveString or getString. The static helpers open the
 * file from their Context on every call. A missing string comes back as the text "null" (NULL),
 * not as a Java null.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * sharedPreferences的使用类
 * 
 */
public class PreferenceUtil {

	/**
	 * SharedPreferences name
	 */
	public static final String USER_INFO = "userInfo";

	/**
	 * 存放用户id
	 */
	public static final String USER_ID = "user_id";
	/**
	 * 存放密码
	 */
	public static final String PASSWORD = "password";
	public static final String PHONE_NUM = "phoneNum";
	public static final String TOKEN = "token";

	/**
	 * sharedPreferences为null的默认值
	 */
	public static final String NULL = "null";

	/**
	 * Set once; the Context of any later newInstance call is ignored.
	 */
	private static SharedPreferences sp = null;
	private static PreferenceUtil util = new PreferenceUtil();

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static PreferenceUtil newInstance(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		}
		return util;
	}

	/**
	 * 保存String类型的数据
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            val
	 */
	public void saveString(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a getString call right after this one sees the new
		// value.
		editor.commit();
	}

	/**
	 * 获取String类型的数据
	 * 
	 * @param key
	 *            key
	 * @return String
	 */
	public String getString(String key) {
		// Callers test for a missing value by comparing the result with NULL.
		return sp.getString(key, NULL);
	}

	/**
	 * 获取用户登陆信息，包含userId和token
	 * 
	 * @param context
	 * @return Map<String, Object> key:userId,token
	 */
	public static Map<String, Object> getUserMap(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		String userId = sp.getString(USER_ID, NULL);
		String token = sp.getString(TOKEN, NULL);
		Map<String, Object> connMap = new HashMap<String, Object>();
		// The map keys "userId" and "token" differ from the stored key "user_id"; with nothing
		// saved, both values are the string "null".
		connMap.put("userId", userId);
		connMap.put("token", token);
		return connMap;
	}

	/**
	 * 保存是否接收推送通知
	 * 
	 * @param context
	 * @param boo
	 */
	public static void saveWhetherReceivePushNotification(Context context, boolean boo) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// This key and "showMode" below are literals with no constant here, so readers must use
		// the same strings.
		edit.putBoolean("receiveNotification", boo);
		edit.commit();
	}

	/**
	 * 保存显示模式
	 * 
	 * @param context
	 * @param mode
	 */
	public static void saveImageShowMode(Context context, int mode) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("showMode", mode);
		edit.commit();
	}

	public static String getPhoneNum(Context context) {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(PHONE_NUM, NULL);
	}

	public static String getPassWord(Context context) {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(PASSWORD, NULL);
	}

}
