/*
 * Reuses NoticeFragment unchanged except for the request type "2" and a cache kept in
 * MessageListActivity.
 */
package com.calmezo.fragment;

import com.calmezo.activity.MessageListActivity;
import com.calmezo.bean.Notice;

import java.util.List;

/**
 * 活动列表：与系统公告相同，类型为2
 */
public class ActFragment extends NoticeFragment {

	@Override
	protected String getType() {
		return "2";
	}

	@Override
	protected List<Notice> getCache() {
		return MessageListActivity.getAcNotices();
	}

	@Override
	protected void setCache(List<Notice> datas) {
		MessageListActivity.setAcNotices(datas);
	}
}
