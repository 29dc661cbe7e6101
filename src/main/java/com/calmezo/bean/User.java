/*
 * User identity that pairs user_id with user_mobile, both strings with no setters.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 293149608796807844L;

	private String user_id;
	private String user_mobile;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_mobile() {
		return user_mobile;
	}
}
