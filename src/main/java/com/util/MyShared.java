/*
 * Static wrappers over one private SharedPreferences file named by SHAREDNAME, together with the
 * key constants that callers pass in. saveData chooses the typed put from the value's runtime
 * class and commits. Each getter opens the same file and returns the caller's default when the key
 * is absent. A value must be read with the getter that matches the type it was saved as.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShared {
	/**
	 * All methods here use this file name. It differs from PreferenceUtil's file, so identical key
	 * strings in the two classes point to separate entries.
	 */
	private static final String SHAREDNAME = "zmx_zghfx";
	/**
	 * PASSWORD and CURRENT_PASSWORD hold the same string, so both address one entry.
	 */
	public static final String PASSWORD = "password";
	/** 是否已经自动登录*/
	public static final String AUTO_LOGIN = "aotu_login";
	/** 当前登录的密码*/
	public static final String CURRENT_PASSWORD = "password";
	/** 当前登录的用户名*/
	public static final String USERNAME = "username";
	/** 当前用户地址*/
	public static final String ADDRESS = "address";
	/** 最后一次记录的纬度*/
	public static final String LATITUDE = "latitude";
	/** 最后一次记录的经度*/
	public static final String LONGITUDE = "longitude";
	/** 现在的城市id*/
	public static final String CITY_ID_NOW = "city_id";
	/** 现在的城市名称*/
	public static final String CITY_NAME_NOW = "city_name";
	
	/** 关闭首页新手引导更多标识-Video(视频)*/
	public static final String NO_MORE_TIPS_VIDEO = "no_more_tips-video";
	/** 关闭首页新手引导更多标识-starShow(明星秀)*/
	public static final String NO_MORE_TIPS_STARSHOW = "no_more_tips-starshow";
	
	/** 推送开关*/
	public static final String PUSH_STATE = "push_state";
	
	/** 当前打开的城市名称*/
	public static final String MY_CITY_NAME = "my_city_name";
	/** 当前打开的城市id*/
	public static final String MY_CITY_ID = "my_city_id";
	/** 当前打开的省份id*/
	public static final String MY_PROVINCE_ID = "my_province__id";
	/** 当前打开的地区id*/
	public static final String MY_AREA_ID = "my_area_id";
	
	/**首次打开拍照Activity*/
	public static final String FIRST_OPEN_CAMERA = "first_open_Camera";

	/**
	 * 按值的类型保存数据
	 */
	public static void saveData(String key, Object value, Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor shareEditor = sp.edit();
		// Boxed values round-trip through toString and parse back to the same value: Integer 5
		// becomes "5" and then 5, and is stored with putInt.
		if (value instanceof String) {
			shareEditor.putString(key, value.toString());
		} else if (value instanceof Boolean) {
			shareEditor.putBoolean(key, Boolean.parseBoolean(value.toString()));
		} else if (value instanceof Float) {
			shareEditor.putFloat(key, Float.parseFloat(value.toString()));
		} else if (value instanceof Integer) {
			shareEditor.putInt(key, Integer.parseInt(value.toString()));
		} else if (value instanceof Long) {
			shareEditor.putLong(key, Long.parseLong(value.toString()));
		} else {
			// Any other type is stored as its text; for example, a Double 31.2 is saved as the
			// string "31.2" and must be read back with getString.
			shareEditor.putString(key, value.toString());
		}
		// commit writes to disk synchronously on the calling thread before it returns.
		shareEditor.commit();
	}
	/**
	 * 移除字段
	 * @param key 关键字
	 * @param c 上下文
	 */
	public static void removeData(String key,Context c){
		SharedPreferences sp=c.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		// Removing a key that is absent skips opening an editor and writing.
		if(sp.contains(key)){
			sp.edit().remove(key).commit();
		}
	}

	public static String getString(String key, String defaut, Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaut);
	}
	public static boolean getBoolean(String key,boolean defaut,Context c){
		SharedPreferences sp=c.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaut);
	}
	public static float getFloat(String key, float defaut, Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return sp.getFloat(key, defaut);
	}

	public static int getInt(String key, int defaut, Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defaut);
	}

	public static long getLong(String key, long defaut, Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return sp.getLong(key, defaut);
	}
}
