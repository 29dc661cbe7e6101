/*
 * Version information with version_number and an android field, both returned exactly as the
 * received strings.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 329649209350073189L;

	private String version_number;
	private String android;

	public String getVersion_number() {
		return version_number;
	}

	public String getAndroid() {
		return android;
	}
}
