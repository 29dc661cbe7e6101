/*
 * Holds the same four values as Car and Profit, a name, a long monthly count, a double monthly
 * figure and a Detail list, in a serializable bean. Its fields are public and also exposed through
 * accessors.
 */
package com.calmezo.bean;

import java.io.Serializable;
import java.util.List;

public class Exchange implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String borrow_name;
	public long month_tender;
	public double month_performance;
	public List<Detail> detail;
	
	
	/**
	 * getList and setList work on the detail field directly; a caller that changes the returned
	 * list changes this object's contents.
	 */
	public List<Detail> getList() {
		return detail;
	}
	public void setList(List<Detail> detail) {
		this.detail = detail;
	}
	public String getBorrow_name() {
		return borrow_name;
	}
	public void setBorrow_name(String borrow_name) {
		this.borrow_name = borrow_name;
	}
	public long getMonth_tender() {
		return month_tender;
	}
	public void setMonth_tender(long month_tender) {
		this.month_tender = month_tender;
	}
	public double getMonth_performance() {
		return month_performance;
	}
	public void setMonth_performance(double month_performance) {
		this.month_performance = month_performance;
	}
	/**
	 * The detail part of the text comes from the list's own toString and prints null when no list
	 * has been set.
	 */
	@Override
	public String toString() {
		return "Exchange [borrow_name=" + borrow_name + ", month_tender="
				+ month_tender + ", month_performance=" + month_performance
				+ ", detail=" + detail + "]";
	}

}
