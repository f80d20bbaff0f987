/*
 * Gets the device's Wi-Fi IPv4 address as dotted text. int2ip uses the lowest byte of the int as
 * the first octet. getLocalIpAddress takes the int from WifiManager and returns either that dotted
 * form or an error message with any exception text appended.
 */
package com.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkUtils {
	
	/**
	 * 将1,低八位 2,次八位 3,又八位 4, 高八位，合成ip地址
	 * 
	 * @param ipInt
	 */
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		// For example, 0x0100A8C0 gives 192.168.0.1. The mask after each shift drops the sign bits
		// that >> carries into the top byte.
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	
	// 获取IP
	public static String getLocalIpAddress(Context c) {
		// A String is returned on both paths, so callers must tell an address from this message
		// themselves.
		String strLocalIp = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n";
		try {
			WifiManager wifiManager = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// 获取32位整型IP地址
			int ipAddress = wifiInfo.getIpAddress();
			// 返回整型地址转换成“*.*.*.*”地址
			strLocalIp = int2ip(ipAddress);
		} catch (Exception ex) {
			strLocalIp = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
		}
		return strLocalIp;
	}
	
	
	
}
