package com.chat.lin;

/**
 * 私信内容
 *
 */
public class Info {
	public int id;
	public int userid;
	public int touserid;
	public String content;
	public String createtime;
	/**
	 * The chat list reads any value besides 0 and 2 as still loading.
	 */
	public int isOk;//0成功  1没反应  2失败
}
