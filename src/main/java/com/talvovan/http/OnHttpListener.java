package com.talvovan.http;

public interface OnHttpListener {
	/**
	 * 一个HTTP请求正式开始
	 */
	void onRequestPrepared(String requestAddress);
	/**
	 * 一个HTTP请求正式开始
	 */
	void onRequestPrepared();
	/**
	 * 一个HTTP请求完成
	 * @param response 服务器返回的内容
	 */
	void onResponseSuccess(String response);
	
	/**
	 * @param response 失败
	 */
	void onResponseFailed(String response);

	/**
	 * Receives an integer percent. Uploads send values below 95 until the response arrives, and
	 * then send 100.
	 */
	void onProgressUpdate(Integer... values);

}
