/*
 * Data holder for a conversation's latest message, with the sender's profile fields and an unread
 * count.
 */
package com.chat.lin;

public class LastMessage {
	public int id;
	public int userid;
	public int touserid;
	public String nickname;
	public String createtime;
	public int is_fxs;
	public String head_img;
	public String timeSpaceDesc;
	public String content;
	public int noReadCount;//未读
	
}
