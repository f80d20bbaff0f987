package com.chat.RongCloud;

import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.base.BaseActivity;
import com.config.ContentUtils;
import com.fentevel.jallalix.R;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.util.ToastUtil;

import io.rong.imkit.RongIM;

/**
 * 发送位置：定位并显示当前位置，点确定把位置交给聊天（DemoContext 里的回调）；没发送就离开则告诉聊天定位失败。
 */
public class SOSOLocationActivity extends BaseActivity {

	private LocateUtil locateUtil;
	private TextView locationTv;
	private Location location;
	private String address;

	@Override
	public void setView() {
		setContentView(R.layout.base_map_soso_location_activity);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("位置");
		locationTv = (TextView) findViewById(R.id.location);
		locationTv.setText("正在定位...");
		locateUtil = new LocateUtil(this, new LocateUtil.LocateCallback() {

			@Override
			public void locateSuccess(Location located, AMapLocation aMapLocation) {
				location = located;
				address = aMapLocation.getCity() + aMapLocation.getDistrict();
				locationTv.setText(address + "\n" + located.lat + ", " + located.lng);
			}

			@Override
			public void locateFail(String errorMsg) {
				locationTv.setText(errorMsg);
			}
		}, false, ContentUtils.databasepath);
		locateUtil.startLocation(-1);
	}

	@Override
	public void setListener() {
		findViewById(R.id.defineBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (location == null) {
					ToastUtil.showToast(context, "还没有定位到位置");
					return;
				}
				RongIM.LocationProvider.LocationCallback callback = DemoContext.getInstance().getLastLocationCallback();
				DemoContext.getInstance().setLastLocationCallback(null);
				if (callback != null) {
					callback.onSuccess(location.lat, location.lng, address);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locateUtil.onDestroy();
		RongIM.LocationProvider.LocationCallback callback = DemoContext.getInstance().getLastLocationCallback();
		if (callback != null) {
			DemoContext.getInstance().setLastLocationCallback(null);
			callback.onFailure("没有发送位置");
		}
	}
}
