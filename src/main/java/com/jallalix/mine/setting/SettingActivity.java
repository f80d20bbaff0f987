/*
 * Settings screen. initView binds the title bar and shows the installed version name. onResume
 * relabels the login button from IsLogin each time the page returns to the front, and setListener
 * wires six rows to one onClick. onClick dials a number, opens the share, about-us or feedback
 * pages, runs checkAppUpdate, or handles the login button. changeSkin reads titleName and
 * titleBar, so it depends on initView having assigned them.
 */
package com.jallalix.mine.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jallalix.base.MineFragment;
import com.jallalix.login.IsLogin;
import com.jallalix.login.LoginActivity;
import com.jallalix.login.UserLoginState;
import com.share.ShareActivity2;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.ToastUtil;
import com.util.Utils;

public class SettingActivity extends SkinableActivity implements OnClickListener {
	
	private TextView loginOutBtn;
	
	private View titleBar;
	
	private TextView titleName;
	
	private Intent intent;
	
	protected void changeSkin(){
		// Both colors come from skinManager through ObmezaRes keys, using the current context.
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
	};
	
	@Override
	public void setView() {
		setContentView(R.layout.mine_setting);
	}

	@Override
	public void initView() {
		titleBar=findViewById(R.id.title_layoutId);
		loginOutBtn=(TextView) findViewById(R.id.mine_setting_login_out_buttonTv);
		titleName=(TextView)findViewById(R.id.title_name);
		titleName.setText("设置");
		String packagename = this.context.getApplicationContext().getPackageName();
		TextView versionCode=(TextView)findViewById(R.id.mine_setting_versionCodeId);
		try {
			// If NameNotFoundException is thrown, only a stack trace is printed and the version
			// label keeps its layout text.
			String versionName = this.context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS).versionName;
			versionCode.setText("当前版本:"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checking here rather than in initView means that coming back from LoginActivity or from
		// a logout refreshes the label.
		if(IsLogin.isLogin(context)){
			loginOutBtn.setText("注销登录");
		}else{
			loginOutBtn.setText("登    录");
		}
	}

	@Override
	public void setListener() {
		View shareBtn=findViewById(R.id.mine_setting_share);
		shareBtn.setOnClickListener(this);
		View telBtn=findViewById(R.id.mine_setting_tel);
		telBtn.setOnClickListener(this);
		View feedBackBtn=findViewById(R.id.mine_setting_feedBack);
		feedBackBtn.setOnClickListener(this);
		View aboutUsBtn=findViewById(R.id.mine_setting_aboutUs);
		aboutUsBtn.setOnClickListener(this);
		// This local finds the same view that the loginOutBtn field holds; it is used only to
		// attach the listener.
		View loginOutBtn=findViewById(R.id.mine_setting_login_out_buttonTv);
		loginOutBtn.setOnClickListener(this);
		View checkUpdateBtn=findViewById(R.id.mine_setting_checkUpdate);
		checkUpdateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_tel:
			// The number to dial is taken from R.string.about_tel.
			Utils.callDial(context, getResources().getString(R.string.about_tel));
			break;
		case R.id.mine_setting_share:
			//分享
			Intent intent=new Intent(this,ShareActivity2.class);
			// ShareActivity2 receives a fixed message and the R.string.about_url link as extras.
			intent.putExtra("message", "心友（SoulFs）--- 心灵健康的朋友。");
			intent.putExtra("url",getResources().getString(R.string.about_url));
			startActivity(intent);
			break;
		case R.id.mine_setting_aboutUs:
			//关于我们
			Intent aboutUsIntent=new Intent(this,AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		case R.id.mine_setting_feedBack:
			//意见反馈
			Intent feedBackIntent=new Intent(this,ContactUsActivity.class);
			startActivity(feedBackIntent);
			break;
		case R.id.mine_setting_checkUpdate:
			//检测更新
			try {
				// Any exception from checkAppUpdate is caught and only logged, so a failed check
				// leaves this screen open.
				this.checkAppUpdate(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.mine_setting_login_out_buttonTv:
			//注销登录
			if(IsLogin.isLogin(context)){
				// When logged in, the stored user is cleared, result code 13 is returned to the
				// caller, this page finishes and a toast confirms the logout.
				UserLoginState.cleanUserInfo();
				setResult(13);
				finish();
				ToastUtil.showToast(context, "注销成功");
			}
			// These lines run whether or not the user was logged in. Logged in: logout happens,
			// then LoginActivity opens. Logged out: only LoginActivity opens. Either way
			// MineFragment is flagged to redraw.
			MineFragment.isRefresh=true;//我的界面重新绘制
			Intent loginIntent=new Intent(this,LoginActivity.class);
			startActivity(loginIntent);
			break;

		default:
			break;
		}
		
	}
	

}
