/*
 * Holds one delayed order as written to and read from a DJOrder row. The string fields start as
 * "", so an unset one reads empty rather than null; id and Count start at 0.
 */
package com.platform.main.sdk.bean;

/**
 * One delayed order, a row of DJOrder.
 */
public class OrderBean {
	private int id;
	/**
	 * The capitalized names follow the DJOrder columns and the JSON keys that saveDJOrder reads
	 * and issueDJOrders posts. getOrderId and setOrderId work on the field Orderid.
	 */
	private int Count;
	private String Orderid = "";
	private String PayType = "";
	private String ProductId = "";
	private String ProductPrice = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public String getOrderId() {
		return Orderid;
	}

	public void setOrderId(String orderId) {
		Orderid = orderId;
	}

	public String getPayType() {
		return PayType;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}
}
