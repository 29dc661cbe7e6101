/*
 * Logs the full stack trace of any exception passed in as one error entry.
 */
package com.calmezo.exc;

import com.calmezo.utils.DWLog;

import android.util.Log;

/**
 * 统一处理捕获的异常：记录日志
 */
public class ExceptionHandler {

	public static void handle(Exception e) {
		DWLog.e("ExceptionHandler", Log.getStackTraceString(e));
	}
}
