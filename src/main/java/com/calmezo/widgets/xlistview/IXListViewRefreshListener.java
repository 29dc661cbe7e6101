package com.calmezo.widgets.xlistview;

/**
 * @title IXListViewRefreshListener
 * @desc  需要刷新操作的接口
 */
public interface IXListViewRefreshListener {
	/**
	 * 刷新相关操作
	 */
	public void onRefresh();
}
