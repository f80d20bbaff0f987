/*
 * Base OnHttpListener that shows a busy indicator when a request starts and hides it when a result
 * arrives. It toggles the given view if there is one and otherwise uses a MyProgressDialog. On
 * failure it turns the error text into user feedback, from a toast for no network to a dialog with
 * the reply's message.
 */
package com.talvovan.http;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.view.MyProgressDialog;

public abstract class DefaultHttpCallback implements OnHttpListener {

	private Context mContext;
	/**
	 * Replaced by a new dialog on each onRequestPrepared that has a context, so the dismiss calls
	 * act only on the latest one.
	 */
	public MyProgressDialog mDialog;
	public View view;
	public DefaultHttpCallback(Context context) {
		this.mContext = context;
	}
	
	public DefaultHttpCallback(Context context,View view) {
		this.mContext = context;
		this.view=view;
	}

	// 请求开始时
	@Override
	public void onRequestPrepared() {
		try{
			if (view!=null) {
				view.setVisibility(View.VISIBLE);
			} else {
				if (view == null){
					if (mContext != null){
						mDialog =new MyProgressDialog(mContext);
					}
					//当前对话框没有显示时才显示对话框
					if (mDialog != null && !mDialog.isShowing()){ 
						mDialog.show();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 请求开始时
	@Override
	public void onRequestPrepared(String hint) {
		// Always uses a dialog with the hint text, even when a view was given.
		try{
			if (mContext != null){
				mDialog =new MyProgressDialog(mContext,hint);
			}
			//当前对话框没有显示时才显示对话框
			if (mDialog != null && !mDialog.isShowing()){ 
				mDialog.show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public void onResponseSuccess(String result) {
		try{
			if (view!=null) {
				view.setVisibility(View.GONE);
			}
			if (mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
		}catch(Exception e){
			mDialog=null;
		}
		
	}

	@Override
	public void onResponseFailed(String error) {
		if (view!=null) {
			view.setVisibility(View.GONE);
		}
		if (mDialog != null && mDialog.isShowing()){
			try{
				mDialog.dismiss();
			}catch(IllegalArgumentException e){
				//java.lang.IllegalArgumentException: View not attached to window manager
				e.printStackTrace();
			}
		}
												
		if (mContext != null) {
			if(error!=null && error.equals(Constant.HTTP_NOT_CONN)){
				ToastUtil.showToast(mContext, error);
			}else if (error != null && !error.equals("")) {
				// E.g. a message value "bad" opens a dialog showing "bad". With no usable message
				// and resultCode "5", a toast shows resultCode=5. If the resultCode lookup gives
				// the "-1" default, a dialog says the server cannot be reached.
				String msg = JsonUtil.getJsonValueByKey(error,
						Constant.MESSAGE_KEY, null);
				if (msg != null	&& !msg.equals("") && !msg.equals("-1")) {
					Dialog.showTopicDialogs("提示", msg,"确定", mContext,null);
				} else if(JsonUtil.getJsonValueByKey(error,
						Constant.STATUS_KEY, "-1").equals("-1")) {
					Dialog.showTopicDialogs("提示", "无法连接到服务器！",	"确定", mContext,null);
				} else {
					ToastUtil.showToast(mContext, "出错啦:resultCode="+JsonUtil.getJsonValueByKey(error,
							Constant.STATUS_KEY, "未返回resultCode"));
				}
				Log.e(mContext.getClass().getName(), "出错啦：" + error);
			}else {
				// A null or empty error, such as a Volley error without a message, gets a generic
				// no-response toast.
				ToastUtil.showToast(mContext, "服务器无响应!");
			}
		} else {
			Log.e("onResponseFailed", "出错啦：" + error);
		}
	}


	public void dismissDialog(){
		if (view!=null) {
			view.setVisibility(View.GONE);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}


}
