package com.jallalix.mine.entity;

/**
 * Holds the user's profile as public strings, counts and region ids included; ContactUsActivity
 * reads userId and mobile from the instance that UserLoginState.getUserInfo returns.
 */
public class UserInfo {
	public String userId;
	public String userImage;
	public String nickName;
	public String sex;
	public String MajorDisease;
	public String signature;
	public String mobile;
	public String birthday;
	public String lastDiaryTime;
	public String diaryCount;
	public String provinceId;
	public String cityId;
	public String areaId;
	public String attentionNum;
	public String fansNum;
	public String timeSpaceDesc;
}
