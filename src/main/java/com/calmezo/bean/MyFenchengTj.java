/*
 * Pairs two performance figures with a list of Detail entries in a serializable bean whose fields
 * are public and also reachable through accessors.
 */
package com.calmezo.bean;

import java.io.Serializable;
import java.util.List;

public class MyFenchengTj implements Serializable {

	private static final long serialVersionUID = -8689894238191093862L;
	/**
	 * Both figures are kept as text, so any arithmetic needs the caller to parse them and handle
	 * null or non-numeric values.
	 */
	public String hole_performance;
	public String month_performance;

	public List<Detail> detail;

	@Override
	public String toString() {
		return "MyFenchengTj [hole_performance=" + hole_performance
				+ ", month_performance=" + month_performance + ", detail="
				+ detail + "]";
	}

	/**
	 * getList and setList read and write the detail field itself, sharing the caller's list.
	 */
	public List<Detail> getList() {
		return detail;
	}

	public void setList(List<Detail> detail) {
		this.detail = detail;
	}

	public String getHole_performance() {
		return hole_performance;
	}

	public void setHole_performance(String hole_performance) {
		this.hole_performance = hole_performance;
	}

	public String getMonth_performance() {
		return month_performance;
	}

	public void setMonth_performance(String month_performance) {
		this.month_performance = month_performance;
	}

}
