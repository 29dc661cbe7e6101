/*
 * Next repayment entry that names the listing by borrow_id and name and gives its repayment time
 * as a string.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 下期回款
 */
public class NextPay implements Serializable {

	private static final long serialVersionUID = 424659211018450975L;

	private String borrow_id;
	private String name;
	private String repay_time;

	public String getBorrow_id() {
		return borrow_id;
	}

	public String getName() {
		return name;
	}

	public String getRepay_time() {
		return repay_time;
	}
}
