/*
 * Holds one request's settings, read by LoadVideo and UpLoadVideo: the URL, text fields, cache
 * mode, progress listener and an isLive flag that stops a running download when cleared.
 */
package com.talvovan.http;

import com.example.android.bitmapfun.util.ContentUtils;

import java.util.Map;

public class RequestEntity {
	private String url;
	/**
	 * The method defaults to POST. Neither LoadVideo nor UpLoadVideo reads this value.
	 */
	private int method = HttpMethod.POST;
	private Map<String, Object> textFields;
	public OnHttpListener mOnHttpListener;
	// 负责读取数据缓存
	private int mode = 0;
	public boolean isLive = true;

	public RequestEntity() {
	}

	/**
	 * A URL not starting with "http" is taken as relative and prefixed with ContentUtils.BASE_URL,
	 * so "video/1" becomes BASE_URL + "video/1". https URLs pass unchanged.
	 */
	public RequestEntity(String url) {
		if (!url.startsWith("http")) {
			this.url = ContentUtils.BASE_URL + url;
		} else {
			this.url = url;
		}
	}

	public RequestEntity(String url, int method, Map<String, Object> textFields) {
		if (!url.startsWith("http")) {
			this.url = ContentUtils.BASE_URL + url;
		} else {
			this.url = url;
		}
		this.method = method;
		this.textFields = textFields;
	}

	public RequestEntity(String url, Map<String, Object> textFields) {
		if (!url.startsWith("http")) {
			this.url = ContentUtils.BASE_URL + url;
		} else {
			this.url = url;
		}

		this.textFields = textFields;
	}

	public void setOnHttpListener(OnHttpListener onHttpListener) {
		mOnHttpListener = onHttpListener;
	}

	/**
	 * 本地文件缓存读取模式，0直接读取返回，1：文件下载读取
	 * 
	 **/
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Unlike the constructors, this stores the URL as given, with no base prefix. Both loaders
	 * call startsWith on it, so a URL must be set before execute.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public Map<String,Object> getTextFields() {
		return textFields;
	}

	public void setTextFields(Map<String,Object> textFields) {
		this.textFields = textFields;
	}
}
