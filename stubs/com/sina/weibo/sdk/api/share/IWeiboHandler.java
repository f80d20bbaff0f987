/*
 * Stand-in for the Weibo SDK's IWeiboHandler (not rebuilt): the app's handler of a share's result.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
