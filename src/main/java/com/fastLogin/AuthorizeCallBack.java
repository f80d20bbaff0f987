package com.fastLogin;

/**
 * 第三方授权成功回调，type 为 "wx"、"qq" 或 "wb"
 */
public interface AuthorizeCallBack {
	void success(OtherUserInfo userInfo, String type);
}
