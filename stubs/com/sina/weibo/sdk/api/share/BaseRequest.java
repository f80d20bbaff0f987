/*
 * Stand-in for the Weibo SDK's BaseRequest (not rebuilt): a share request with its transaction tag.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
