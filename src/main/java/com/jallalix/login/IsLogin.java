package com.jallalix.login;

import android.content.Context;
import android.content.Intent;

public class IsLogin {
	public static boolean isLogin(Context context, int flag) {
		boolean b = false;
		if (UserLoginState.getUserInfo() == null) {
			if (flag == -1) {
				b = false;
			} else {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("loginType", flag);
				context.startActivity(intent);
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}
	
	public static boolean isLogin(Context context) {
		return isLogin(context, -1);
	}

}
