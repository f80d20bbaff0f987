/*
 * Sends HTTP requests and reports each one to a single OnHttpListener: onRequestPrepared at the
 * start, then onResponseSuccess or onResponseFailed, with onProgressUpdate on the task paths.
 * Plain RequestEntity calls go through a static Volley RequestQueue. Multipart calls and callLoad
 * run as AsyncTasks on a five-thread pool, which hand the work to HttpHelper, UpLoadVideo or
 * LoadVideo. Every callback reads mOnHttpListener when it fires, so setOnHttpListener also
 * redirects requests already in flight.
 */
package com.talvovan.http;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.util.JsonUtil;
import com.util.ShowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http服务的调用
 */
public class ApiCaller {

	/**
	 * Used by both AsyncTask paths; executeOnExecutor lets up to five tasks of this instance run
	 * at once instead of on AsyncTask's serial default.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Static, so every ApiCaller shares one queue, built from the context given to the first
	 * call(RequestEntity, Context).
	 */
	private static RequestQueue requestQueue;
	
	private OnHttpListener mOnHttpListener;
	public ApiCaller(OnHttpListener l) {
		mOnHttpListener=l;
	}
	
	public void setOnHttpListener(OnHttpListener l) {
		mOnHttpListener=l;
	}

	/**
	 * Holds only the latest multipart task; callLoad tasks are not kept, so getTask returns null
	 * until call(MultipartFormEntity, Context) has run.
	 */
	ApiCallerTask task;
	
	public AsyncTask<RequestEntity, Integer, String> getTask(){
		return task;
	}
	
	/**
	 * Http服务的调用,带有上传进度提示的任务
	 * @param requestEntity	请求参数的封装类
	 * @param context	上下文Context环境
	 */
	public void call(MultipartFormEntity  requestEntity,Context context){
		task = new ApiCallerTask(context);
		task.executeOnExecutor(executorService, requestEntity);
	}
	
