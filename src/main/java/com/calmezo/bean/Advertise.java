/*
 * Holds one advertisement picture value as a string, null until deserialized.
 */
package com.calmezo.bean;

import java.io.Serializable;

/**
 * 广告图片
 */
public class Advertise implements Serializable {

	private static final long serialVersionUID = 243491734624459301L;

	private String pic;

	public String getPic() {
		return pic;
	}
}
