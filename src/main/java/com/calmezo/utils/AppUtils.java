/*
 * Static helpers for a device id, the login state and the app's version name; the id and version
 * fall back to "" instead of throwing.
 */
package com.calmezo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calmezo.MainApp;

/**
 * 应用信息工具
 */
public class AppUtils {

	/**
	 * 设备号：取不到IMEI时用ANDROID_ID，都没有时为""
	 */
	public static String getImei() {
		Context context = MainApp._context;
		String imei = null;
		// getDeviceId can throw a SecurityException without the phone-state permission; the
		// exception is logged and ANDROID_ID is tried instead.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			DWLog.d("AppUtils", "no imei: " + e.getMessage());
		}
		if (StringUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 当前是否有已登录的用户
	 */
	public static boolean currUserIsLogin() {
		// Login is inferred only from a non-empty stored "user_id" preference; an empty string
		// counts as logged out.
		return !StringUtils.isEmpty(PreferenceUtils.getValue("user_id", ""));
	}

	/**
	 * 版本名称 versionName
	 */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			DWLog.e("AppUtils", e.getMessage());
			return null;
		}
	}
}
