/*
 * Reads and writes string, int and boolean values in the private preferences file calmezo, and
 * gives the app's storage root. The getters and setters are static and use MainApp._context. Only
 * getAppPath uses the singleton's stored context.
 */
package com.calmezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmezo.MainApp;

import java.io.File;

/**
 * SharedPreferences工具，使用应用全局Context
 */
public class PreferenceUtils {
	private static final String PREF_NAME = "calmezo";
	/**
	 * Created on the first getInstance call; contexts passed on later calls are ignored.
	 */
	private static PreferenceUtils instance;
	private Context mContext;

	private PreferenceUtils(Context context) {
		// Holds the application context so that no Activity is kept alive by the singleton.
		mContext = context.getApplicationContext();
	}

	public static PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	/**
	 * 应用在存储卡上的根目录（下载的安装包、图片缓存都在其中）
	 */
	public String getAppPath() {
		// Builds the path as the storage root plus a separator plus hjhh; this method never
		// creates the folder.
		return FileUtils.getRootDir(mContext) + File.separator + "hjhh";
	}

	private static SharedPreferences getPreferences() {
		// MainApp._context must already be set before any static get or set runs.
		return MainApp._context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getValue(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static boolean getValue(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setValue(String key, String value) {
		// commit writes before it returns, and its success flag is discarded; the other setters do
		// the same.
		getPreferences().edit().putString(key, value).commit();
	}

	public static void setValue(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void setValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
