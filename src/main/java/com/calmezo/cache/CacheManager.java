/*
 * Stores raw bytes in app-private files and reads them back as text, then turns that text into
 * Borrow or Advertise lists through Gson type tokens and JsonUtils. Reads and writes print every
 * exception and then swallow it. A failed read therefore shows up only as a null result, and a
 * failed write is not reported at all. One check method reads the content and tests it, while the
 * other only tests that the file exists.
 */
package com.calmezo.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calmezo.bean.Advertise;
import com.calmezo.bean.Borrow;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class CacheManager {

	/**
	 * MODE_PRIVATE replaces any earlier contents rather than appending, and the stream is closed
	 * in finally even when write throws.
	 */
	public static void saveJsonObject(Context context, byte[] data, String file) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String readJsonObject(Context con, String file) {
		ByteArrayOutputStream bops = null;
		FileInputStream fips = null;
		byte[] buffer = null;
		try {
			fips = con.openFileInput(file);
			bops = new ByteArrayOutputStream();
			buffer = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream; only the first len bytes of each 1024-byte chunk
			// are copied, because the last chunk is usually partial.
			while (-1 != (len = fips.read(buffer))) {
				bops.write(buffer, 0, len);
			}
			// Bytes are decoded with the platform default charset, and the finally block still
			// closes both streams before this value reaches the caller.
			return new String(bops.toByteArray());
		} catch (Exception e) {
			// drop the stale entry when the cache file cannot be found
			if (e instanceof FileNotFoundException) {
				File cacheFile = con.getFileStreamPath(file);
				cacheFile.delete();
			}
			e.printStackTrace();
		} finally {
			if (bops != null) {
				try {
					bops.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fips != null) {
				try {
					fips.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static List<Borrow> getCacheListObject(Context con, String file) {
		String json = readJsonObject(con, file);
		// The anonymous TypeToken subclass keeps the generic List<Borrow> type that erasure would
		// otherwise drop, so the parser knows the element class.
		Type type = new TypeToken<List<Borrow>>() {
		}.getType();
		return JsonUtils.formJsonList(json, type);
	}
	
	public static List<Advertise> getCacheAdvListObject(Context con, String file) {
		String json = readJsonObject(con, file);
		Type type = new TypeToken<List<Advertise>>() {
		}.getType();
		return JsonUtils.formJsonList(json, type);
	}

	/**
	 * Reading here has the same side effect as readJsonObject, so a missing file also triggers the
	 * delete in its catch block.
	 */
	public static boolean isReadDataCache(Context con, String cachefile) {
		String result = readJsonObject(con, cachefile);
		if (!StringUtils.isEmpty(result)) {
			return true;
		}
		return false;

	}

	/**
	 * 判断缓存是否存在
	 */
	public static boolean isExistDataCache(Context cxt, String cachefile) {
		boolean exist = false;
		// A null context gives false instead of throwing, and an empty but present file still
		// counts as existing since only exists() is checked.
		if (cxt == null) {
			return false;
		}

		File data = cxt.getFileStreamPath(cachefile);
		if (data.exists()) {
			exist = true;
			DWLog.e("isExistDataCache", cachefile);
		}

		return exist;
	}

}
