/*
 * Serializable holder for one news_type String, null until set and read through a single accessor
 * pair.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 推送消息类
 */
public class PushMsg implements Serializable{
	
	private static final long serialVersionUID = 9023083074405489098L;
	private String news_type;

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}
}
