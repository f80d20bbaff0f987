/*
 * Holds one diary group's id, name, time and linked record, all as strings.
 */
package com.jallalix.mine.entity;

//日记分组目录 实体类对应字段
public class DiaryGroupEntity {
	public String diaryGroupId;
	public String groupName;
	public String createtime;
	public String medicaRecordId;   // 日记对应 已经绑定的病历ID
	public String symptomName;      
}
