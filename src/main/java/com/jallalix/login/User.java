/*
 * Plain holder of the user's login info, built by UserLoginState from the saved login JSON, from
 * which other screens read userId and mobile.
 */
package com.jallalix.login;

/**
 * 用户登录的User类
 */
public class User {
	public String userId;
	public String mobile;
	public String loginType;
	public String loginBindId;
	public String token;
	public String signature;
	public String rongCloudId;
	public String nickName;
	public String userImage;
	public String sex;
	public String areaId;
	public String cityId;
	public String provinceId;
	public String birthday;
}
