/*
 * Stand-in for the WeChat SDK's SendAuth (not rebuilt): the sign-in request FastLoginWX sends
 * and the reply (with its auth code) that the stand-in delivers to WXEntryActivity.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static final String KEY_CODE = "wx_code";

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {
		public String code;

		public Resp(Bundle bundle) {
			super(bundle);
			if (bundle != null) {
				code = bundle.getString(KEY_CODE);
			}
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}
}
