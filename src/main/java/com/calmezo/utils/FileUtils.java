/*
 * Works out writable storage paths for the app: external app files first, with internal files as
 * the fallback. It also turns a download URL into a file path inside that root.
 */
package com.calmezo.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtils {

	/**
	 * 应用可写的根目录：外部存储不可用时使用内部files目录
	 */
	public static String getRootDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 下载文件的保存路径：根目录 + dir + url中的文件名，目录不存在时创建
	 */
	public static String getPath(Context context, String url, String dir) {
		// dir is appended with no separator added, so it must begin with one, for example /apk.
		File folder = new File(getRootDir(context) + dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The name is the text after the last slash, with any query string cut off; a/b.apk?v=2
		// gives b.apk?v=2, and then b.apk.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return new File(folder, name).getAbsolutePath();
	}
}
