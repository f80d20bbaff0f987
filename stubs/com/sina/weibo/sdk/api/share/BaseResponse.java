/*
 * Stand-in for the Weibo SDK's BaseResponse (not rebuilt): a share's result (0 done, 1 cancelled,
 * 2 failed) as IWeiboHandler.Response gets it.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
