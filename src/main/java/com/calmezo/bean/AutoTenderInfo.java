/*
 * Automatic tender settings: status, a money range, a time range, borrow type and style. All are
 * stored unparsed, so any numeric comparison between minimum and maximum is left to callers.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 自动投标设置
 */
public class AutoTenderInfo implements Serializable {

	private static final long serialVersionUID = 893570033554846783L;

	private String status;
	private String min_money;
	private String max_money;
	private String min_time;
	private String max_time;
	private String borrow_type;
	private String style;

	public String getStatus() {
		return status;
	}

	public String getMin_money() {
		return min_money;
	}

	public String getMax_money() {
		return max_money;
	}

	public String getMin_time() {
		return min_time;
	}

	public String getMax_time() {
		return max_time;
	}

	public String getBorrow_type() {
		return borrow_type;
	}

	public String getStyle() {
		return style;
	}
}
