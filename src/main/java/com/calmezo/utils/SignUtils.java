/*
 * Builds a request signature as the MD5 of name-sorted k=v pairs joined with &. The string form is
 * split into a map and sent through the map form.
 */
package com.calmezo.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按名称排序后拼成 k=v&k=v，再取MD5；值为null的参数不参与（请求中也不会发送）
 */
public class SignUtils {

	/**
	 * @param params RequestParams.toString()的结果，形如 k=v&k=v，顺序不定
	 */
	public static String sign(String params) {
		Map<String, String> map = new TreeMap<String, String>();
		for (String pair : params.split("&")) {
			int i = pair.indexOf('=');
			// Pairs with no = or an empty name are dropped; a repeated name keeps its last value.
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return sign(map);
	}

	public static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts any map by name; for example, b=2 and a=1 are signed as the
		// MD5 of a=1&b=2.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return Encode.getMd5Value(sb.toString());
	}
}
