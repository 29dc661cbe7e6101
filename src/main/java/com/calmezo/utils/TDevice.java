/*
 * Gives the fixed page size of 10 used for paging.
 */
package com.calmezo.utils;

/**
 * 设备相关的常量
 */
public class TDevice {
	private static final int PAGE_SIZE = 10;

	/**
	 * 分页时每页的条数
	 */
	public static int getPageSize() {
		return PAGE_SIZE;
	}
}
