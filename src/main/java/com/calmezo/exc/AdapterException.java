/*
 * Unchecked exception for adapter misuse that carries only a message and no cause.
 */
package com.calmezo.exc;

/**
 * 适配器使用错误
 */
public class AdapterException extends RuntimeException {

	private static final long serialVersionUID = 2913704567431295108L;

	public AdapterException(String message) {
		super(message);
	}
}
