/*
 * Shows one text page chosen by the int extra "type": 1 selects R.string.contact_info and 2
 * selects R.string.version_info. For any other value the switch matches no case, so the text view
 * keeps whatever the layout gave it.
 */
package com.jallalix.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.fentevel.jallalix.R;

public class AboutActivity extends BaseActivity{

	private TextView infoTv;
	@Override
	public void setView() {
		setContentView(R.layout.mine_setting_about);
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
		TextView titleName=(TextView)findViewById(R.id.title_name);
		titleName.setText("关于我们");
		infoTv=(TextView)findViewById(R.id.about_us_info);
		// A missing extra defaults to 1, so the contact text is shown.
		int type=getIntent().getIntExtra("type", 1);
		switch (type) {
		case 1:
			infoTv.setText(getResources().getString(R.string.contact_info));
			break;
		case 2:
			infoTv.setText(getResources().getString(R.string.version_info));
			break;
		}
	}
	@Override
	public void goHome(View v) {
		// Runs the base handling first, then closes this page.
		super.goHome(v);
		this.finish();
	}
	
}
