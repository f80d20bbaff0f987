/*
 * Checks whether UserLoginState holds a user. With flag -1 it only reports the result, and with
 * any other flag it also opens LoginActivity with the flag as loginType.
 */
package com.jallalix.login;

import android.content.Context;
import android.content.Intent;

public class IsLogin {
	public static boolean isLogin(Context context, int flag) {
		boolean loggedIn = false;
		if (UserLoginState.getUserInfo() == null) {
			if (flag == -1) {
				loggedIn = false;
			} else {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("loginType", flag);
				context.startActivity(intent);
				loggedIn = false;
			}
		} else {
			loggedIn = true;
		}
		return loggedIn;
	}
	
	/**
	 * Check-only form that never opens the login screen.
	 */
	public static boolean isLogin(Context context) {
		return isLogin(context, -1);
	}

}
