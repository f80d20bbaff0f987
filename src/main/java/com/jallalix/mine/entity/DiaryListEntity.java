/*
 * Holds one row of a diary list: the diary's text, permissions and counts plus its author's
 * profile fields, all as strings.
 */
package com.jallalix.mine.entity;

public class DiaryListEntity {
	public String diaryId;
	public String diaryTitle;
	public String diaryContent;
	public String permissions;
	public String createtime;
	public String browseCount;
	public String collect_id;
	public String userId;
	public String userImage;
	public String showType;
	public String compshowpic;
	public String nickName;
	public String sex;
}
