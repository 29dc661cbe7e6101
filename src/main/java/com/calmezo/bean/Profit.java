/*
 * Bundles a name, a long monthly count, a double monthly figure and a Detail list into a
 * serializable bean. Its public fields mirror their getters and setters one to one.
 */
package com.calmezo.bean;

import java.io.Serializable;
import java.util.List;

public class Profit implements Serializable {

	private static final long serialVersionUID = 1L;

	public String borrow_name;
	/**
	 * The monthly count is a primitive long and the figure a primitive double, so both read as
	 * zero, never null, before being set.
	 */
	public long month_tender;
	public double month_performance;
	public List<Detail> detail;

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
	 * The list is exposed as getList and setList over the detail field, with the same reference
	 * going in and out.
	 */
	public List<Detail> getList() {
		return detail;
	}

	public void setList(List<Detail> detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		return "Profit [borrow_name=" + borrow_name + ", month_tender="
				+ month_tender + ", month_performance=" + month_performance
				+ ", detail=" + detail + "]";
	}
	
	

}
