/*
 * Holds public static ints and strings that other code reads as app-wide settings; none is final,
 * so any code can reassign them at run time.
 */
package com.config;

public class ContentUtils {
	public static int COMPRESS_SIZE2 = 300;
	public static int NO_COMPRESS2 = 450;
	
	public static int Best_COMPRESS = 300;
	public static int NO_COMPRESS = 400;
	public static String UpdateFile = "ChinaHairShow.apk";
	public static String MESSAGE_TIPS="messageTips";
	public static String databasepath="/data/data/com.fentevel.jallalix/database";
}
