/*
 * Reads and writes login fields as strings in the private "loginMessage" preferences file. Key
 * names come from ProtocolManager, so other code that uses those keys shares the same entries.
 * Writing null removes a key, so a later read gives null again.
 */
package com.garretix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garretix.sdk.protocollManager.ProtocolManager;

/**
 * 登录信息的本地存储：uid、token、设备标识、手机号和昵称，键名取自ProtocolManager。
 * 未存过的值读出为null。
 */
public class LoginMessageDataUtils {

	/**
	 * File name shared by every get and put here; changing it hides all saved logins.
	 */
	private static final String LOGIN_MESSAGE = "loginMessage";

	private static String get(Context context, String key) {
		// The null default is how callers tell "never saved" or "deleted" apart from a stored
		// value.
		return context.getSharedPreferences(LOGIN_MESSAGE, Context.MODE_PRIVATE).getString(key, null);
	}

	private static void put(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_MESSAGE, Context.MODE_PRIVATE).edit();
		// Removing instead of storing null is what the delete methods rely on.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes before returning, so a read right after, such as the token HttpClientGET
		// adds to the next request, sees the new value.
		editor.commit();
	}

	public static String getUID(Context context) {
		return get(context, ProtocolManager.UId);
	}

	public static void insertUID(Context context, String uid) {
		put(context, ProtocolManager.UId, uid);
	}

	public static void deleteUID(Context context) {
		// Clearing the uid is what makes Matrix.isLogin false again in the tests.
		put(context, ProtocolManager.UId, null);
	}

	public static String getToken(Context context) {
		return get(context, ProtocolManager.token);
	}

	public static void insertToken(Context context, String token) {
		put(context, ProtocolManager.token, token);
	}

	public static String getIdentify(Context context) {
		return get(context, ProtocolManager.IDENTIFY);
	}

	public static void insertIdentify(Context context, String identify) {
		put(context, ProtocolManager.IDENTIFY, identify);
	}

	public static void deleteIdentify(Context context) {
		put(context, ProtocolManager.IDENTIFY, null);
	}

	public static String getTelNum(Context context) {
		return get(context, ProtocolManager.telNum);
	}

	public static void inserttelNum(Context context, String telNum) {
		put(context, ProtocolManager.telNum, telNum);
	}

	public static void insertNickName(Context context, String nickName) {
		put(context, ProtocolManager.nickName, nickName);
	}
}
