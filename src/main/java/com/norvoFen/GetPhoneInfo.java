/*
 * Collects device, SIM, network, build and package details into public static strings for other
 * code to read. getNumFromTel fills them: identifier-like values are read from the "DHotel"
 * preferences first and queried from the system only when the stored value is empty, then written
 * back in one commit so they stay stable across calls. Network type, versions, manifest meta-data,
 * MAC, app name and signing-certificate serial are refreshed on every call. getSecurityNum finds
 * the installed APK and getAppSecurityNum reads it as a signed jar to get a certificate serial in
 * hex. SystemProperties reaches the platform property getter by reflection.
 */
package com.norvoFen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fentevel.jallalix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class GetPhoneInfo {

	public static String imei = "";
	public static String imsi = "";
	public static String cpuid = "";
	public static String uid = "";
	public static String simNum = "";
	public static String telNum = "";
	public static String network_type = "";
	public static String cversion = "";
	public static String versionName = "";
	public static String channel = "";
	public static String unpackid = "";
	public static String dyd_appid = "";
	public static String time = "";
	public static String device = "";
	public static String platform = "";
	public static String model = "";
	public static String manufacturer = "";
	public static String cpu = "";
	public static String version_sdk = "";
	public static String version_release = "";
	public static String packagename = "";// 包名
	public static String root = "";// 是否root
	public static String network_operator = "";// 网络运营商
	public static String sim_operator = "";// sim卡运营商
	public static String operator = "";// 运营商
	public static String screen = "";
	public static String mac = "";// mac地址
	public static String appname = "";//app名字
	public static String signature = "";// 安装包签名证书的序列号
	public static String resolution = "";

	/**
	 * Reassigned on every getNumFromTel call from the passed activity.
	 */
	static SharedPreferences mPreferences = null;

	/* 获取手机状态 */
	public static synchronized void getNumFromTel(final Activity context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width then height in pixels, e.g. "1080*1920".
			resolution = dm.widthPixels + "*" + dm.heightPixels;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			mPreferences = context.getSharedPreferences("DHotel", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPreferences.edit();
			uid = mPreferences.getString("uid", "");
			if (uid == null || uid.equals("")) {
				Random r = new Random();
				r.setSeed(System.currentTimeMillis());
				// nextInt(10000000) yields 0..9999999; adding 10000000 gives eight digits and
				// substring(1) drops the leading 1, leaving seven zero-padded digits. Example: a
				// draw of 42 becomes "0000042" followed by the current milliseconds.
				uid = String.valueOf((Math.abs(r.nextInt(10000000)) + 10000000))
						.substring(1)
						+ String.valueOf(System.currentTimeMillis());
				editor.putString("uid", uid);
			}

			// Each cached field follows the same rule: a stored non-empty value wins, otherwise
			// the system value is fetched and stored; an empty or null result is fetched again on
			// the next call.
			imei = mPreferences.getString("imei", "");
			if (imei == null || imei.equals("")) {
				imei = tm.getDeviceId();
				editor.putString("imei", imei);

			}
			imsi = mPreferences.getString("imsi", "");
			if (imsi == null || imsi.equals("")) {
				imsi = tm.getSubscriberId();
				editor.putString("imsi", imsi);
			}

			simNum = mPreferences.getString("simnum", "");
			if (simNum == null || simNum.equals("")) {
				simNum = tm.getSimSerialNumber();
				editor.putString("simnum", simNum);
			}
			telNum = mPreferences.getString("telnum", "");
			if (telNum == null || telNum.equals("")) {
				telNum = tm.getLine1Number();
				editor.putString("telnum", telNum);
			}
			operator = mPreferences.getString("operator", "");
			// Four fixed SIM operator codes map to carrier names and any other code to an unknown
			// label; a null code leaves operator empty, so it is retried next call.
			if (operator == null || operator.equals("")) {
				String com_operator = tm.getSimOperator();
				if (com_operator != null) {
					if (com_operator.equals("46000")
							|| com_operator.equals("46002")) {
						operator = "中国移动";
					} else if (com_operator.equals("46001")) {
						operator = "中国联通";
					} else if (com_operator.equals("46003")) {
						operator = "中国电信";
					} else {
						operator = "未知";
					}
				}
				editor.putString("operator", operator);
			}
			device = mPreferences.getString("device", "");
			if (device == null || device.equals("")) {
				// SystemProperties.get returns "" when reflection fails, so these fields are
				// retried on later calls.
				device = SystemProperties.get("ro.product.device");
				editor.putString("device", device);
			}
			cpu = mPreferences.getString("cpu", "");
			if (cpu == null || cpu.equals("")) {
				cpu = SystemProperties.get("ro.product.cpu.abi");
				editor.putString("cpu", cpu);
			}
			platform = mPreferences.getString("plf", "");
			if (platform == null || platform.equals("")) {
				platform = SystemProperties.get("ro.board.platform");
				editor.putString("plf", platform);
			}
			model = mPreferences.getString("model", "");
			if (model == null || model.equals("")) {
				model = SystemProperties.get("ro.product.model");
				editor.putString("model", model);
			}
			manufacturer = mPreferences.getString("manufacturer", "");
			if (manufacturer == null || manufacturer.equals("")) {
				manufacturer = SystemProperties.get("ro.product.manufacturer");
				editor.putString("manufacturer", manufacturer);
			}

			version_sdk = mPreferences.getString("version_sdk", "");
			if (version_sdk == null || version_sdk.equals("")) {
				version_sdk = SystemProperties.get("ro.build.version.sdk");
				editor.putString("version_sdk", version_sdk);
			}
			version_release = mPreferences.getString("version_release", "");
			if (version_release == null || version_release.equals("")) {
				version_release = SystemProperties
						.get("ro.build.version.release");
				editor.putString("version_release", version_release);
			}
			cpuid = mPreferences.getString("cpuid", "");
			// Takes the text after ": " on the first line starting with "Serial". A blank result
			// or a serial of all zeros is stored as empty and read again next call; a Serial line
			// without ": " throws, skipping the commit and everything after it.
			if (cpuid == null || cpuid.equals("")) {

				FileReader fileReader = new FileReader("/proc/cpuinfo");
				BufferedReader bufferedReader = new BufferedReader(
						fileReader);
				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;
					if (!line.startsWith("Serial"))
						continue;
					cpuid = line.split(": ")[1].trim();
					break;
				}
				bufferedReader.close();
				if ((cpuid == null) || (cpuid.trim().equals(""))
						|| (cpuid.equals("0000000000000000"))) {
					cpuid = "";
				}
				editor.putString("cpuid", cpuid);
			}
			// The single commit persists every value cached above; an exception before this point
			// loses this call's writes.
			editor.commit();
			// 获取连接方式
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info_mobile = conManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo info_wifi = conManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi is checked after mobile, so it wins when both are active; if neither is,
			// network_type keeps its previous value.
			if (info_mobile != null && (info_mobile.getState() == NetworkInfo.State.CONNECTED
					|| info_mobile.getState() == NetworkInfo.State.CONNECTING)) {
				network_type = info_mobile.getExtraInfo();
			}
			if (info_wifi != null && (info_wifi.getState() == NetworkInfo.State.CONNECTED
					|| info_wifi.getState() == NetworkInfo.State.CONNECTING)) {
				network_type = "wifi";
			}
			packagename = context.getApplicationContext().getPackageName();
			// The package is looked up twice, once for the version code as text and once for the
			// version name.
			cversion = context.getPackageManager()
							.getPackageInfo(packagename,
									PackageManager.GET_CONFIGURATIONS).versionCode
					+ "";

			versionName = context
					.getPackageManager()
					.getPackageInfo(packagename,
							PackageManager.GET_CONFIGURATIONS).versionName;

			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packagename,
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData == null ? new Bundle() : info.metaData;
			// CHANNEL_ID and UNPACK_ID are read as ints from manifest meta-data. A key that is
			// missing or not an int, or no meta-data at all, gives 0.
			channel = metaData.getInt("CHANNEL_ID") + "";
			unpackid = metaData.getInt("UNPACK_ID") + ""; // 打包ID
			// Unlike the two int keys, a missing DYD_APPID leaves this null.
			dyd_appid = metaData.getString("DYD_APPID");

			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// mac地址
			mac = wm.getConnectionInfo().getMacAddress();
			appname = context.getString(R.string.app_name);
			signature = getSecurityNum(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" when the package cannot be resolved or no certificate is found.
	 */
	public static String getSecurityNum(Context ctx) {

		PackageManager phm = ctx.getPackageManager();
		String security = "";

		try {
			PackageInfo pi = phm.getPackageInfo(ctx.getPackageName(), 0);
			String path = pi.applicationInfo.sourceDir;
			security = getAppSecurityNum(path);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return security;
	}

	/**
	 * Opens the APK with verification on and returns, in hex, the serial of the first certificate
	 * of the first entry that has any; entries without certificates are skipped. A serial of 255
	 * gives "ff". Any failure returns "".
	 */
	public static String getAppSecurityNum(String path) {

		File cacheFile = new File(path);

		try {

			JarFile jarFile = new JarFile(cacheFile, true);

			Enumeration<JarEntry> en = jarFile.entries();

			while (en.hasMoreElements()) {
				JarEntry je = (JarEntry) en.nextElement();

				InputStream is = null;
				byte[] readBuffer = new byte[8192];

				// 条目须完整读取后才能取得其证书
				try {
					is = jarFile.getInputStream(je);

					// The data is discarded; the entry must be read to its end before
					// getCertificates returns its signers.
					while ((is.read(readBuffer, 0, readBuffer.length)) != -1) {
					}
				} catch (Exception e) {
					throw e;
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failure closing one entry's stream ends the whole lookup with "".
						return "";
					}
				}

				Certificate[] certs = je.getCertificates();

				if (certs != null) {

					// Only the first certificate of the entry's chain is used.
					X509Certificate x509cert = (X509Certificate) certs[0];
					BigInteger bint = x509cert.getSerialNumber();

					return bint.toString(16);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return "";

	}

	/* 通过反射调用隐藏的 android.os.SystemProperties */
	public static class SystemProperties {

		/**
		 * Looked up on the first call and reused afterwards.
		 */
		private static Method get_Method = null;

		/**
		 * Returns the property's value from the platform, or "" when the class, method or call
		 * fails.
		 */
		public static String get(String key) {

			String value = "";

			try {

				if (get_Method == null) {

					Class<?> hideClass = Class.forName("android.os.SystemProperties");

					get_Method = hideClass.getMethod("get", new Class[] { String.class });
				}

				value = (String) get_Method.invoke(null,
						new Object[] { new String(key) });

			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable ignored) {
			}

			return value;
		}
	}
}
