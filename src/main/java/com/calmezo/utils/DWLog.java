/*
 * Thin wrappers over android.util.Log that write only when BuildConfig.DEBUG is true. Each one
 * passes msg through String.valueOf, so a null message is logged as the text null.
 */
package com.calmezo.utils;

import android.util.Log;

import com.calmezo.activity.BuildConfig;

/**
 * 日志工具，只在DEBUG时输出；msg为null时输出"null"
 */
public class DWLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
