/*
 * Stand-in for the WeChat SDK's ConstantsAPI (not rebuilt): the request/response type numbers the
 * app compares (sign-in) and the one the stand-in gives share replies.
 */
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {

	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
