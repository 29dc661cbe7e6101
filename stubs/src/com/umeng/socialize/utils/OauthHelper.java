/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 授权状态：保存在应用的 SharedPreferences 里（像真正的授权令牌一样跨重启保留）。
 * 平台授权完成（doOauthVerify）或添加（微信 addToSocialSDK）后为 true。
 */
public class OauthHelper {
	private static final String PREFS = "umeng_socialize_standin";

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getBoolean(platform.name(), false);
	}

	/** 本替身内部用：记下平台已授权 */
	public static void setAuthenticated(Context context, SHARE_MEDIA platform) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(platform.name(), true).commit();
	}
}
