/*
 * One multiple-choice question with up to five option texts and their scores, all strings, plus
 * the index of the option picked.
 */
package com.jallalix.psychTest;

public class TestQuestion {

	public String optionA;
	public String optionB;
	public String optionC;
	public String optionD;
	public String optionE;
	public String topic;
	public String questionNo;
	public String scoreA;
	public String scoreB;
	public String scoreC;
	public String scoreD;
	public String scoreE;
	public String testId;
	/**
	 * -1 means no option has been chosen; values 0 to 4 map to options A to E.
	 */
	public int select = -1;
	
}
