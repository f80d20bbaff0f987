/*
 * Stand-in for the Weibo SDK's BaseMediaObject (not rebuilt): the type of the object a
 * WeiboMultiMessage shares.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
