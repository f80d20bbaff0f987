/*
 * Plain data holder for one row of the user's test history.
 */
package com.jallalix.psychTest;

/**
 * 说明：我的测试
 */

public class MyTestListEntity {
	public String testId,testName,testImage,createtime;
	public String symptom;//测试的症状
	public String testLogId;//测试日志id
	
}
