/*
 * Groups a name, a whole-number monthly count and a fractional monthly figure with a list of
 * Detail entries into one serializable value. Its public fields can be used directly or through
 * the matching accessors.
 */
package com.calmezo.bean;

import java.io.Serializable;
import java.util.List;

public class Car implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String borrow_name;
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
	 * The list accessors are named getList and setList although the field is detail; they return
	 * and store the caller's list reference itself.
	 */
	public List<Detail> getList() {
		return detail;
	}
	public void setList(List<Detail> detail) {
		this.detail = detail;
	}
	/**
	 * Prints the list through its own toString, so a null list shows as null.
	 */
	@Override
	public String toString() {
		return "Car [borrow_name=" + borrow_name + ", month_tender="
				+ month_tender + ", month_performance=" + month_performance
				+ ", detail=" + detail + "]";
	}

}
