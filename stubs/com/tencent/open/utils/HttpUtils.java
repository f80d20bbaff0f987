/*
 * Stand-in for the QQ SDK's HttpUtils (not rebuilt): only the two exception types that
 * IRequestListener's callbacks take.
 */
package com.tencent.open.utils;

public class HttpUtils {

	public static class HttpStatusException extends Exception {
	}

	public static class NetworkUnavailableException extends Exception {
	}
}
