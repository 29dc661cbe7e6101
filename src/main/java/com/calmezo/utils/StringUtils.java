/*
 * String checks for empty, numeric and phone-number text, masking of phone and card numbers, and
 * two-decimal formatting.
 */
package com.calmezo.utils;

import android.text.SpannableString;

import java.text.DecimalFormat;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 是否为数字（整数或小数）
	 */
	public static boolean isNumber(String s) {
		// Accepts an optional minus, digits, and an optional fraction; -1.5 matches, while 1., .5
		// and +1 do not.
		return s != null && s.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isPhone(String s) {
		// Exactly 11 digits starting with 1, matched against the whole string.
		return s != null && s.matches("1\\d{10}");
	}

	/**
	 * 手机号中间四位显示为*：138****8000
	 */
	public static String StringPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		// Keeps the first 3 and the last 4 characters; 13800138000 becomes 138****8000. Input
		// shorter than 11 characters is returned as it is.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/**
	 * 银行卡号只显示后四位：**** **** **** 1234
	 */
	public static String StringBandCard(String card) {
		if (card == null || card.length() < 4) {
			return card;
		}
		// Input shorter than 4 characters is returned without masking.
		return "**** **** **** " + card.substring(card.length() - 4);
	}

	/**
	 * 保留两位小数
	 */
	public static String formatNumber(double d) {
		// Rounds to two places; 2.5 becomes 2.50.
		return new DecimalFormat("0.00").format(d);
	}

	public static SpannableString getSpannableString(String s) {
		return new SpannableString(s);
	}
}
