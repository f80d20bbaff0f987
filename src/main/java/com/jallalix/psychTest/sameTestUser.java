/*
 * Holds a user id and a user image value, both as public strings.
 */
package com.jallalix.psychTest;

public class sameTestUser {
	public String userId;
	public String userImage;
}
