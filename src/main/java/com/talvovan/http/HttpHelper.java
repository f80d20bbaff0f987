/*
 * Sends blocking HTTP requests with HttpURLConnection and returns the response body as UTF-8 text.
 * execute picks GET, with the params in the query string, or POST, with them as a form body. Both
 * paths end in request, where a non-null body switches the method to POST. Failures are thrown to
 * the caller.
 */
package com.talvovan.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 阻塞的Http请求，参数按表单编码，返回响应的文本
 */
public class HttpHelper {

	/** k=v&k2=v2，UTF-8编码 */
	public static String toUrlEncodedFormParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// The separator goes before every pair but the first. Example: {a="x y",
					// b=null} gives a=x+y&b= (URLEncoder writes spaces as +); pair order follows
					// the map's iteration.
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	static String execute(RequestEntity requestEntity) throws Exception {
		if (requestEntity.getMethod() == HttpMethod.GET) {
			return request(requestEntity.getUrl() + "?" + toUrlEncodedFormParams(requestEntity.getTextFields()), null);
		}
		return post(requestEntity.getUrl(), requestEntity.getTextFields(), requestEntity.getMode(), requestEntity);
	}

	public static String post(String url, Map<String, Object> params, int mode, RequestEntity requestEntity) throws Exception {
		return request(url, toUrlEncodedFormParams(params));
	}

	/** body为null时GET，否则POST */
	private static String request(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// For 4xx and 5xx statuses HttpURLConnection throws here, so only successful bodies are
		// returned.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		is.close();
		// Bytes are collected first and decoded once, so a multi-byte character split across two
		// reads stays whole.
		return bytes.toString("UTF-8");
	}
}
