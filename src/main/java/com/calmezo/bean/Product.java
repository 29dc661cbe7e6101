/*
 * Minimal record exposing only its name; unlike the other beans it is not Serializable.
 */
package com.calmezo.bean;

/**
 * 产品（保存在本地Product.db中）
 */
public class Product {

	private int id;
	private String product_name;

	public String getProduct_name() {
		return product_name;
	}
}
