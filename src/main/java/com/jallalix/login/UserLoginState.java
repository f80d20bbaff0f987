/*
 * Keeps the login JSON in MyShared under USER_INFO and caches the parsed User in a static field
 * that is loaded on first read.
 */
package com.jallalix.login;

import com.base.MyApplication;
import com.util.JsonUtil;
import com.util.MyShared;

/**
 * 用户登录状态
 *
 */
public class UserLoginState {
	
	//存储用户信息的key值
	public static String USER_INFO = "user_info";
	
	/**
	 * 保存用户登录信息
	 * @param info 用户登录后返回的json
	 */
	public static void saveLoginInfo(String info){
		MyShared.saveData(USER_INFO, info, MyApplication.getContext());
		// Clearing the cache makes the next getUserInfo parse the newly saved JSON.
		user = null;
	}
	
	//用户登录信息
	private static User user;
	
	/**
	 * 获得用户登录信息
	 */
	public static User getUserInfo(){
		if(user==null){
			String s = MyShared.getString(USER_INFO, "", MyApplication.getContext());
			// With nothing stored, user stays null and null is returned, and the lookup repeats on
			// each call until info is saved.
			if(!s.equals("")){
				user = JsonUtil.toObject(s, User.class);
			}
		}
		return user;
	}
	
	/**
	 * 清除用户登录信息
	 */
	public static void cleanUserInfo(){
		MyShared.removeData(USER_INFO, MyApplication.getContext());
		MyShared.removeData("password", MyApplication.getContext());
		user = null;
	}

}
