/*
 * Stand-in for the Weibo SDK's WeiboException (not rebuilt): the error type of its callbacks.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
