/*
 * Stand-in for the QQ SDK's UiError (not rebuilt): the error fields IUiListener.onError shows.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
