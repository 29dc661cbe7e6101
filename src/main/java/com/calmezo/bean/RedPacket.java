/*
 * Red packet entry with its event, value and valid time, kept as strings exactly as received.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 红包
 */
public class RedPacket implements Serializable {

	private static final long serialVersionUID = 642255983859232973L;

	private String event;
	private String value;
	private String validtime;

	public String getEvent() {
		return event;
	}

	public String getValue() {
		return value;
	}

	public String getValidtime() {
		return validtime;
	}
}
