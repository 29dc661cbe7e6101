/*
 * Parses JSON into objects or lists with one shared Gson instance. Empty or unparseable input
 * gives null instead of an exception.
 */
package com.calmezo.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON解析（Gson），字段名即JSON键；空或无法解析的JSON返回null
 */
public class JsonUtils {
	/**
	 * Held in a static field so every call reuses the same Gson instance.
	 */
	private static final Gson gson = new Gson();

	public static <T> T formJsonObject(String json, Class<T> cls) {
		return formJsonObject(json, (Type) cls);
	}

	public static <T> T formJsonObject(String json, Type type) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			// A parse error is logged in debug builds only and then swallowed, so callers have to
			// check for null.
			DWLog.e("JsonUtils", e.getMessage());
			return null;
		}
	}

	public static <T> T formJsonList(String json, Type type) {
		return formJsonObject(json, type);
	}
}
