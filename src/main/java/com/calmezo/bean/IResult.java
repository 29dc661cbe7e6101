/*
 * Generic operation result with code, message and type strings; it has no success flag of its own.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 操作结果
 */
public class IResult implements Serializable {

	private static final long serialVersionUID = 790423076471706071L;

	private String code;
	private String msg;
	private String type;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getType() {
		return type;
	}
}
