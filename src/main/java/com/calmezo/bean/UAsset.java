/*
 * User asset summary in sixteen string fields: balances such as use_money and no_use_money,
 * pending wait_capital and wait_interest, the accumulated add_ amounts, the feel_ group with
 * is_feel and feel_url, the counts tender_num and red_num, and phone, performance_status and
 * total. None is derived from another here; total, for example, is returned as stored, not summed.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 用户资产
 */
public class UAsset implements Serializable {

	private static final long serialVersionUID = 778924037353306694L;

	private String all_usemoney;
	private String phone;
	private String use_money;
	private String no_use_money;
	private String wait_capital;
	private String wait_interest;
	private String add_capital;
	private String add_account;
	private String feel_use_money;
	private String feel_collection;
	/**
	 * A string flag, so callers compare its text rather than reading a boolean.
	 */
	private String is_feel;
	private String tender_num;
	private String red_num;
	private String performance_status;
	private String total;
	private String feel_url;

	public String getAll_usemoney() {
		return all_usemoney;
	}

	public String getPhone() {
		return phone;
	}

	public String getUse_money() {
		return use_money;
	}

	public String getNo_use_money() {
		return no_use_money;
	}

	public String getWait_capital() {
		return wait_capital;
	}

	public String getWait_interest() {
		return wait_interest;
	}

	public String getAdd_capital() {
		return add_capital;
	}

	public String getAdd_account() {
		return add_account;
	}

	public String getFeel_use_money() {
		return feel_use_money;
	}

	public String getFeel_collection() {
		return feel_collection;
	}

	public String getIs_feel() {
		return is_feel;
	}

	public String getTender_num() {
		return tender_num;
	}

	public String getRed_num() {
		return red_num;
	}

	public String getPerformance_status() {
		return performance_status;
	}

	public String getTotal() {
		return total;
	}

	public String getFeel_url() {
		return feel_url;
	}
}
