/*
 * Plain public-field holder for one knowledge-list entry, with no behavior of its own.
 */
package com.normerix.ui;

/**
 * 说明：知识列表的一条
 */
public class Topic {
	public String knowledgeId;
	public String title;
	/**
	 * 发布时间的描述，如"3分钟前"
	 */
	public String timeSpaceDesc;
	/**
	 * 缩略图地址，以";"分隔
	 */
	public String thumbnailArr;
}
