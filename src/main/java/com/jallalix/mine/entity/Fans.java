/*
 * Holds one follower's profile; the mutual-concern flag is a String, not a boolean.
 */
package com.jallalix.mine.entity;

public class Fans{
   public String userId;
   public String userImage;
   public String nickName;
   public String signature;
   public String isMutualConcern;
   public String MajorDisease;
   public String symptomName;
}
