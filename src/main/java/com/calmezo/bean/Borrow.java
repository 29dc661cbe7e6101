/*
 * Loan listing record with eighteen string fields covering identity, rate, term, schedule,
 * amounts, points, rating, timing, valuation, bank and guarantee. Every field is read-only through
 * its getter and keeps the exact text it was deserialized with, so values such as apr or account
 * must be parsed by whoever displays or computes with them.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 标
 */
public class Borrow implements Serializable {

	private static final long serialVersionUID = 857039428182751592L;

	private String borrow_id;
	private String name;
	private String apr;
	private String borrow_type;
	private String time_limit;
	private String time_limit_day;
	private String borrow_time;
	private String borrow_schedule;
	/**
	 * account and account_yes are two separate amounts; this class neither derives one from the
	 * other nor computes any progress.
	 */
	private String account;
	private String account_yes;
	private String points;
	private String rating;
	private String get_time;
	private String buy_account;
	private String assessed_value;
	private String style;
	private String bankname;
	private String vouch;

	public String getBorrow_id() {
		return borrow_id;
	}

	public String getName() {
		return name;
	}

	public String getApr() {
		return apr;
	}

	public String getBorrow_type() {
		return borrow_type;
	}

	public String getTime_limit() {
		return time_limit;
	}

	public String getTime_limit_day() {
		return time_limit_day;
	}

	public String getBorrow_time() {
		return borrow_time;
	}

	public String getBorrow_schedule() {
		return borrow_schedule;
	}

	public String getAccount() {
		return account;
	}

	public String getAccount_yes() {
		return account_yes;
	}

	public String getPoints() {
		return points;
	}

	public String getRating() {
		return rating;
	}

	public String getGet_time() {
		return get_time;
	}

	public String getBuy_account() {
		return buy_account;
	}

	public String getAssessed_value() {
		return assessed_value;
	}

	public String getStyle() {
		return style;
	}

	public String getBankname() {
		return bankname;
	}

	public String getVouch() {
		return vouch;
	}
}
