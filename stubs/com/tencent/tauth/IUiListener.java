/*
 * Stand-in for the QQ SDK's IUiListener (not rebuilt): the app's callback for a QQ sign-in or share.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
