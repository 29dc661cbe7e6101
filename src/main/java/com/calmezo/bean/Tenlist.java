/*
 * Combines one Profit, one Exchange and one Car into a serializable bean; each slot may be null
 * and is replaced whole by its setter.
 */
package com.calmezo.bean;

import java.io.Serializable;

public class Tenlist implements Serializable {

	private static final long serialVersionUID = 1L;

	public Profit profit;
	public Exchange exchange;
	public Car car;

	public Profit getProfit() {
		return profit;
	}

	public void setProfit(Profit profit) {
		this.profit = profit;
	}

	public Exchange getExchange() {
		return exchange;
	}

	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

	/**
	 * Nests the three parts' own toString output, which in turn prints their Detail lists.
	 */
	@Override
	public String toString() {
		return "Tenlist [profit=" + profit + ", exchange=" + exchange
				+ ", car=" + car + "]";
	}

}
