/*
 * Lets the logged-in user change their password. On submit the three fields are trimmed and
 * checked in turn. Only when all are filled and the two new entries match are the user id, mobile,
 * old and new password posted to URLUtils.UPDATE_PASSWORD through ApiCaller. Success shows a
 * toast, drops the stored "password" entry and closes the screen, while failure maps the server's
 * resultCode to a message.
 */
package com.jallalix.login;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户修改密码界面
 */
public class UpdatePasswordActivity extends SkinableActivity{
	
	private EditText oldPwdEdit,newPwdEdit,newPwdEdit2;

	@Override
	protected void changeSkin() {
	}

	/**
	 * 设置布局样式
	 */
	@Override
	public void setView() {
		setContentView(R.layout.mine_activity_update_password);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		// These lookups only resolve after setView has set the layout.
		oldPwdEdit = (EditText) findViewById(R.id.update_pwd_oldPwd);
		newPwdEdit = (EditText) findViewById(R.id.update_pwd_newPwd);
		newPwdEdit2 = (EditText) findViewById(R.id.update_pwd_newPwd2);
	}

	@Override
	public void setListener() {
		findViewById(R.id.update_pwd_submitBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePwd();
			}
		});
	}
	
	/**
	 * Last trimmed inputs, overwritten on every submit.
	 */
	private String oldPwd="";
	private String newPwd="";
	private String newPwd2="";

	private void updatePwd() {
		oldPwd = oldPwdEdit.getText().toString().trim();
		newPwd = newPwdEdit.getText().toString().trim();
		newPwd2 = newPwdEdit2.getText().toString().trim();
		// Checks stop at the first failure, so a blank old password together with mismatched new
		// ones yields only the blank-old toast.
		if(oldPwd.equals("")){
			ToastUtil.showToast(context, "旧密码不能为空");
		}else if(newPwd.equals("")){
			ToastUtil.showToast(context, "新密码不能为空");
		}else if(newPwd2.equals("")){
			ToastUtil.showToast(context, "确认密码不能为空");
		}else if(!newPwd.equals(newPwd2)){
			ToastUtil.showToast(context, "两次输入的新密码不一致");
			// Only the two new-password fields are cleared on mismatch, and the old one is kept.
			newPwdEdit.setText("");
			newPwdEdit2.setText("");
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			// getUserInfo returns null when no login info is stored, so this branch needs a
			// logged-in user.
			map.put("userBean.userId", UserLoginState.getUserInfo().userId);
			map.put("userBean.userName", UserLoginState.getUserInfo().mobile);
			map.put("userBean.passWord", oldPwd);
			// newPwd2 equals newPwd here, so either value could be sent.
			map.put("userBean.newPassWord", newPwd2);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.UPDATE_PASSWORD, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "密码修改成功");
					MyShared.removeData("password", context);
					finish();
				}

				@Override
				public void onResponseFailed(String result) {
					super.dismissDialog();
					// Expects the failure body to carry an integer resultCode.
					int resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(
							result, "resultCode"));
					switch (resultCode) {
					case 1:
						ToastUtil.showToast(context, "修改密码不成功,请重试");
						break;
					case 2:
						ToastUtil.showToast(context, "原密码输入错误");
						break;
					case 3:
						ToastUtil.showToast(context, "修改密码异常");
						break;
					default:
						// Any other code, for example 4, is shown raw and the whole response is
						// logged.
						ToastUtil.showToast(context, "出错啦:resultCode="
								+ JsonUtil.getJsonValueByKey(result, "resultCode"));
						Log.e(context.getClass().getName(), "出错啦：" + result);
						break;
					}

				}
			});
			apiCaller.call(requestEntity, context);
		}
	}
}
