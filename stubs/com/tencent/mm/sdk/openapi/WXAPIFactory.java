/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not rebuilt): makes the IWXAPI the app talks to.
 * That IWXAPI records every request sent (sentReqs) and answers at once as WeChat would: it starts
 * the app's <package>.wxapi.WXEntryActivity with a successful reply (for a sign-in request, an auth
 * code made from the app id and the request's state), which handleIntent then hands to the
 * activity's IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** Every request sent through any IWXAPI, in order. */
	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored here; in the WeChat SDK it makes the API check the signature
		// of the installed WeChat app.
		return new StandInWXAPI(context, appId);
	}

	private static class StandInWXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sentReqs.add(req);
			Intent reply = new Intent();
			reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reply.putExtra(BaseResp.KEY_COMMAND, req.getType());
			reply.putExtra(BaseResp.KEY_ERRCODE, BaseResp.ErrCode.ERR_OK);
			if (req instanceof SendAuth.Req) {
				reply.putExtra(SendAuth.KEY_CODE, appId + ":" + ((SendAuth.Req) req).state);
			}
			context.startActivity(reply);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_COMMAND)) {
				return false;
			}
			if (extras.getInt(BaseResp.KEY_COMMAND) == ConstantsAPI.COMMAND_SENDAUTH) {
				handler.onResp(new SendAuth.Resp(extras));
			} else {
				handler.onResp(new SendMessageToWX.Resp(extras));
			}
			return true;
		}
	}
}
