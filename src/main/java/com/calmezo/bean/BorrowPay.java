/*
 * Repayment plan for one investment: summary strings for name, payment status, waiting, total and
 * repaid amounts, plus a list of Order entries with one entry for each installment.
 */
package com.calmezo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 回款计划
 */
public class BorrowPay implements Serializable {

	private static final long serialVersionUID = 512730917564310428L;
	private String name;
	private String pay_status;
	private String wait_account;
	private String account;
	private String repayment_yesaccount;
	/**
	 * Stays null unless supplied, so callers must check it before iterating.
	 */
	private List<Order> order;

	public String getName() {
		return name;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getWait_account() {
		return wait_account;
	}

	public String getAccount() {
		return account;
	}

	public String getRepayment_yesaccount() {
		return repayment_yesaccount;
	}

	public List<Order> getOrder() {
		return order;
	}

	/**
	 * 每期回款
	 */
	public static class Order implements Serializable {

		private static final long serialVersionUID = -3180466204721685517L;
		/**
		 * Installment number kept as text; with the amount, deal, due time and status, it forms
		 * one row of the plan.
		 */
		private String order;
		private String repay_account;
		private String tender_deal;
		private String repay_time;
		private String status;

		public String getOrder() {
			return order;
		}

		public String getRepay_account() {
			return repay_account;
		}

		public String getTender_deal() {
			return tender_deal;
		}

		public String getRepay_time() {
			return repay_time;
		}

		public String getStatus() {
			return status;
		}
	}
}
