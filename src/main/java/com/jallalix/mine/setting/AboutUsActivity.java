/*
 * Builds the about screen: it shows the installed version name read through PackageManager and
 * routes three rows elsewhere. onClick maps each row id to an Intent: AboutActivity with type 1 or
 * 2, or HtmlActivity with a title and URL. The view with id more_about_updataid sends type 1, and
 * more_about_ContactUsid sends type 2.
 */
package com.jallalix.mine.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.HtmlActivity;
import com.fentevel.jallalix.R;

public class AboutUsActivity extends BaseActivity implements OnClickListener{
	@Override
	public void setView() {
		setContentView(R.layout.mine_setting_aboutus);
	}

	@Override
	public void setListener() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	}

	@Override
	public void initView() {
		ImageView goHome=(ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		TextView titleName=(TextView)findViewById(R.id.title_name);
		titleName.setText("关于我们");
		// The app's own package name is needed to look up its own PackageInfo.
		String packagename = this.context.getApplicationContext().getPackageName();
		TextView versionCode=(TextView)findViewById(R.id.more_about_versionCodeId);
		try {
			// If NameNotFoundException is thrown, only a stack trace is printed and the label
			// keeps its layout text.
			String versionName = this.context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS).versionName;
			versionCode.setText("当前版本号 V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			 
			e.printStackTrace();
		}
		// All three rows share this activity as their listener; onClick tells them apart by view
		// id.
		View updata=findViewById(R.id.more_about_updataid);
		updata.setOnClickListener(this);
		View contactUs=findViewById(R.id.more_about_ContactUsid);
		contactUs.setOnClickListener(this);
		View versionInfo=findViewById(R.id.more_about_versionInfoid);
		versionInfo.setOnClickListener(this);
	}
	@Override
	public void goHome(View v) {
		super.goHome(v);
		this.finish();
	}
	 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_about_updataid:
			//联系我们
			Intent intent=new Intent(this,AboutActivity.class);
			// In AboutActivity, type 1 selects R.string.contact_info.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.more_about_ContactUsid:
			//版本信息
			Intent versionIntent=new Intent(this,AboutActivity.class);
			// In AboutActivity, type 2 selects R.string.version_info.
			versionIntent.putExtra("type", 2);
			startActivity(versionIntent);
			break;
		case R.id.more_about_versionInfoid:
			//版权信息
			Intent copyrightIntent=new Intent(this,HtmlActivity.class);
			// HtmlActivity receives the page title and the URL to load as string extras.
			copyrightIntent.putExtra("title", "心友");
			copyrightIntent.putExtra("url", "http://www.app-site.example");
			startActivity(copyrightIntent);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		} 
	}
}
