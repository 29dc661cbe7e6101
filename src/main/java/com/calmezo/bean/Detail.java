/*
 * One product performance entry with name, account, performance figure and time, all strings that
 * the class never parses or validates.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 产品业绩明细
 */
public class Detail implements Serializable {

	private static final long serialVersionUID = 587856369068941607L;

	private String name;
	private String account;
	private String performance;
	private String addtime;

	public String getName() {
		return name;
	}

	public String getAccount() {
		return account;
	}

	public String getPerformance() {
		return performance;
	}

	public String getAddtime() {
		return addtime;
	}
}
