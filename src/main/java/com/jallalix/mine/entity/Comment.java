/*
 * Holds one comment and its author as public String fields with no behaviour; implementing
 * Serializable lets a whole instance be written into a Bundle or Intent extra.
 */
package com.jallalix.mine.entity;

import java.io.Serializable;

public class Comment implements Serializable{
	public String userId;
	public String userImage;
	public String nickName;
	public String comment_content;
	public String comment_id;
	public String createtime;
	public String sex;
	public String showType;
	public String compshowpic;
	public String imageArr;
	public String reply_number;
}
