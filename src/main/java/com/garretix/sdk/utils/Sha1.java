/*
 * SHA-1 digest of text as lowercase hex.
 */
package com.garretix.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要
 */
public class Sha1 {

	/**
	 * UTF-8文本的SHA-1，小写十六进制
	 */
	public static String SHA1(String text) {
		try {
			// A null text throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// 20 digest bytes give 40 hex chars; %02x keeps leading zeros, so byte 0x0a prints
				// "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support SHA-1, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
