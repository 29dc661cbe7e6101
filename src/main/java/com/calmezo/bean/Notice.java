/*
 * Announcement or message with id, title, time and content strings; ActFragment caches lists of
 * these in MessageListActivity.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 公告/消息
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 362401419646604697L;

	private String id;
	private String title;
	private String addtime;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}
}
