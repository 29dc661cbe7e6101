/*
 * Bundles eight String fields into a serializable bean with plain accessors and no validation. The
 * fields are trade and card numbers, a bank code, a bank card value, two status values, a check
 * count and a check value.
 */
package com.calmezo.bean;

import java.io.Serializable;

public class RResult implements Serializable {

	private static final long serialVersionUID = -1022908629136484319L;
	/**
	 * TradeNo, CardNo and BankCode start with capitals, so their setters take lower-case
	 * parameters and assign without this.
	 */
	private String TradeNo;// String 查询单号
	private String CardNo;
	private String BankCode;
	private String bandcard;
	private String real_status;
	
	private String check_status;
	/**
	 * 审核查询次数
	 */
	private String check_times;
	/**
	 * check is independent of check_status and check_times; no setter updates any field other than
	 * its own.
	 */
	private String check;
	
	

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getBandcard() {
		return bandcard;
	}

	public void setBandcard(String bandcard) {
		this.bandcard = bandcard;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public String getCheck_times() {
		return check_times;
	}

	/**
	 * check_times is stored as text, so a caller counting checks must parse it and cope with null
	 * before storing an incremented value.
	 */
	public void setCheck_times(String check_times) {
		this.check_times = check_times;
	}

	public String getTradeNo() {
		return TradeNo;
	}

	public void setTradeNo(String tradeNo) {
		TradeNo = tradeNo;
	}

	public String getReal_status() {
		return real_status;
	}

	public void setReal_status(String real_status) {
		this.real_status = real_status;
	}

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public String getBankCode() {
		return BankCode;
	}

	public void setBankCode(String bankCode) {
		BankCode = bankCode;
	}

}
