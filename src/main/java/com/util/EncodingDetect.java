/*
 * Returns the first of four charsets whose encode-then-decode round trip gives back the same
 * string; plain ASCII text yields GB2312.
 */
package com.util;

/**
 * 猜测字符串的编码
 */
public class EncodingDetect {

	public static String getEncode(String str) {
		String[] encodes = { "GB2312", "ISO-8859-1", "UTF-8", "GBK" };
		for (String encode : encodes) {
			try {
				if (str.equals(new String(str.getBytes(encode), encode))) {
					return encode;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}
}
