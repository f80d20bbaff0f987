package com.fastLogin;

import java.io.Serializable;

/**
 * 第三方登录用户信息
 */
public class OtherUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 登录类型：1 微信，2 QQ，3 微博 */
	public int type;
	/** 第三方账号 id */
	public String bindId = "";
	public String nickName = "";
	/** 头像网络地址 */
	public String head_img = "";
	public String sex = "";
	/** 头像下载到本地后的路径 */
	public String headImg_local;
}
