/*
 * Logs a user in by phone number and password, then routes the calling activity. login validates
 * the input, encrypts the credentials into aesstr and posts them with push details. On success it
 * stores the returned user, fetches a RongIM token and connects, and notifies the listener. It
 * then redirects or finishes based on the server's first-login flag and loginType. On failure it
 * maps resultCode to a toast and passes the code to the listener.
 */
package com.jallalix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.MyApplication;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.base.MainActivity2;
import com.jallalix.mine.MyFocusSickActivity;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Login {
	public static void login(final int loginType, final Activity context , final String uName,
			final String pWord, final LoginListener loginListener) {
        String aesstr = "";
        String name = "";
        // Checks run in order, empty phone, invalid phone, then empty password, and each returns
        // early with a toast before any request is sent.
        if (uName.equals("")) {
            ToastUtil.showToast(context, "请先填上手机号码！");
            return;
        }else if (!Utils.checkPhoneNumber(uName)){
            ToastUtil.showToast(context, "手机号码填错了，检查下！");
            return;
        }else if (pWord.equals("")) {
            ToastUtil.showToast(context, "嘿，密码忘记填啦！");
            return;
        }
        try {
            // Only the username is URL-encoded before it is joined with the password as
            // name:password.
            name = URLEncoder.encode(uName, "UTF-8");
            String credentials = name + ":" + pWord;
            // getseeds is split on the pipe character: the first part seeds the encryption and the
            // second is appended to the ciphertext. Any exception here leaves aesstr as the empty
            // string it started as.
            String[] seedAndSuffix = Aes.getseeds().split("\\|");
            aesstr = Aes.tokenencrypt(credentials, seedAndSuffix[0]) + seedAndSuffix[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
		Map<String, Object> map = new HashMap<>();
		map.put("aesstr", aesstr);
		map.put("deviceToken", "");
		map.put("pushRegId", MyApplication.REG_ID);
		map.put("systype", "android");
		
		RequestEntity requestEntity = new RequestEntity(URLUtils.LOGIN, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String userJson = JsonUtil.getJsonValueByKey(result, "user");
				
				/*
				 * 返回1是登录过，0是没登录过
				 */
				String isCurrDateLogined = JsonUtil.getJsonValueByKey(result,
						"isCurrDateLogined");
				User user = JsonUtil.toObject(userJson, User.class);
				// The raw user JSON is saved first, because getRongToken below reads the user id
				// back from UserLoginState.
				UserLoginState.saveLoginInfo(userJson);
				// Only the username stays in shared preferences, and any stored password is
				// removed.
				MyShared.removeData("password", context);
				MyShared.saveData("username", uName, context);
				ToastUtil.showToast(context, "登录成功");
                getRongToken(context);

				if (loginListener != null) {
					loginListener.loginSuccess();
				}				
				// When the flag is 0, every path sets result 12 and finishes: loginType 5 goes to
				// MyFocusSickActivity with isFirst 1, and others go to MainActivity2. Otherwise 0
				// goes to MainActivity2, 5 to MyFocusSickActivity, and 2 to MainActivity2 with
				// currentItem 2. Type 1 only finishes, and other types leave the screen open.
				if (isCurrDateLogined.equals("0")) {
					context.setResult(12);
					if (loginType == 5) {
						Intent intent = new Intent(context, MyFocusSickActivity.class);
						intent.putExtra("isFirst", 1);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.normal,R.anim.push_right_out);
						context.finish();
					} else {
						context.startActivity(new Intent(context,MainActivity2.class));
						context.overridePendingTransition(R.anim.normal,R.anim.push_right_out);
						context.finish();
					}
				} else {
					if (loginType == 0) {
						context.setResult(12);
						context.startActivity(new Intent(context,MainActivity2.class));
						context.overridePendingTransition(R.anim.normal,R.anim.push_right_out);
						context.finish();
					} else if (loginType == 5) {
						context.setResult(12);
						Intent intent = new Intent(context, MyFocusSickActivity.class);
						intent.putExtra("isFirst", 1);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.normal,R.anim.push_right_out);
						context.finish();
					} else if (loginType == 2) {
						context.setResult(12);
						Intent intent = new Intent(context, MainActivity2.class);
						intent.putExtra("currentItem", 2);
						context.startActivity(intent);
						context.finish();
					} else if (loginType == 1) {
						context.finish();
					}
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Codes 2, 3 and 4 get specific messages, and any other code shows the raw
				// response.
				int resultCode = Integer.parseInt(JsonUtil
						.getJsonValueByKey(result, "resultCode"));
				switch (resultCode) {
				case 2:
					ToastUtil.showToast(context, "密码输入不正确");
					break;
				case 3:
					ToastUtil.showToast(context, "账户不存在");
					break;
				case 4:
					ToastUtil.showToast(context, "登录失败");
					break;
				default:
					ToastUtil.showToast(context, "出错啦：" + result);
					break;
				}
				if (loginListener != null) {
					loginListener.loginFailed(resultCode);
				}

			}

		});
		apiCaller.call(requestEntity, context);

	}
    /**
     * 获取融云token
     */
    private static void getRongToken(Context context ){
        Map<String, Object> map = new HashMap<>();
        // The current user's id is sent under the userIds key.
        map.put("userIds", UserLoginState.getUserInfo().userId);
        RequestEntity requestEntity = new RequestEntity(URLUtils.GET_RONG_TOKEN, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onRequestPrepared() {
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // Success and failure both read the tokens field, and a null, empty or -1 token is
                // skipped so no connection is attempted.
                String token = JsonUtil.getJsonValueByKey(result, "tokens");
                if (token != null && !token.equals("") && ! token.equals("-1")) {
                    connect(token);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                String token = JsonUtil.getJsonValueByKey(result, "tokens");
                if (token != null && !token.equals("") && ! token.equals("-1")) {
                    connect(token);
                }
            }
        });
        apiCaller.call(requestEntity, context);
    }
    /**
     * 连接融云，获取聊天id
     * @param token
     */
    private static void connect(String token) {
		ShowLog.showLog("token received");
        // 连接融云
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                ShowLog.showLog("--onTokenIncorrect:" + "Token 错误，在线上环境下主要是因为 Token 已经过期");
            }

            @Override
            public void onSuccess(String userId){
                // Stores the RongIM-assigned id on the in-memory user info object.
                UserLoginState.getUserInfo().rongCloudId = userId;
                ShowLog.showLog("--onSuccess " + "连接融云成功"+userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
				ShowLog.showLog("--onError " + "连接融云失败"+errorCode );
            }
        });
    }
	/**
	 * Implemented by callers of login. loginSuccess runs after the login state is saved and before
	 * navigation, and loginFailed receives the server's resultCode after the toast.
	 */
	public static interface LoginListener{
		public void loginSuccess();
		public void loginFailed(int resultCode);
	}
	
}
