/*
 * Stand-in for WeChat's sign-in web service (not rebuilt; the real one turns an auth code into an
 * access token and the user's profile over HTTPS): FastLoginWX hands it the auth code from
 * WXEntryActivity and gets the profile back at once, as JSON. The user is made from the app id
 * (the same id every time, so a second sign-in is a known account); the avatar address is
 * headImgUrl, which a test may set. Every code asked about is recorded.
 */
package com.tencent.mm.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WXOAuth {

	public static final List<String> askedCodes = new ArrayList<String>();
	public static String headImgUrl = "";

	public static JSONObject getUserInfo(String appId, String code) throws JSONException {
		askedCodes.add(code);
		String openId = "wx" + Integer.toHexString(appId.hashCode());
		JSONObject user = new JSONObject();
		user.put("openid", openId);
		user.put("nickname", "微信用户" + openId.substring(openId.length() - 4));
		user.put("headimgurl", headImgUrl);
		// sex is a string here; WeChat's user info reply gives it as a number.
		user.put("sex", "1");
		return user;
	}
}
