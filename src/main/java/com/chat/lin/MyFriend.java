/*
 * Serializable profile record of a friend, with id, names, avatar, description, first code and
 * signature fields.
 */
package com.chat.lin;

import java.io.Serializable;

/**
 * 被添加的朋友
 *
 */
public class MyFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	public int userid;
	public String realname;
	public String nickname;
	public int is_fxs;
	public String head_img;
	public String fxs_desc;
	public String firstcode;
	public String u_signa;
}
