/*
 * Carries eighteen String values, several with names ending in _pic, as a serializable bean. Each
 * field is reached through its own getter and setter pair, with no validation, conversion or link
 * between fields.
 */
package com.calmezo.bean;

import java.io.Serializable;

public class BorrowDetail implements Serializable {

	/**
	 * Fixed stream identifier: changing it makes instances serialized under the current value fail
	 * to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 289117415857313893L;

	/**
	 * Every field starts as null and stays null until its setter runs; nothing here substitutes an
	 * empty string, so readers must handle null.
	 */
	private String contract_pic;
	private String credit_pic;
	private String fico_pic;
	private String vouch;
	private String bank_pic;
	private String source;
	private String property;
	private String vouch_pic;
	private String purpose;
	private String rating;
	/**
	 * borrow_content and borrow_datail are separate fields with separate accessors, so setting one
	 * leaves the other untouched.
	 */
	private String borrow_content;
	private String points;
	private String opinion;
	private String chartered_pic;
	private String borrowuser;
	private String url;
	private String bankname;
	private String borrow_datail;

	/**
	 * Getters return the stored reference as is and setters overwrite it, null included; the class
	 * keeps no derived or cached state, so the order in which setters are called never matters.
	 */
	public String getContract_pic() {
		return contract_pic;
	}

	public void setContract_pic(String contract_pic) {
		this.contract_pic = contract_pic;
	}

	public String getCredit_pic() {
		return credit_pic;
	}

	public void setCredit_pic(String credit_pic) {
		this.credit_pic = credit_pic;
	}

	public String getFico_pic() {
		return fico_pic;
	}

	public void setFico_pic(String fico_pic) {
		this.fico_pic = fico_pic;
	}

	public String getBorrow_content() {
		return borrow_content;
	}

	public void setBorrow_content(String borrow_content) {
		this.borrow_content = borrow_content;
	}

	public String getBorrowuser() {
		return borrowuser;
	}

	public void setBorrowuser(String borrowuser) {
		this.borrowuser = borrowuser;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getVouch() {
		return vouch;
	}

	public void setVouch(String vouch) {
		this.vouch = vouch;
	}

	public String getVouch_pic() {
		return vouch_pic;
	}

	public void setVouch_pic(String vouch_pic) {
		this.vouch_pic = vouch_pic;
	}

	public String getChartered_pic() {
		return chartered_pic;
	}

	public void setChartered_pic(String chartered_pic) {
		this.chartered_pic = chartered_pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBank_pic() {
		return bank_pic;
	}

	public void setBank_pic(String bank_pic) {
		this.bank_pic = bank_pic;
	}

	public String getBorrow_datail() {
		return borrow_datail;
	}

	public void setBorrow_datail(String borrow_datail) {
		this.borrow_datail = borrow_datail;
	}

}
