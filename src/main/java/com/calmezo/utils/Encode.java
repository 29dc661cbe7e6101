/*
 * Converts strings to Base64 and back, and to a lowercase hex MD5 digest. A null input returns
 * null from every method.
 */
package com.calmezo.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 编码工具：Base64与MD5
 */
public class Encode {

	public static String encryptBase64(String str) {
		if (str == null) {
			return null;
		}
		// NO_WRAP keeps the output on one line with no newline characters; getBytes() uses the
		// platform default charset.
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	public static String decodeBase64(String str) {
		if (str == null) {
			return null;
		}
		return new String(Base64.decode(str, Base64.DEFAULT));
	}

	/**
	 * 32位小写MD5
	 */
	public static String getMd5Value(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so %02x always gives two
				// digits; -1 becomes ff, and the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
