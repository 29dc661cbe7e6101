package com.calmezo.widgets.xlistview;

/**
 * @title IXListViewLoadMore
 * @desc  加载更多操作的接口
 */
public interface IXListViewLoadMore {
	/**
	 * 加载更多操作
	 */
	public void onLoadMore();
}
