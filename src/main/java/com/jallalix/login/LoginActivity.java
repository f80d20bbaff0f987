/*
 * Signs a user in either with a phone and password passed to Login.login, or through one of three
 * third-party authorizers that share one callback. That callback asks the server whether the
 * external account is already bound. If it is bound, the reply's mobile and password are logged in
 * directly. If not, the avatar is saved to disk on a background thread and a Handler then opens
 * RegisterActivity with the profile. Every RegisterActivity launch uses request code 11, and a
 * result code of 12 closes this screen.
 */
package com.jallalix.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.config.URLUtils;
import com.fastLogin.AuthorizeCallBack;
import com.fastLogin.FastLoginQQ;
import com.fastLogin.FastLoginWB;
import com.fastLogin.FastLoginWX;
import com.fastLogin.OtherUserInfo;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.base.MainActivity2;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends SkinableActivity implements View.OnClickListener,Login.LoginListener {
	private TextView titleName;
	private EditText phoneEdit;
	private FastLoginWB fastLoginWB;
	private EditText pwdEdit;
	private View titleBar;
	private OtherUserInfo otherUserInfo;
	private FastLoginWX fastLoginWX;
	private String uName = "";
	private String pWord = "";
	
	@Override
	protected void changeSkin() {
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text,
				context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(
				ObmezaRes.titleBar, context));

	}
	@Override
	public void setView() {
		setContentView(R.layout.mine_activity_login);
		// fastLoginWB is kept in a field because onActivityResult forwards results to it. The WX
		// helper comes from getInstance, while the QQ one is created anew on each click.
		fastLoginWB=new FastLoginWB(this,authorizeCallBack);
		fastLoginWX=FastLoginWX.getInstance(context, authorizeCallBack);
		
		// Defaults to 0 when the launching intent has no extra, and is passed to every Login.login
		// call.
		loginType=getIntent().getIntExtra("loginType", 0);
	}

	@Override
	public void initView() {
		findViewById(R.id.go_home).setVisibility(View.GONE);
		titleBar=findViewById(R.id.title_layoutId);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("登录");
		phoneEdit = (EditText) findViewById(R.id.login_phone_edt);
		pwdEdit = (EditText) findViewById(R.id.login_pasword_edt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so fields cleared by loginFailed are refilled with the stored
		// values when the user comes back to this screen.
		phoneEdit.setText(MyShared.getString("username", "", context));
		pwdEdit.setText(MyShared.getString("password", "", context));
	}

	@Override
	public void setListener() {
		this.findViewById(R.id.mine_login_fast_qq).setOnClickListener(this);
		this.findViewById(R.id.mine_login_fast_weibo).setOnClickListener(this);
		this.findViewById(R.id.mine_login_fast_weixin).setOnClickListener(this);
		this.findViewById(R.id.mine_login_registBtn).setOnClickListener(this);
		this.findViewById(R.id.mine_login_btn).setOnClickListener(this);
		this.findViewById(R.id.login_forgetPasswordId).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forgetPasswordId:
			Intent intent=new Intent(LoginActivity.this, RegisterActivity.class);
			// The forgot-password button opens RegisterActivity with -1. The third-party path
			// sends 1 to 3, and the register button sends no extra.
			intent.putExtra("registerType", -1);
			startActivityForResult(intent, 11);
			break;
		case R.id.mine_login_btn:
			uName = phoneEdit.getText().toString().trim();
			pWord = pwdEdit.getText().toString().trim();
			// Passing this activity as the listener routes failure codes to loginFailed.
			Login.login(loginType, this, uName, pWord,this);
			
			break;
		case R.id.mine_login_fast_weixin:
			fastLoginWX.authorize();
			break;
		case R.id.mine_login_fast_qq:
			new FastLoginQQ(this, authorizeCallBack);
			break;
		case R.id.mine_login_fast_weibo:
			fastLoginWB.authorize();
			break;
		case R.id.mine_login_registBtn:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivityForResult(registerIntent, 11);
			break;
		default:
			break;
		}
	}
	private AuthorizeCallBack authorizeCallBack = new AuthorizeCallBack() {

		@Override
		public void success(OtherUserInfo userInfo, String type) {
			// Maps the authorizer's type string to the registerType later sent to
			// RegisterActivity: "wb" gives 3, "qq" gives 2 and "wx" gives 1. Any other string
			// keeps the previous value.
			if (type.equals("wb")) {
				registerType = 3;
			}else if (type.equals("qq")) {
				registerType =2;
			}else if (type.equals("wx")) {
				registerType = 1;
			}
			String userSummary=userInfo.nickName+"||"+userInfo.head_img+"||"+userInfo.sex;
			ShowLog.showLog(userSummary);
			otherUserInfo = userInfo;
			isRegisterOtherLogin(otherUserInfo);
		}
	};

	private int loginType=0;
	private int registerType = 0;

	/**
	 * Sends the external account's type and bind id. The reply's "isRegister" field then decides
	 * between registering and logging in.
	 */
	private void isRegisterOtherLogin(final OtherUserInfo userInfo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userBean.loginType", userInfo.type);
		map.put("userBean.loginBindId", userInfo.bindId);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.IS_REGISTER_OTHER_LOGIN, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// "0" means no bound account. The avatar is saved off the main thread, and
				// headImg_local is set before the message is posted, so the Handler sees the local
				// path.
				if (JsonUtil.getJsonValueByKey(result, "isRegister").equals("0")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							otherUserInfo.headImg_local = Utils.saveImageToDisk(otherUserInfo.head_img,
									"head_ico.png",context);
							handler.sendEmptyMessage(1);
						}
					}).start();
				} else {
					String phone = JsonUtil.getJsonValueByKey(result, "mobile");
					String password = JsonUtil.getJsonValueByKey(result,
							"showPassword");
					// With a null listener, a failed login here does not clear the input fields.
					Login.login(loginType, LoginActivity.this,phone, password,null);
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Created on the main thread, so handleMessage runs there. It ignores the message code, and
	 * any message opens RegisterActivity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(context, RegisterActivity.class);
			intent.putExtra("userInfo", otherUserInfo);
			intent.putExtra("registerType", registerType);
			startActivityForResult(intent, 11);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the request-code check, so the WB authorizer sees every result.
		if (fastLoginWB!=null) {
			fastLoginWB.onActivityResult(requestCode, resultCode, data);
		}
		// Code 11 covers all three RegisterActivity launches, and a result of 12 from any of them
		// closes login.
		if (requestCode==11&&resultCode==12){
			finish();
		}
	}

	@Override
	public void loginSuccess() {
		
	}
	@Override
	public void onBackPressed() {
		MainActivity2.exit();
		super.onBackPressed();
	}
	@Override
	public void loginFailed(int resultCode) {
		// Code 2 clears only the password. Code 3 clears both fields and shows a toast. Other
		// codes change nothing.
		switch (resultCode) {
		case 2:
			pwdEdit.setText("");
			pWord="";
			break;
		case 3:
			phoneEdit.setText("");
			pwdEdit.setText("");
			pWord="";
			uName="";
			ToastUtil.showToast(context, "账户不存在");
			break;

		default:
			break;
		}
	}
}
