/*
 * Shows short toasts from text or a string resource; the no-argument form shows a fixed
 * network-unavailable message.
 */
package com.calmezo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtils {

	/**
	 * 没有网络时的提示
	 */
	public static void showToast(Context context) {
		showToast(context, "网络不可用，请检查网络设置");
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId must name a string resource.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
