/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (not rebuilt): the message SinaWeiboShare
 * shares, holding the shared object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public BaseMediaObject mediaObject;
}
