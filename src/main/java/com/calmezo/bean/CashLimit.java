/*
 * Withdrawal limits as strings: minimum, maximum, a free amount and the card number CardNo, each
 * returned exactly as stored.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 提现限额
 */
public class CashLimit implements Serializable {

	private static final long serialVersionUID = 291200225488686056L;

	private String min;
	private String max;
	private String freeaccount;
	private String CardNo;

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	public String getFreeaccount() {
		return freeaccount;
	}

	public String getCardNo() {
		return CardNo;
	}
}
