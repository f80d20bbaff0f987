/*
 * Stand-in for the Weibo SDK's RequestListener (not rebuilt): the app's callback for a Weibo
 * open-API call (the raw reply text).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
