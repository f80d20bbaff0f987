/*
 * Holds a diary's author, title, text, images and counters; every value, the counts included, is
 * stored as a String.
 */
package com.jallalix.mine.entity;

public class DiaryDetail {
	public String userId;
	public String userImage;
	public String nickName;
	public String diaryContent;
	public String createtime; 
	public String browseCount;
	public String supportCount;
	public String commentCount;
	public String diaryTitle;
	public String imageArr;
}
