package com.alipay;

/**
 * 支付宝返回结果：resultStatus={9000};memo={...};result={...}，9000 为支付成功。
 */
public class Result {

	/** The last raw result string. */
	public static String sResult;

	/** The resultStatus value of a raw result, or "" when it has none. */
	public static String getResultCode(String raw) {
		String key = "resultStatus={";
		int start = raw == null ? -1 : raw.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = raw.indexOf("}", start);
		return end < 0 ? "" : raw.substring(start, end);
	}
}
