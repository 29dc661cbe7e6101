/*
 * Bank entry pairing a display name with a bank code; both are plain strings returned unchanged.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 银行
 */
public class Bank implements Serializable {

	private static final long serialVersionUID = 389655279573343874L;

	private String bankname;
	private String bankcode;

	public String getBankname() {
		return bankname;
	}

	public String getBankcode() {
		return bankcode;
	}
}
