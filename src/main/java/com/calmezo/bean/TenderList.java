/*
 * One row of the user's investments: listing id, name and status, the invested amount, the repaid
 * and still-waiting amounts, and the end time. All are strings, so any sum, such as repaid plus
 * waiting, must be computed by the caller after parsing.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 我的投资
 */
public class TenderList implements Serializable {

	private static final long serialVersionUID = 550596919744685749L;

	private String borrow_id;
	private String name;
	private String borrow_status;
	private String account;
	private String repayment_yesaccount;
	private String wait_account;
	private String end_time;

	public String getBorrow_id() {
		return borrow_id;
	}

	public String getName() {
		return name;
	}

	public String getBorrow_status() {
		return borrow_status;
	}

	public String getAccount() {
		return account;
	}

	public String getRepayment_yesaccount() {
		return repayment_yesaccount;
	}

	public String getWait_account() {
		return wait_account;
	}

	public String getEnd_time() {
		return end_time;
	}
}
