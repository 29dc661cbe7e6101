/*
 * Serializable pair of a code string and a type string, both null until the object is
 * deserialized.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 绑卡结果
 */
public class BCR implements Serializable {

	private static final long serialVersionUID = 426475000011965557L;

	private String code;
	private String type;

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}
}
