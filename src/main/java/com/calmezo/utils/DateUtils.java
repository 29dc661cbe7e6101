/*
 * Formats the current time, or a server time given in seconds, as text. Each call builds a new
 * SimpleDateFormat with Locale.CHINA.
 */
package com.calmezo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具；服务器的时间都是以秒为单位的Unix时间
 */
public class DateUtils {

	/**
	 * 请求时间戳
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * @param time 秒
	 * @param pattern 格式
	 */
	public static String formatDate(long time, String pattern) {
		// Seconds are multiplied by 1000 because Date takes milliseconds; a time of 2 becomes 2000
		// ms after the epoch.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
	}
}
