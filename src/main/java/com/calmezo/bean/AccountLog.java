/*
 * Funds record holding type, name, time and amount as strings; with no setters, its fields stay
 * null until set by deserialization.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 资金记录
 */
public class AccountLog implements Serializable {

	private static final long serialVersionUID = 574340752607761412L;

	private String type;
	private String name;
	private String addtime;
	private String money;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getMoney() {
		return money;
	}
}
