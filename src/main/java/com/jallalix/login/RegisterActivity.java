/*
 * Drives one screen that serves three flows chosen by the registerType intent extra: -1 resets a
 * password, 0 registers a new account, and any other value binds a phone for a third-party user
 * whose OtherUserInfo comes in the same intent. Both buttons go through onClick. The code button
 * asks for an SMS code and starts a 30-second countdown. The submit button either posts a reset
 * directly, or validates the SMS code, optionally compresses the third-party avatar on a worker
 * thread, then posts a multipart registration followed by login. A location lookup started in
 * initView fills the region ids sent with registration, and the phone and pWord fields carry
 * trimmed input between these steps.
 */
package com.jallalix.login;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.CityOper;
import com.fastLogin.OtherUserInfo;
import com.getImageUtil.ChoosePhoto;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.talvovan.http.RequestEntity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends SkinableActivity implements View.OnClickListener {
	private EditText phoneEdit, pwdEdit, randomCodeEdit;
	private Button submitBtn, getRandomCodeBtn;
	private View titleBar;
	private TextView titleName;
	private CityOper cityOper;
	private TimeCount countDown;
	/**
	 * randomCode has no initial value. It is always read from its input before it is compared.
	 */
	private String phone = "", pWord = "", randomCode;
	/**
	 * Region ids sent with registration; they stay empty until RegisterLocate fills them, so a
	 * registration sent before the lookup succeeds carries empty strings.
	 */
	String cityId = "", provinceid = "", areaid = "";
	private int registerType;// 登录类型
	/**
	 * Path of the compressed avatar; it stays null unless compressImage ran with a non-empty path,
	 * and is placed in the file map as it stands.
	 */
	String newPath;
	private OtherUserInfo userInfo;// 第三方登录用户用户信息

	@Override
	protected void changeSkin() {
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text,
				context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(
				ObmezaRes.titleBar, context));
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_activity_register);
		// Defaults to 0, so an intent without the extra opens the plain registration flow.
		registerType = getIntent().getIntExtra("registerType", 0);
		userInfo = (OtherUserInfo) getIntent().getSerializableExtra("userInfo");
	}

	@Override
	public void initView() {
		titleBar = findViewById(R.id.title_layoutId);
		titleName = (TextView) findViewById(R.id.title_name);
		submitBtn = (Button) findViewById(R.id.register_registerBtn);
		// -1 relabels the screen for password reset, 0 keeps the register wording, and every other
		// value shows the phone-binding labels.
		if (registerType == -1) {
			titleName.setText("重置密码");
			submitBtn.setText("提交");
		} else if (registerType == 0) {
			titleName.setText("注册");
		} else {
			titleName.setText("绑定手机");
			submitBtn.setText("绑定注册");
		}
		phoneEdit = (EditText) findViewById(R.id.register_phone_edt);
		pwdEdit = (EditText) findViewById(R.id.register_pasword_edt);
		randomCodeEdit = (EditText) findViewById(R.id.register_testword_edt);
		getRandomCodeBtn = (Button) findViewById(R.id.register_get_testword);
		// 30000 ms in 1000 ms steps gives the 30-second resend lock shown on the code button.
		countDown = new TimeCount(30000, 1000);
		cityOper = new CityOper(context, ContentUtils.databasepath);
		// Location results arrive only through the RegisterLocate callbacks, which write the
		// region fields.
		new LocateUtil(this, new RegisterLocate(), false,
				ContentUtils.databasepath).startLocation(-1);
	}

	private class RegisterLocate implements LocateUtil.LocateCallback {

		@Override
		public void locateSuccess(Location location, AMapLocation mAMapLocation) {
			try {
				String cityName = location.cityName;
				// The suffix is appended only when the name does not already contain it anywhere,
				// so the lookup always receives the full city name form.
				if (!cityName.contains("市")) {
					cityName = cityName + "市";
				}
				// areaid is set before the city lookup, so if findByFullName throws or returns
				// null the catch leaves areaid set while cityId and provinceid keep their earlier
				// values.
				areaid = location.adCode;
				cityId = cityOper.findByFullName(cityName).getId();
				// Keeps the first two characters of the city id and pads with four zeros, e.g. a
				// city id 440300 gives province id 440000.
				provinceid = cityId.substring(0, 2) + "0000";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void locateFail(String errorMsg) {
			Log.e("register_locate", "定位失败");
		}

	}

	@Override
	public void setListener() {
		findViewById(R.id.register_registerBtn).setOnClickListener(this);
		getRandomCodeBtn.setOnClickListener(this);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity; only what
	 * == 1 triggers submitRegister, and other messages are ignored.
	 */
	private Handler submitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				submitRegister();
			}
		};
	};

	/**
	 * 压缩图片后提交注册
	 * 
	 * @param imgPath
	 *            图片路径
	 */
	private void compressImage(final String imgPath) {
		// A null or empty path skips compression and submits at once, leaving newPath unchanged.
		if (imgPath != null && !imgPath.equals("")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// newPath is written on the worker thread and read later by submitRegister.
					// The message on submitHandler is sent only after compression finishes, so the read
					// always comes after the write.
					newPath = Utils.createFile(context, "temp.jpg");
					ChoosePhoto
							.compressAndSaveBitmap(imgPath, newPath, 400);
					// Sent from the worker thread, so submitRegister runs on the thread that owns
					// submitHandler rather than on the compression thread.
					submitHandler.sendEmptyMessage(1);
				}
			}).start();
		} else {
			submitHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Reads the phone and pWord fields stored by testRandomCode, not the edit boxes. The 6 to 16
	 * length rule is checked only here, after the server has accepted the SMS code: 5 characters
	 * are rejected, 16 pass.
	 */
	private void submitRegister() {
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else if (pWord.equals("")) {
			ToastUtil.showToast(context, "嘿，密码忘记填啦！");
		} else if ((pWord.length() < 6) || (pWord.length() > 16)) {
			ToastUtil.showToast(context, "嘿，密码长度必须是6-16位");
		} else {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userBean.mobile", phone);
			map.put("userBean.passWord", pWord);
			map.put("userBean.provinceId", provinceid);
			map.put("userBean.cityId", cityId);
			map.put("userBean.areaId", areaid);
			map.put("userBean.systype", "android");
			// loginType carries the raw registerType, so plain registration sends 0.
			map.put("userBean.loginType", registerType);
			// 第三方登录添加参数
			if (userInfo != null) {
				map.put("userBean.loginBindId", userInfo.bindId);
				map.put("userBean.nickName", userInfo.nickName);
			} else {
				map.put("userBean.loginBindId", "");
				map.put("userBean.nickName", "");
			}
			Map<String, String> fileMap = new HashMap<String, String>();
			fileMap.put("headImageFile", newPath);
			MultipartFormEntity multipartFormEntity = new MultipartFormEntity(
					URLUtils.REG_USER);
			multipartFormEntity.setTextFields(map);
			multipartFormEntity.setFileMap(fileMap);
			upLoad(multipartFormEntity);
		}
	}

	public void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity
				.setOnHttpListener(new DefaultHttpCallback(context) {
					@Override
					public void onRequestPrepared() {
						// Any non-zero type, binding included, shows the binding progress text.
						if (registerType != 0) {
							super.onRequestPrepared("正在绑定注册...");
						} else {
							super.onRequestPrepared("正在注册...");
						}
					};

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ShowLog.showLog("registerType=" + registerType);
						// Plain registration logs in with type 5; binding passes registerType on
						// so the login uses the third-party type.
						if (registerType == 0) {
							Login.login(5, RegisterActivity.this, phone, pWord,
									null);
						} else {
							Login.login(registerType, RegisterActivity.this,
									phone, pWord, null);
						}
					}

					@Override
					public void onResponseFailed(String result) {
						super.onResponseFailed(result);
						int resultCode = Integer.parseInt(JsonUtil
								.getJsonValueByKey(result, "resultCode"));
						// Codes 1 to 3 get fixed messages; any other code shows the raw response
						// text.
						switch (resultCode) {
						case 1:
							ToastUtil.showToast(context, "参数错误");
							break;
						case 2:
							ToastUtil.showToast(context, "该手机账户已存在");
							break;
						case 3:
							ToastUtil.showToast(context, "服务器异常，请稍后尝试");
							break;

						default:
							ToastUtil.showToast(context, "出错啦：" + result);
							break;
						}
					}
				});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	/**
	 * Sends code, phone and new password in one request with no length rule, and closes the screen
	 * on success.
	 */
	private void resetPassWord() {
		randomCode = randomCodeEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		pWord = pwdEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else if (randomCode.equals("")) {
			ToastUtil.showToast(context, "验证码不能少啦！");
		} else if (pWord.equals("")) {
			ToastUtil.showToast(context, "嘿，密码忘记填啦！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone);
			map.put("password", pWord);
			map.put("randomCodeParams", randomCode);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.USER_RESET_PWD, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "密码设置成功");
					finish();
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					int resCode = Integer.parseInt(JsonUtil
							.getJsonValueByKey(result, "resultCode"));
					// Codes outside 1 to 3 have no case here, so they add no toast of their own.
					switch (resCode) {
					case 1:
						ToastUtil.showToast(context, "重置失败，请重试");
						break;
					case 2:
						ToastUtil.showToast(context, "验证码错误");
						break;
					case 3:
						ToastUtil.showToast(context, "验证码超时，已失效");
						break;
					}
				}
			});
			apiCaller.call(requestEntity, this);
		}

	}

	/**
	 * Validates the SMS code with the server before anything is registered; registration itself
	 * starts only from the success callback.
	 */
	private void testRandomCode() {
		randomCode = randomCodeEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		pWord = pwdEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else if (randomCode.equals("")) {
			ToastUtil.showToast(context, "验证码不能少啦！");
		} else if (pWord.equals("")) {
			ToastUtil.showToast(context, "嘿，密码忘记填啦！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone);
			map.put("randomCodeParams", randomCode);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.VALIDATE_RANDOM_CODE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// Plain registration or missing userInfo submits directly; binding first
					// compresses the third-party avatar, which reaches submitRegister through
					// submitHandler.
					if (registerType == 0 || userInfo == null) {
						submitRegister();
					} else {
						compressImage(userInfo.headImg_local);
					}
				}

				@Override
				public void onResponseFailed(String result) {
					// Dismisses the progress dialog itself instead of calling super, then turns
					// the result code into a message.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					int resCode = Integer.parseInt(JsonUtil
							.getJsonValueByKey(result, "resultCode"));
					switch (resCode) {
					case 1:
						ToastUtil.showToast(context, "验证失败");
						break;
					case 2:
						ToastUtil.showToast(context, "验证码错误");
						break;
					case 3:
						ToastUtil.showToast(context, "验证码过期");
						break;
					case 5:
						ToastUtil.showToast(context, "用户已存在");
						break;
					default:
						ToastUtil.showToast(context, "出错啦：" + result);
						break;
					}
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}

	private void getRandomCode() {
		// Only the phone is read here; the password and code fields are not touched until submit.
		phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_RANDOM_CODE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "短信已发送，请注意接收");
					// The countdown starts only after the server confirms the SMS, so a failed
					// request never locks the button.
					countDown.start();
				}

				@Override
				public void onResponseFailed(String result) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Restores the button so the user can request again at once after a failure.
					getRandomCodeBtn.setText("获取验证码");
					getRandomCodeBtn.setEnabled(true);
					int resCode = Integer.parseInt(JsonUtil
							.getJsonValueByKey(result, "resultCode"));
					switch (resCode) {
					case 1:
						ToastUtil.showToast(context, "短信发送失败,请重新获取验证码");
						break;
					case 3:
						ToastUtil.showToast(context, "账户已存在");
						break;
					default:
						ToastUtil.showToast(context, "出错啦：" + result);
						break;
					}
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}

	/**
	 * Same flow as getRandomCode but against the reset endpoint, and only code 1 gets a specific
	 * message here.
	 */
	private void getRandomCodeForResetPwd() {
		phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_RANDOM_CODE_RESET, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "短信已发送，请注意接收");
					countDown.start();
				}

				@Override
				public void onResponseFailed(String result) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					getRandomCodeBtn.setText("获取验证码");
					getRandomCodeBtn.setEnabled(true);
					int resCode = Integer.parseInt(JsonUtil
							.getJsonValueByKey(result, "resultCode"));
					switch (resCode) {
					case 1:
						ToastUtil.showToast(context, "短信发送失败,请重新获取验证码");
						break;
					default:
						ToastUtil.showToast(context, "出错啦：" + result);
						break;
					}
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}

	@Override
	public void onClick(View v) {
		// registerType picks the endpoint pair: reset mode uses the reset-code request and
		// resetPassWord, all other modes use the register-code request and testRandomCode.
		switch (v.getId()) {
		case R.id.register_get_testword:
			if (registerType == -1) {
				getRandomCodeForResetPwd();
			} else {
				getRandomCode();
			}
			break;
		case R.id.register_registerBtn:
			if (registerType == -1) {
				resetPassWord();
			} else {
				testRandomCode();
			}
			break;
		}
	}

	/**
	 * Locks the code button while it runs and unlocks it when time is up.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getRandomCodeBtn.setText("获取验证码");
			getRandomCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disables on every tick so the button stays locked for the whole run; e.g. 29400 ms
			// left shows 29 because of integer division.
			getRandomCodeBtn.setEnabled(false);
			getRandomCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
