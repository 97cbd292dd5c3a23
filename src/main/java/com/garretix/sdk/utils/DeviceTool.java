/*
 * Static readers of app and device details. The package lookups return null if the app's own
 * package is not found, the telephony calls go to TelephonyManager, and getMac walks the network
 * interfaces.
 */
package com.garretix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备与应用信息
 */
public class DeviceTool {

	/**
	 * 清单中meta-data的值，以文本返回；没有时为null
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// A manifest with no meta-data gives a null Bundle, handled here as a missing key.
			Object value = metaData == null ? null : metaData.get(key);
			// toString lets numbers and booleans come back as text, e.g. an integer 1001 becomes
			// "1001".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * versionCode + "§" + versionName
	 */
	public static String getLocalVersions(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// For versionCode 3 and versionName "1.2" this gives "3§1.2"; callers split on "§".
			return info.versionCode + "§" + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 设备号(IMEI)
	 */
	public static String getUniqueId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; may be null on devices without telephony.
		return tm.getDeviceId();
	}

	/**
	 * SIM卡的IMSI；没有SIM卡时为null
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * 第一个有硬件地址的网卡的MAC地址，如"00:11:22:aa:bb:cc"；没有时为null
	 */
	public static String getMac() {
		try {
			// Interfaces are checked in the order the system lists them, and the first with an
			// address wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces with no hardware address, such as loopback, return null or empty and
				// are skipped.
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// %02x on a byte prints its unsigned value: -86 prints "aa" and 5 prints
						// "05".
						sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
					}
					return sb.toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
