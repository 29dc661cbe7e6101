/*
 * Single-field calculation result whose account string carries the computed value as text.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 收益计算结果
 */
public class BorrowCount implements Serializable {

	private static final long serialVersionUID = 749148468995486207L;

	private String account;

	public String getAccount() {
		return account;
	}
}
