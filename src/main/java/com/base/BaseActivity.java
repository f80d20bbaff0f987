/*
 * Abstract base for the app's screens. onCreate runs the setSwipe hook, status-bar styling, the
 * skin lookup and optional ImageFetcher creation, then calls the subclass hooks setView, initView
 * and setListener in that order. Starts and finishes of activities are followed by a matching
 * overridePendingTransition, so subclasses get the same transitions without extra code. It also
 * offers a double-press exit helper, recursive file deletion, and an update check that compares
 * the installed versionCode with the server's, shows a dialog, and downloads and opens the new
 * APK.
 */
package com.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.DownLoad;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinManager;
import com.umeng.analytics.MobclickAgent;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity{
	protected Context context;
	protected ImageFetcher mImageFetcher;
	/**
	 * Number of exit presses in the current one-second window; the timer thread started in exit
	 * resets it to 0.
	 */
	private int count;
	public RequestQueue requestQueue;
	public boolean isStop = false;
	/**
	 * Shared by every recursive call of deleteDirectory and holds the outcome of the last delete
	 * attempt.
	 */
	public boolean isDelete = true;
	/**
	 * A subclass sets this to false in a field initializer to skip ImageFetcher creation, since it
	 * is read during onCreate.
	 */
	protected boolean isCreateImageFetcher = true;
	public SkinManager skinManager;
	// 是否可以滑动关闭界面
	protected boolean isSwipe = true;

	/**
	 * 初始化控件
	 */
	public abstract void initView();

	/**
	 * 初始化事件
	 */
	public abstract void setListener();

	/**
	 * 设置布局文件
	 */
	public abstract void setView();

	/**
	 * Created anew by showUpdateDialog and dismissed from its cancel, success and failure
	 * callbacks.
	 */
	private Dialog updateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 滑动关闭界面
		setSwipe();
		super.onCreate(savedInstanceState);
		context = this;
		setTitleStyle();
		skinManager = SkinManager.getInstance(context);
		// The null check keeps a fetcher that a subclass has already assigned, and the loading
		// placeholder is set only when the fetcher is created here.
		if(isCreateImageFetcher){
			if(mImageFetcher == null){
				mImageFetcher = new ImageFetcher(this);
				mImageFetcher.setLoadingImage(R.drawable.nopicture);
			}
		}
		// Order matters: initView looks up views in the layout that setView installs, and
		// setListener attaches handlers to those views.
		setView();
		initView();
		setListener();
		// Before KitKat no translucent status bar is applied, so title_topview is hidden when
		// present. On KitKat and later the keyboard workaround is installed, whether or not the
		// layout has that view.
		View view = findViewById(R.id.title_topview);
		if(view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			view.setVisibility(View.GONE);
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				// 解决键盘会把标题栏挤到上面的问题
				AndroidBug5497Workaround.assistActivity(this);
			}
		}
	}

	public void setSwipe(){

	}
	
	/**
	 * 设置透明状态栏及其着色
	 */
	public void setTitleStyle(){
		// The translucent flag is applied only on KitKat or later, but the tint manager is
		// configured on every version, with resource 0 and dark mode off.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);//通知栏所需颜色
		tintManager.setStatusBarDarkMode(false,this);
	}
	// 透明状态栏
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only FLAG_TRANSLUCENT_STATUS is set or cleared, and the other window flags are left as
		// they were. The change takes effect when the attributes are written back.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so each visible period of the page is
		// reported.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// isOutLine is set before shutdownNow interrupts the fetcher's workers. The placeholder
		// bitmap is then recycled and cleared so its memory is freed before the activity is torn
		// down.
		if(mImageFetcher != null && mImageFetcher.executorService != null){
			mImageFetcher.isOutLine = true;
			mImageFetcher.executorService.shutdownNow();
		}
		if(mImageFetcher != null && mImageFetcher.mLoadingBitmap != null){
			mImageFetcher.mLoadingBitmap.recycle();
			mImageFetcher.mLoadingBitmap = null;
		}
		mImageFetcher = null;
		super.onDestroy();
	}
	
	/**
	 * Walks dir depth first and deletes only files; dir and its subdirectories are left in place,
	 * emptied. It returns false when dir is missing or not a directory, and it stops at the first
	 * failed delete. An empty directory yields true.
	 */
	public boolean deleteDirectory(File dir) {
	     boolean result = false;
		if (dir.exists() && dir.isDirectory()) {
	        // Reset so an empty directory yields true. In a nested call this overwrites the shared
	        // flag, and the caller then replaces it with that call's return value.
	        isDelete = true;
	        File[] files = dir.listFiles();
	       for (int i = 0; i < files.length; ++i) { 
	           if (files[i].isFile()) {
	           	isDelete = files[i].delete();
	               if (!isDelete) {
	                  break;
	              }
	          } else
	          {
	          	isDelete = deleteDirectory(files[i]);
	              if (!isDelete) {
	                  break;
	             }
	          }
	      }
	      if (isDelete) {
	          result = true;
	      }
	  }
	  return result;
    }
	
	/**
	 * Double-press exit: the first call shows message and starts a thread that clears count after
	 * about one second, and a second call before then closes the screen. Example: calls at 0 ms
	 * and 600 ms finish the activity, while calls at 0 ms and 1500 ms each only show the toast.
	 */
	protected void exit(String message) {
		count++;
		if (count == 1) {
			// 设置退出提示
			ToastUtil.showToast(context, message);
			new Thread(new Runnable() {
				boolean flag = true;

				public void run() {
					long time = System.currentTimeMillis();
					while (flag) {
						if (System.currentTimeMillis() - time > 1000) {
							flag = false;
							count = 0;
						}
					}
				}
			}).start();
		} else if (count >= 2) {
			ToastUtil.cancelToast();
			finish();
			outActivityAnimation();
		}
	}
	
	/**
	 * Takes a View so it can serve as a layout onClick handler; v itself is not used.
	 */
	public void goHome(View v){
		finish();
		outActivityAnimation();
	}
	
	public void startIntent(Class activityClass){
		Intent intent = new Intent(context, activityClass);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// The transition override has to follow the back press directly so it replaces the default
		// exit animation.
		super.onBackPressed();
		outActivityAnimation();
	}

	@Override
	public void finish() {
		super.finish();
		outActivityAnimation();
	}
	
	/**
	 * Exit transition: the screen underneath appears with normal while this one leaves with
	 * push_scal_out. startOtherActivityAnimation is the mirror pair used when opening a screen.
	 */
	public void outActivityAnimation(){
		overridePendingTransition(R.anim.normal, R.anim.push_scal_out);
	}

	public void startOtherActivityAnimation(){
		overridePendingTransition(R.anim.push_scal_in, R.anim.normal);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Plain starts, including startIntent and the installer launch in showUpdateDialog, pass
		// through here and get the enter transition.
		super.startActivity(intent);
		startOtherActivityAnimation();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		startOtherActivityAnimation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 * @throws Exception
	 */
	private String getVersionCode() throws Exception {
		// Returns versionCode as a string, so it can be sent as a request parameter and compared
		// with the server's string value.
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		return info.versionCode + "";
	}

	/**
	 * 检查系统版本更新
	 *
	 * @param isTip
	 *            无新版本是否提示
	 * @throws Exception
	 *
	 */
	public void checkAppUpdate(final boolean isTip) throws Exception {
		// Sends systype and the local versionCode to URLUtils.UPDATE through ApiCaller. The
		// response is handled in the callback below.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("systype", "android");
		map.put("apkversion", getVersionCode());
		RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				UpdateVersion updateVersion =  JsonUtil.toObject(JsonUtil.getJsonValueByKey(result, "updateversion"), UpdateVersion.class);
				// When updateVersion is null, nothing is shown, even with isTip set.
				if(updateVersion != null){
					String title = updateVersion.title;
					String content = updateVersion.memo; // 更新内容描述
					String apk_url = updateVersion.updateurl;
					String remoteVersionCode = updateVersion.versionCode;
					try {
						// 检测版本是否一致
						if (!getVersionCode().equals(remoteVersionCode) && apk_url != null && !apk_url.equals("")) {
							showUpdateDialog(content, apk_url);
						}
						// 弹出当前版本为最新版本
						else if (isTip) {
							ToastUtil.showToast(context, "当前为最新版本");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * 人性化信息
	 * 
	 * @param s
	 * @return
	 */
	private String updateMessageFormat(String s) {
		// Splits on the ## separator and ends each part with a newline: "Fix A##Fix B" becomes
		// "Fix A\nFix B\n". String.split drops trailing empty parts.
		String[] lines = s.split("##");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * 展示版本更新对话框
	 */
	private void showUpdateDialog(String content, final String apk_url) {
		// The dialog starts with the normal buttons shown and the progress section hidden. confirm
		// swaps the two sections and starts the download.
		updateDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {
				// 新版本描述
				View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_update_layout, null);
				TextView describe = (TextView) view.findViewById(R.id.update_describe);
				// 立即更新
				TextView confirm = (TextView) view.findViewById(R.id.update_confirm);
				// 取消版本更新
				TextView cancel = (TextView) view.findViewById(R.id.update_cancel);
				// 现有更新布局
				final LinearLayout normalButtonLayout = (LinearLayout) view.findViewById(R.id.normal_update_button);
				// 界面更新布局
				final LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.update_progress_layout);
				
				final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress_bar);
				final TextView progressText = (TextView) view.findViewById(R.id.update_progress_text);
				
				// Progress values from DownLoad are shown as percentages, so the bar maximum is
				// 100.
				progressBar.setMax(100);
				progressLayout.setVisibility(View.GONE);
				
				describe.setText(updateMessageFormat(content));
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.dismiss();
					}
				});
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalButtonLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
						// The APK is saved under the external cache directory at
						// ContentUtils.UpdateFile, named after the app. Progress callbacks drive
						// the bar and the percentage text.
						new DownLoad(new DownLoad.DownLoadCallBack() {
							
							@Override
							public void progressUpdate(Integer result) {
								progressBar.setProgress(result);
								progressText.setText(result+"%");
									
							}
							
							@Override
							public void onLoadSuccess(String result) {
								// Opens the downloaded file with the package-archive MIME type so
								// the system installer handles it. FLAG_ACTIVITY_NEW_TASK starts
								// the installer in its own task.
								Intent localIntent = new Intent(Intent.ACTION_VIEW);
								localIntent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
								localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(localIntent);
								updateDialog.dismiss();
							}
							
							@Override
							public void onLoadFail(String result) {
								ToastUtil.showToast(context, result);
								updateDialog.dismiss();
							}
						}, BaseActivity.this).startDownLoad(apk_url, Utils.getExternalCacheDir(MyApplication.getContext()).getPath() + File.separator + ContentUtils.UpdateFile, getResources().getString(R.string.app_name));
					}
				});
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				updateDialog.addContentView(view, params);
				// Tapping outside the dialog closes it, just as cancel does.
				updateDialog.setCanceledOnTouchOutside(true);
				updateDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
}