	/**
	 * Http服务的调用
	 * @param requestEntity	请求参数的封装类
	 * @param context	上下文Context环境
	 */
	public void call(final RequestEntity requestEntity,Context context){
		
		// The network check comes before onRequestPrepared, so when offline the listener gets
		// onResponseFailed(HTTP_NOT_CONN) with no prepared call.
		if (!ConnectivityUtil.isOnline(context)){
			mOnHttpListener.onResponseFailed(Constant.HTTP_NOT_CONN);
			return;
		}
		String url = "";
		if(requestEntity.getUrl().startsWith("http")){
			url = requestEntity.getUrl();
		}else{
			url = requestEntity.getUrl();
		}
		// GET carries the text fields only in the query string; other methods send them in the
		// body through getParams below.
		if(requestEntity.getMethod()==HttpMethod.GET){
			//HttpGet请求方式
			String params = HttpHelper.toUrlEncodedFormParams(requestEntity.getTextFields());
			url += "?"+params;
		}
		ShowLog.showLog("url="+url);
		mOnHttpListener.onRequestPrepared();
		
		// 创建一个字符串请求
	  	StringRequest stringRequest = new StringRequest(requestEntity.getMethod(), url, 
	  			new Response.Listener<String>() {
	                @Override
	                public void onResponse(String result) {
	                	ShowLog.showLog("result", "result="+result);
	                	// Volley runs this on the main thread. For example, a body with resultCode
	                	// 0 succeeds, and one with resultCode 1 fails.
	                	if(Constant.HTTP_SERVER_ERROR.equals(result) || Constant.HTTP_NOT_CONN.equals(result)){
	                		mOnHttpListener.onResponseFailed(result);
	                	}else if(result!=null&&!"".equals(result)){
	                		int resultCode=-1;
	                		try{
	                			resultCode=Integer.parseInt(JsonUtil.getJsonValueByKey(result,Constant.STATUS_KEY,"-1"));
	                		}catch (NumberFormatException e) {}
	                		
	                    	if (resultCode == 0){// 请求成功
	        					mOnHttpListener.onResponseSuccess(result);
	        				}else{// 请求失败
	        					mOnHttpListener.onResponseFailed(result);
	        				}
	                	}else{
	                		mOnHttpListener.onResponseFailed(result);
	                	}
	                }
	            }, 
	  	  new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	ShowLog.showLog("error", "error="+error.getMessage());
		                	// VolleyError.getMessage() can be null, and that null is passed on
		                	// unchanged.
		                	mOnHttpListener.onResponseFailed(error.getMessage());
		                    return;
		                }
		            }) {
			                @Override
			                protected Map<String, String> getParams() throws AuthFailureError {  //添加请求参数
			                   Map<String, String> params = new HashMap<String, String>();
			                   for (Map.Entry<String, Object> entry : requestEntity.getTextFields().entrySet()) {
			                	   params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
			                   }
			                   return params; 
			                }
			            }; 
	    // One RequestQueue with its own threads serves every call and is kept for the next ones.
	    if (requestQueue == null) {
	    	requestQueue = Volley.newRequestQueue(context);
	    }
		requestQueue.add(stringRequest);
	}
	
	
	/**
	 * Http服务的调用
	 * @param requestEntity	请求参数的封装类
	 * @param context	上下文Context环境
	 */
	public void callLoad(RequestEntity requestEntity,Context context){
		// A new task per call that is not stored in task, so getTask cannot reach it.
		new ApiCallerLoadTask(context).executeOnExecutor(executorService, requestEntity);
	}
	
	
	private class ApiCallerLoadTask extends AsyncTask<RequestEntity, Integer, String> {

		public Context context;
		public ApiCallerLoadTask(Context context){
			this.context=context;
		}
		
		@Override
		protected void onPreExecute() {
			mOnHttpListener.onRequestPrepared();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mOnHttpListener.onProgressUpdate(values);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(RequestEntity... params) {
			// Cancellation is checked only here, before the request; a cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so the listener gets no result callback.
			if (isCancelled()){
				return "";
			}
			String result = "";
			RequestEntity requestEntity = params[0];
			try {
				// Any exception from LoadVideo becomes HTTP_SERVER_ERROR, so the listener sees a
				// Constant string instead.
				if (ConnectivityUtil.isOnline(context)) {// 先判断网络
					result = LoadVideo.execute(requestEntity);
				} else {
					result = Constant.HTTP_NOT_CONN;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = Constant.HTTP_SERVER_ERROR;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A result of "isOut" reaches neither onResponseSuccess nor onResponseFailed.
			if (!result.equals("isOut")) {
				if (Constant.HTTP_SERVER_ERROR.equals(result)
						|| Constant.HTTP_NOT_CONN.equals(result)) {
					mOnHttpListener.onResponseFailed(result);
				} else if (result != null && !"".equals(result)) {
					// No JSON status check on this path: a result ending ".../clip.mp4" succeeds,
					// while other non-empty text, such as a JSON error, goes to onResponseFailed
					// as is.
					if (result.endsWith(".mp4")) {// 请求成功
						mOnHttpListener.onResponseSuccess(result);
					} else {// 请求失败
						mOnHttpListener.onResponseFailed(result);
					}
				} else {
					mOnHttpListener.onResponseFailed(result);
				}
			}
		}
		
	}
	
	/**
	 * Multipart path: picks the sender by the entity's mode and holds the result until at least
	 * 800 ms after onPreExecute.
	 */
	private class ApiCallerTask extends AsyncTask<RequestEntity, Integer, String> {

		public Context context;
		public ApiCallerTask(Context context){
			this.context=context;
		}
		
		private long time;
		
		@Override
		protected void onPreExecute() {
			mOnHttpListener.onRequestPrepared();
			time= System.currentTimeMillis();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mOnHttpListener.onProgressUpdate(values);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(RequestEntity... params) {
			if (isCancelled()){
				return "";
			}
			String result = "";
			RequestEntity requestEntity = params[0];
			try {
				if (ConnectivityUtil.isOnline(context)) {// 先判断网络
					// Only modes 0 and 3 are handled; any other mode leaves result empty, which
					// onPostExecute reports as a failure with an empty string.
					if (requestEntity.getMode() == 0) {
						result = HttpHelper.execute(requestEntity);
					}  else if (requestEntity.getMode() == 3) {
						result = UpLoadVideo.execute(requestEntity);
					} 
				} else {
					result = Constant.HTTP_NOT_CONN;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = Constant.HTTP_SERVER_ERROR;
			}
			
			// Example: a 300 ms request sleeps 500 ms, so the result arrives about 800 ms after
			// onPreExecute; a 900 ms request gives -100 and no sleep.
			long requestTime=(System.currentTimeMillis()-time);
			long delayTime=800-requestTime;
			if (delayTime>0) {
				try {
					Thread.sleep(delayTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			ShowLog.showLog("result", "result="+result);
			if(Constant.HTTP_SERVER_ERROR.equals(result) || Constant.HTTP_NOT_CONN.equals(result)){
				mOnHttpListener.onResponseFailed(result);
			}else if(result!=null&&!"".equals(result)){
				int resultCode=-1;
				// As on the Volley path, a missing or non-numeric status falls back to -1 and is
				// reported as a failure.
				try{
					resultCode=Integer.parseInt(JsonUtil.getJsonValueByKey(result,Constant.STATUS_KEY,"-1"));
				}catch (NumberFormatException e) {}
            	if (resultCode == 0){// 请求成功
					mOnHttpListener.onResponseSuccess(result);
				}else{// 请求失败
					mOnHttpListener.onResponseFailed(result);
				}
        	}else{
        		mOnHttpListener.onResponseFailed(result);
        	}
		}
		
	}
	
}
