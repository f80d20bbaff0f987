/*
 * Holds the QQ app id passed to Tencent.createInstance by QqShare.
 */
package com.share.qq;

public class Constants {
	public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
}
