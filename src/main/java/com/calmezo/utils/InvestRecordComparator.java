/*
 * Orders TenderList items by their end_time as whole seconds, earliest first.
 */
package com.calmezo.utils;

import com.calmezo.bean.TenderList;

import java.util.Comparator;

/**
 * 我的投资排序：按到期时间从近到远，没有到期时间的排在最后
 */
public class InvestRecordComparator implements Comparator<TenderList> {

	@Override
	public int compare(TenderList lhs, TenderList rhs) {
		return Long.compare(endTime(lhs), endTime(rhs));
	}

	private long endTime(TenderList t) {
		// A missing or non-numeric end_time counts as Long.MAX_VALUE, which puts such items last.
		return StringUtils.isNumber(t.getEnd_time()) ? Long.parseLong(t.getEnd_time()) : Long.MAX_VALUE;
	}
}
