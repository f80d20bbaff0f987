/*
 * Runs the app's main tabbed screen, which keeps its home and mine content fragments in one
 * container and switches between them by hiding and showing, while the other bottom-bar targets
 * open separate activities. On a first run, or after an earlier report failed, it sends device
 * details to the server and records the outcome in shared preferences. Static fields (context,
 * bar, handler, isUpload, isExit) let the static upLoad method and the static exit method reach
 * the live screen. upLoad therefore only works after setView has stored context and initView has
 * found the progress bar. setListener also starts location updates.
 */
package com.jallalix.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.talvovan.http.RequestEntity;
import com.norvoFen.GetPhoneInfo;
import com.jallalix.find.FindMainFragment;
import com.jallalix.mine.ReleaseDiaryActivity2;
import com.jallalix.psychTest.PsychTestActivity;
import com.jallalix.psychTest.PsychTestFragment;
import com.normerix.ui.TopicActivity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.obmeza.SkinableFragment;
import com.umeng.analytics.MobclickAgent;
import com.util.MyShared;
import com.util.ToastUtil;
import com.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity2 extends SkinableActivity implements
		View.OnClickListener {

	public  boolean isStop = false;
	public  boolean isDelete = true;
	// 弹出的进度框,将其全局抽取出来
	public static Dialog creatingProgress;
	/**
	 * Static and overwritten by each new instance in setView, so static upLoad and the callbacks
	 * always use the most recently set up screen.
	 */
	private static Context context;
	/**
	 * Assigned in initView, then shown, hidden and advanced by the upload callbacks and the static
	 * handler.
	 */
	public static ProgressBar bar;
	public static TextView progressText;
	/**
	 * Set by exit() and checked in onRestart, and cleared again by each onCreate.
	 */
	private static boolean isExit;
	/**
	 * True from the moment an upload request is prepared until it succeeds or fails.
	 */
	public static boolean isUpload = false;
	private View bottomBar;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private HomeFragment homeFragment;
	private PsychTestFragment psychTestFragment;
	private FindMainFragment findMainFragment;
	private MineFragment mineFragment;

	@Override
	protected void changeSkin() {
		// Each tab label gets a two-state colour list (normal and selected) from the current skin,
		// so the highlight that setLastBtnTrue and setLastBtnFalse toggle follows skin changes.
		text1.setTextColor(Utils.createColorStateList(skinManager
				.getSkinRes(ObmezaRes.home_bottom_text, context),
				skinManager.getSkinRes(
						ObmezaRes.home_bottom_text_select, context)));
		text2.setTextColor(Utils.createColorStateList(skinManager
				.getSkinRes(ObmezaRes.home_bottom_text, context),
				skinManager.getSkinRes(
						ObmezaRes.home_bottom_text_select, context)));
		text3.setTextColor(Utils.createColorStateList(skinManager
				.getSkinRes(ObmezaRes.home_bottom_text, context),
				skinManager.getSkinRes(
						ObmezaRes.home_bottom_text_select, context)));
		text4.setTextColor(Utils.createColorStateList(skinManager
				.getSkinRes(ObmezaRes.home_bottom_text, context),
				skinManager.getSkinRes(
						ObmezaRes.home_bottom_text_select, context)));
		bottomBar.setBackgroundColor(skinManager.getSkinRes(
				ObmezaRes.home_bottom_bg, context));
	}

	private long[] pattern = { 100, 400, 100, 400 };
	private Vibrator vibrator;
	/**
	 * Index of the initially shown tab, 0 to 3; defaults to 0 and may be replaced by the
	 * "currentItem" intent extra in setView.
	 */
	private int CurrentItem = 0;
	private static Handler handler = new Handler() {
		// The upload percentage arrives as the message's what code, posted by upLoad's
		// onProgressUpdate, and is written straight into the progress bar.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			bar.setProgress(msg.what);
		};
	};
	private boolean isReceiver;
	private LocateUtil locateUtil;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		isSwipe = false;
		// Clearing the flag means an exit() call made for an earlier instance does not make this
		// new one finish on its next restart.
		isExit = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setView() {
		setContentView(R.layout.base_activity_main2);
		context = this;
		// If the extra is absent the current value 0 is kept, so the home tab opens.
		CurrentItem = this.getIntent().getIntExtra("currentItem", CurrentItem);
		isCreateImageFetcher = false;
		// Fragments are created up front; getInstanceByIndex would also create any that are still
		// null.
		homeFragment = new HomeFragment();
		psychTestFragment = new PsychTestFragment();
		findMainFragment = new FindMainFragment();
		mineFragment = new MineFragment();
		MobclickAgent.updateOnlineConfig(this);
		// A value of -1 means the key was never saved or the last report failed, because failure
		// writes -1 again; success writes 1, so the report stops after the first success.
		if (MyShared.getInt("first2", -1, context) == -1) {
			GetPhoneInfo.getNumFromTel(this);
			saveClientInfo();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A restarted screen whose flag was set by exit() closes itself instead of reappearing.
		if (isExit) {
			finish();
		}
	};

	@Override
	public void initView() {
		bottomBar = findViewById(R.id.home_bottom_bar);
		btn1 = (Button) findViewById(R.id.home_rdbt1);
		btn2 = (Button) findViewById(R.id.home_rdbt2);
		btn3 = (Button) findViewById(R.id.home_rdbt3);
		btn4 = (Button) findViewById(R.id.home_rdbt4);
		text1 = (TextView) findViewById(R.id.home_rdbt1_text);
		text2 = (TextView) findViewById(R.id.home_rdbt2_text);
		text3 = (TextView) findViewById(R.id.home_rdbt3_text);
		text4 = (TextView) findViewById(R.id.home_rdbt4_text);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
		findViewById(R.id.home_1_layout0).setOnClickListener(this);
		findViewById(R.id.home_1_layout1).setOnClickListener(this);
		findViewById(R.id.home_1_layout2).setOnClickListener(this);
		findViewById(R.id.home_1_layout3).setOnClickListener(this);
		findViewById(R.id.home_1_layout4).setOnClickListener(this);

		// index drives which tab looks selected and lastIndex which fragment is visible; both
		// start at the requested tab so the highlight and the content agree.
		index = lastIndex = CurrentItem;
		setLastBtnTrue();
		bar = (ProgressBar) findViewById(R.id.home_uploadVideoProgressId);
		bar.setVisibility(View.GONE);
		redIcon = (ImageView) findViewById(R.id.home_rdbt4_readIconId);
		redIcon.setVisibility(View.GONE);
		// 初始化第一个fragment;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The requested fragment is added and shown directly, matching lastIndex, which
		// changeFragment later hides.
		transaction.add(R.id.home_content, getInstanceByIndex(lastIndex))
				.show(getInstanceByIndex(lastIndex)).commitAllowingStateLoss();
		// Failures of the update check are only printed, so they do not stop the screen from
		// finishing its setup.
		try {
			checkAppUpdate(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setListener() {
		// A successful fix is ignored here; a failure shows the error text as a toast.
		locateUtil = new LocateUtil(this, new LocateUtil.LocateCallback() {
			public void locateSuccess(Location location, AMapLocation aMapLocation) {

			}

			@Override
			public void locateFail(String errorInfo) {
				ToastUtil.showToast(context, errorInfo);
			}
		}, true, ContentUtils.databasepath);
		locateUtil.startLocation(-1);
	}

	private int lastIndex = 0;
	private static ImageView redIcon;

	/**
	 * 上载
	 **/
	public static void upLoad(final MultipartFormEntity multipartFormEntity) {
		// The setMode value is passed through as it stands.
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				bar.setVisibility(View.VISIBLE);
				// count is increased on every attempt and limits retries in onResponseFailed. If
				// it starts at 0, the first attempt makes it 1 and a failure retries; the second
				// makes it 2 and a further failure stops.
				multipartFormEntity.count++;
				isUpload = true;
			}

			public void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				// Progress goes through the handler as a message rather than being set on the bar
				// directly.
				handler.sendEmptyMessage(progress[0]);
			};

			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(context, "上传成功");
				bar.setVisibility(View.GONE);
				isUpload = false;
			}

			@Override
			public void onResponseFailed(String errMsg) {
				super.onResponseFailed(errMsg);
				isUpload = false;
				bar.setVisibility(View.GONE);
				// 失败后只重试一次
				if (multipartFormEntity.count <= 1)
					upLoad(multipartFormEntity);
			}
		});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity
				.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	/** 改变内容布局 */
	private void changeFragment(int viewId) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// A fragment is added only the first time it is shown; after that it is only hidden or
		// shown, so its views and state survive tab switches. If viewId equals lastIndex, the same
		// fragment is hidden and shown again and stays visible.
		if (!getInstanceByIndex(viewId).isAdded()) {
			transaction.hide(getInstanceByIndex(lastIndex))
					.add(R.id.home_content, getInstanceByIndex(viewId))
					.show(getInstanceByIndex(viewId));
		} else {
			transaction.hide(getInstanceByIndex(lastIndex)).show(
					getInstanceByIndex(viewId));
		}
		transaction.commitAllowingStateLoss();
		// Recorded after the commit so that the next switch hides the fragment shown now.
		lastIndex = viewId;
	}

	/**
	 * 获得fragment的实例
	 */
	private Fragment getInstanceByIndex(int id) {
		SkinableFragment fragment = null;
		// Only 0 to 3 are mapped; any other id returns null.
		switch (id) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			fragment = homeFragment;
			break;
		case 1:
			if (psychTestFragment == null) {
				psychTestFragment = new PsychTestFragment();
			}
			fragment = psychTestFragment;
			break;
		case 2:
			if (findMainFragment == null) {
				findMainFragment = new FindMainFragment();
			}
			fragment = findMainFragment;
			break;
		case 3:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
			}
			fragment = mineFragment;
			break;
		}
		return fragment;
	}

	public int index;

	@Override
	public void onClick(View v) {
		// The old highlight is cleared first. Only the home and mine targets change index; the
		// others open activities and leave index as it was, so the closing setLastBtnTrue
		// re-selects the tab that was already active.
		setLastBtnFalse();
		switch (v.getId()) {
		case R.id.home_rdbt1_text:
		case R.id.home_rdbt1:
		case R.id.home_1_layout1:
			index = 0;
			changeFragment(index);
			break;
		case R.id.home_rdbt2_text:
		case R.id.home_rdbt2:
		case R.id.home_1_layout2:
			Intent intent = new Intent(context, PsychTestActivity.class);
			startActivity(intent);
			break;
		case R.id.home_rdbt4_text:
		case R.id.home_rdbt4:
		case R.id.home_1_layout4:
			index = 3;
			changeFragment(index);
			break;
		case R.id.home_1_layout0:
			Intent releaseIntent = new Intent(context, ReleaseDiaryActivity2.class);
			startActivity(releaseIntent);
			break;
		case R.id.home_1_layout3:
		case R.id.home_rdbt3:
		case R.id.home_rdbt3_text:
			Intent topicIntent = new Intent(context, TopicActivity.class);
			startActivity(topicIntent);
			break;
		}
		setLastBtnTrue();
	}

	private void saveClientInfo() {
		// A missing IMSI is sent as "0" rather than null.
		if (GetPhoneInfo.imsi == null) {
		    GetPhoneInfo.imsi = "0";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sysversion", GetPhoneInfo.version_release);
		params.put("apkversion", GetPhoneInfo.versionName);
		params.put("systype", "android");
		params.put("imsi", GetPhoneInfo.imsi);
		params.put("imei", GetPhoneInfo.imei);
		params.put("device", GetPhoneInfo.device);
		params.put("manufacturer", GetPhoneInfo.manufacturer);
		params.put("operators", GetPhoneInfo.operator);
		params.put("resolution", GetPhoneInfo.resolution);
		params.put("networking", GetPhoneInfo.network_type);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SAVE_CLIENT_INFO, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Marks the device report as done so setView skips it on later launches.
				MyShared.saveData("first2", 1, context);
			}

			@Override
			public void onResponseFailed(String errMsg) {
				super.onResponseFailed(errMsg);
				ToastUtil.showToast(context, "保存客户信息失败");
				// Resets the flag so the report is tried again on the next setView.
				MyShared.saveData("first2", -1, context);
			}
		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	protected void onDestroy() {
		isReceiver = false;
		if (vibrator != null)
			vibrator.cancel();
		if (locateUtil != null) {
			// Releases the location client started in setListener.
			locateUtil.onDestroy();
		}
		super.onDestroy();
	}

	private void setLastBtnFalse() {
		// Any index outside 0 to 3 leaves every tab unchanged; setLastBtnTrue follows the same
		// mapping.
		switch (index) {
		case 0:
			btn1.setSelected(false);
			text1.setSelected(false);
			break;
		case 1:
			btn2.setSelected(false);
			text2.setSelected(false);
			break;
		case 2:
			btn3.setSelected(false);
			text3.setSelected(false);
			break;
		case 3:
			btn4.setSelected(false);
			text4.setSelected(false);
			break;
		}
	}

	private void setLastBtnTrue() {
		switch (index) {
		case 0:
			btn1.setSelected(true);
			text1.setSelected(true);
			break;
		case 1:
			btn2.setSelected(true);
			text2.setSelected(true);
			break;
		case 2:
			btn3.setSelected(true);
			text3.setSelected(true);
			break;
		case 3:
			btn4.setSelected(true);
			text4.setSelected(true);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		exit("再点击一次退出");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Marks the main screen to close when it is next restarted; the flag is static and a new main
	 * screen clears it in onCreate.
	 */
	public static void exit() {
		isExit = true;
	}
}
