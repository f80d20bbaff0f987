/*
 * Holds just a user's id, image and nickname, as strings.
 */
package com.jallalix.mine.entity;

public class LikeMeListEntity {
	public String userId;
	public String userImage;
	public String nickName;
}
