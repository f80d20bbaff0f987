/*
 * Serializable holder for one diary draft, keyed by an int id, with its title, text, image string,
 * creation time and visibility value.
 */
package com.jallalix.mine.entity;

import java.io.Serializable;

public class DiaryDraft implements Serializable{
	public int id;
	public String diaryTitle;
	public String diaryContent;
	public String imageArr;
	public String createtime;
	public String visitable;
	/**
	 * Copies all six arguments as given, with no checks, so null strings pass straight through.
	 */
	public DiaryDraft(int id, String diaryTitle, String diaryContent,
			String imageArr, String createtime, String visitable) {
		super();
		this.id = id;
		this.diaryTitle = diaryTitle;
		this.diaryContent = diaryContent;
		this.imageArr = imageArr;
		this.createtime = createtime;
		this.visitable = visitable;
	}
	
	/**
	 * Leaves every String null and id at zero, for setting fields one at a time.
	 */
	public DiaryDraft() {
		super();
	}
}
