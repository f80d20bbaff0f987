/*
 * Receives SDK callbacks delivered by intent, hands each one to the API object, and shows a toast
 * chosen from the response's error code before closing. The API object is built the first time an
 * intent is handled and reused for later intents that arrive through onNewIntent. For a successful
 * login-type response, the returned code is passed to FastLoginWX to fetch a token.
 */
package com.fentevel.jallalix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fastLogin.FastLoginWX;
import com.fentevel.jallalix.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.util.ShowLog;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(final Intent intent) {
        // The API object is created only on the first call, so an intent arriving through
        // onNewIntent reuses the same instance.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        }
        api.handleIntent(intent, this);
        // Finishes right after dispatch. onReq/onResp run inside handleIntent, so they
        // complete before the activity finishes.
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        ShowLog.showLog("回调11");
    }

    // 处理微信返回的分享及登录结果
    @Override
    public void onResp(BaseResp resp) {
        ShowLog.showLog("回调22");
        // The share-success text is the default. It stays when the code is ERR_OK but the response
        // is not a login type, such as a share result.
        int result = R.string.share_success;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancelled login gets its own text. Cancelling any other type of response gets
                // the generic cancel text.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    result = R.string.errcode_cancel2;
                } else {
                    result = R.string.errcode_cancel;
                }

                break;
            case BaseResp.ErrCode.ERR_OK://微信用户成功授权，用code获取token
                // Any exception from the cast or from getToken is printed. The toast still shows
                // afterwards, with whatever text result already holds.
                try {
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        result = R.string.errcode_success;
                        FastLoginWX.getInstance().getToken(((SendAuth.Resp) resp).code);
                        ShowLog.showLog("回调");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any error code not matched above shows the unknown-error text.
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        this.finish();
    }
}
