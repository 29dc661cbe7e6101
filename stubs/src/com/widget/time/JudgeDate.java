/*
 * Working replacement for the date-wheel library's com.widget.time.JudgeDate (not the
 * vendor's code): only the members this app calls.
 */
package com.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/** 日期格式判断 */
public class JudgeDate {

	/** text 整串都能按 pattern 严格解析时返回 true */
	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}
