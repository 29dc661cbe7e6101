/*
 * Investment record for a listing: who invested, how much and when, all kept as strings.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 投资记录
 */
public class BorrowTender implements Serializable {

	private static final long serialVersionUID = 362600568990069968L;

	private String username;
	private String money;
	private String addtime;

	public String getUsername() {
		return username;
	}

	public String getMoney() {
		return money;
	}

	public String getAddtime() {
		return addtime;
	}
}
