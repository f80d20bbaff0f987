/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (not rebuilt): the token a Weibo sign-in gives,
 * read from the sign-in's Bundle (access_token, expires_in in seconds, phone_num).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String token = "";
	private String phoneNum = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (bundle != null) {
			t.token = bundle.getString("access_token", "");
			t.phoneNum = bundle.getString("phone_num", "");
			try {
				t.expiresTime = System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in", "0")) * 1000;
			} catch (NumberFormatException e) {
				t.expiresTime = 0;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
