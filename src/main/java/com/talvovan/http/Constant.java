/*
 * Keys looked up in the server's JSON replies, and the two error strings ApiCaller passes to
 * onResponseFailed.
 */
package com.talvovan.http;

public interface Constant {
	
	/** HttpClient请求返回的json文档中的键 **/
	String STATUS_KEY="resultCode";// 请求状态码
	
	String MESSAGE_KEY = "message"; // 请求失败时将输出该键对应的值
	
	String DATA_KEY = "data";// 请求成功时返回的自定义json格式的数据文档对应的键
	
	int STATUS_SUCCESS = 200;
	
	/** 服务器未响应异常信息 **/
	String HTTP_NOT_CONN = "网络未开启";
	String HTTP_SERVER_ERROR = "网络有点不给力哦~";
	
}
