/*
 * Null-tolerant checks: a null collection, string or Integer counts as empty.
 */
package com.calmezo.utils;

import java.util.Collection;

/**
 * 校验工具
 */
public class ValidateUtils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrZero(Integer i) {
		// The null check runs first, so unboxing for the comparison with 0 never meets null.
		return i == null || i == 0;
	}
}
