/*
 * Stand-in for the WeChat SDK's BaseResp (not rebuilt): the reply the stand-in delivers to the
 * app's IWXAPIEventHandler.onResp (WXEntryActivity), with its result code and type. The reply
 * travels in the Intent that starts WXEntryActivity, under the keys below.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public static final String KEY_COMMAND = "wx_command";
	public static final String KEY_ERRCODE = "wx_errcode";

	public int errCode;

	protected BaseResp(Bundle bundle) {
		if (bundle != null) {
			errCode = bundle.getInt(KEY_ERRCODE);
		}
	}

	public abstract int getType();
}
