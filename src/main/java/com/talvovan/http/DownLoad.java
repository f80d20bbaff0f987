/*
 * Downloads one URL to a file on an AsyncTask and reports progress to an optional DownLoadCallBack
 * and to a notification whose id is the URL's hashCode. startDownLoad records the URL, path and
 * title, starts the task and posts an indeterminate notification. read() streams the body in
 * 256-byte chunks and turns each one into a percent, which a Handler throttles for the callback
 * and the notification. stopDownLoad clears a flag checked after each chunk. When the task ends,
 * the result string chooses between the finished and failed callbacks and notifications.
 */
package com.talvovan.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import jallalix.lib.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownLoad {
	
	/**
	 * Directory under the external cache dir that read() creates; the downloaded file itself goes
	 * to savePath.
	 */
	public String CACHE_FILENAME ;
	private final static String SUCCESS="load_success";
	private final static String FAIL="load_fail";
	/**
	 * Set true by downLoad before streaming; stopDownLoad sets it false so read() stops after its
	 * current chunk.
	 */
	private boolean downloading;
	
	/**
	 * Keyed by URL, so later progress updates reuse and edit the builder made by
	 * createUpdateNotification.
	 */
	private Map<String, NotificationCompat.Builder> progressNotifications = new HashMap<String, NotificationCompat.Builder>();
	private Application app;
	private NotificationManager nm;
	private String loadUrl="";
	private String appName="";
	private String savePath="";
	private AsyncDownLoad asyncDownLoad;
	/**
	 * The last progress percent shown; startDownLoad resets it to 0 for each download.
	 */
	private int lastProgress;
	
	public  interface DownLoadCallBack{
		
		public void onLoadSuccess(String fileName);
		
		public void onLoadFail(String failing);

		public void  progressUpdate(Integer percent);
	}
	
	private DownLoadCallBack downLoadCallBack;
	
	public DownLoad(DownLoadCallBack downLoadCallBack,Activity context) {
		this.downLoadCallBack=downLoadCallBack;
		init(context);
	}
	
	public DownLoad(Activity context) {
		init(context);
	}
	
	private void init(Activity context){
		CACHE_FILENAME = getExternalCacheDir(context)+File.separator+"cache_video";
		app=context.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private NotificationCompat.Builder createFailureNotification(String loadUrl, String appName) {
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(app);
		notifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		notifyBuilder.setContentTitle(appName);
		notifyBuilder.setContentText("下载失败");
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), 0));
		return notifyBuilder;
	}
	
	private NotificationCompat.Builder createFinishNotification(String loadUrl,String appName) {
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(app);
		notifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		notifyBuilder.setContentTitle(appName);
		notifyBuilder.setContentText("下载成功");
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), 0));
		return notifyBuilder;
	}
	
	private NotificationCompat.Builder createStartNotification(String loadUrl, String appName) {
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(app);
		notifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		notifyBuilder.setContentTitle(app.getString(R.string.start_download_prefix, appName));
		// Indeterminate bar until the first throttled progress update replaces this notification.
		notifyBuilder.setProgress(0, 0, true);
		notifyBuilder.setOngoing(true);
		notifyBuilder.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), 0));
		return notifyBuilder; 
	}
	
	private NotificationCompat.Builder createUpdateNotification(String loadUrl,String appName) {
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(app);
		notifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		notifyBuilder.setContentTitle(app.getString(R.string.start_download_prefix, appName));
		notifyBuilder.setProgress(100, 0, false);
		notifyBuilder.setOngoing(true);
		notifyBuilder.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), 0));
		progressNotifications.put(loadUrl, notifyBuilder);
		return notifyBuilder; 
	}
	
	private  void showFailureNotification(String loadUrl, String appName) { // 强制关闭旧的通知
		// Same id as the ongoing progress notification, so the auto-cancel result replaces it.
		nm.cancel(loadUrl.hashCode());
		NotificationCompat.Builder notifyBuilder = createFailureNotification(loadUrl, appName);
		nm.notify(loadUrl.hashCode(), notifyBuilder.build()); 
	}
	
	private  void showFinishNotification(String loadUrl, String appName) { // 强制关闭旧的通知
		nm.cancel(loadUrl.hashCode());
		NotificationCompat.Builder notifyBuilder = createFinishNotification(loadUrl,appName);
		nm.notify(loadUrl.hashCode(), notifyBuilder.build()); 
	}
	
	private  void showStartNotification(String loadUrl,String appName) { 
		NotificationCompat.Builder notifyBuilder = createStartNotification(loadUrl, appName);
		nm.notify(loadUrl.hashCode(), notifyBuilder.build()); 
	}
	
	private  void updateProgressNotification(String loadUrl,String appName,int progress) { 
		// Example: with lastProgress 0, a progress of 7 is skipped and 10 posts and sets
		// lastProgress to 10; 100 always posts.
		if (progress - lastProgress >= 10 || progress >= 100) {
			lastProgress = progress;
			NotificationCompat.Builder notifyBuilder = progressNotifications.get(loadUrl); 
			if (notifyBuilder == null) {
				notifyBuilder = createUpdateNotification(loadUrl, appName);
			}
			notifyBuilder.setProgress(100, progress, false); 
			nm.notify(loadUrl.hashCode(), notifyBuilder.build()); 
		}
	}
	
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Callbacks fire only every 5 percent; because lastProgress advances only in
			// 10-percent steps, most messages between those steps still pass this check.
			if(msg.what-lastProgress>=5||msg.what>=100){
				downLoadCallBack.progressUpdate(msg.what);
				// E.g. with lastProgress 10, a value of 15 reaches the callback but not the
				// notification, which waits for 20.
				updateProgressNotification(loadUrl, appName, msg.what);
			}
		}
	};
	
	public void stopDownLoad(){
		downloading=false;
	}
	
	public void startDownLoad(String url,String savePath,String appName){
		this.savePath=savePath;
		// Reset so throttling starts from 0 for each new download.
		lastProgress=0;
		asyncDownLoad = new AsyncDownLoad();
		asyncDownLoad.execute(url,savePath);
		loadUrl=url;
		this.appName=appName;
		showStartNotification(loadUrl, this.appName);
	}
	
	/**
	 * Any exception from downLoad leaves result null, which onPostExecute treats as a failure and
	 * passes to onLoadFail.
	 */
	private class AsyncDownLoad extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = downLoad(params[0],params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(downLoadCallBack!=null){
				// read() calls this directly instead of publishProgress, so it runs on the
				// download thread; sendEmptyMessage carries the percent as what to the Handler's
				// thread. Without a callback, progress reaches neither the callback nor the
				// notification.
				handler.sendEmptyMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(downLoadCallBack!=null){
				// Only SUCCESS counts; FAIL, "isOut" after stopDownLoad, or null all give
				// onLoadFail with that value and the failure notification.
				if(SUCCESS.equals(result)){
					downLoadCallBack.onLoadSuccess(savePath);
					showFinishNotification(loadUrl, appName);
				}else{
					downLoadCallBack.onLoadFail(result);
					showFailureNotification(loadUrl, appName);
				}
			}else if(SUCCESS.equals(result)){
				showFinishNotification(loadUrl, appName);
			}else{
				showFailureNotification(loadUrl, appName);
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	 protected String downLoad(String url,String savePath) throws Exception { 
		String result="";
		// A URL not starting with "http" leaves result empty, so new URL("") throws
		// MalformedURLException and the task ends with a null result.
		if (url.startsWith("http")) {
			result = url;
		}
		downloading=true;
		result = get(result,savePath);
		return result;
	 }
	
	 private String get(String url,String savePath) throws Exception{
		String result = "";
		InputStream is = null;
		try {
			HttpURLConnection conn = getHttpURLConnection(url);
			conn.setRequestMethod("GET");// GET 方法必须大写
			// Any status other than 200 throws, which the task turns into a null result.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){ 
				is = conn.getInputStream();
				// -1 when the server sends no Content-Length.
				int total = conn.getContentLength();
				result = read(is,url,total,savePath);
			} else {
				Log.e("Get","未连接成功");
				throw new Exception("服务器未连接成功,ResponseCode:"+ conn.getResponseCode());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeStream(is);
		}
		return result;
	}

	public boolean hasExternalCacheDir() {
		return Build.VERSION.SDK_INT >= 8;
	}

	public File getExternalCacheDir(Context context) {
		// android 2.2 版本之前就这么拼接
		File dir;
		if (hasExternalCacheDir()){
			dir = context.getExternalCacheDir();
		} else {
			// Older devices get a path built by hand under external storage.
			String rootPath = "/Android/data/" + context.getPackageName() + "/cache/";
			dir = new File(Environment.getExternalStorageDirectory().getPath()+ rootPath);
		}
		return dir;
	}
	
	/**
	 * 将InputStream写入文件,返回下载结果
	 */
	private String read(InputStream is,String url,int total,String savePath) throws IOException {
		int len = 0;
		int count=0;
		boolean isLoad=true;
		File cacheFile = new File(CACHE_FILENAME);
		if(!cacheFile.exists()){
			cacheFile.mkdirs();
		}
		
		File file = new File(savePath);
		// Opening the stream truncates any existing file at savePath.
		FileOutputStream ops = new FileOutputStream(file);
		BufferedOutputStream bufOut = new BufferedOutputStream(ops);

		byte[] buffer = new byte[256];
		while ( (len=is.read(buffer)) != -1 ) {
			count += len;
			bufOut.write(buffer,0,len);
			// If the server sends no Content-Length, total is -1 and the percent stays 0.
			Double fraction=total>0?(double) count / total:0;
			// Parses the percent formatted as in Locale.US, so 1234 of 10000 bytes gives "12%" and
			// then 12 whatever the device's locale.
			NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
			String percentText = nf.format(fraction);
			// Flushing after every chunk pushes each 256-byte chunk through to the file.
			bufOut.flush();
			// NumberFormat rounds half-even, so 125 of 1000 bytes formats as "12%" and parses to
			// 12.
			int percent=Integer.parseInt(percentText.replace("%", ""));
			if(asyncDownLoad!=null){
				asyncDownLoad.onProgressUpdate(percent);
			}
			// Checked after the chunk is written and reported, so at most one more chunk lands
			// after stopDownLoad.
			if(!downloading){
				isLoad=false;
				break;
			}
		}
		bufOut.flush();
		closeStream(bufOut);
		closeStream(is);
		// A stopped download deletes its partial file.
		if(!isLoad){
			if(file.exists()){
				file.delete();
			}
			return "isOut";
		}
		// SUCCESS when the number of bytes read equals Content-Length, or the body without one
		// was read to its end.
		return count==total||total<0?SUCCESS:FAIL;
	}
	
	/**
	 * 获得HttpURLConnection对象
	 */
	private HttpURLConnection getHttpURLConnection(String strURL) throws IOException {
		HttpURLConnection conn = null;
		URL url = new URL(strURL);
		conn = (HttpURLConnection) url.openConnection();
		return conn;
	}

	/**
	 * Closes an InputStream, OutputStream, Writer or BufferedReader, printing any IOException;
	 * null or any other type is ignored.
	 */
	public void closeStream(Object obj){
		if(obj!=null&&obj instanceof InputStream){
			InputStream is=(InputStream)obj;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(obj!=null&&obj instanceof OutputStream){
			OutputStream os=(OutputStream)obj;
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(obj!=null&&obj instanceof Writer){
			Writer writer=(Writer)obj;
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(obj!=null&&obj instanceof BufferedReader){
			BufferedReader reader=(BufferedReader)obj;
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



}
