/*
 * Stand-in for the Weibo SDK's WeiboMessage (not rebuilt): the message of a single-message share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
}
