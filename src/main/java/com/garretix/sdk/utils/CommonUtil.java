/*
 * Static checks: a phone test and a text-to-double parse.
 */
package com.garretix.sdk.utils;

/**
 * 通用校验与转换
 */
public class CommonUtil {

	/**
	 * 是否为1开头的11位手机号
	 */
	public static boolean assertPhone(String phone) {
		// matches needs the whole string: "13800000000" passes, but "+8613800000000" or a trailing
		// space fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 字符串转double，格式不对时抛出NumberFormatException
	 */
	public static double String2Double(String str) {
		return Double.parseDouble(str);
	}
}
