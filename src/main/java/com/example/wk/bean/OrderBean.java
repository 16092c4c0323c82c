/*
 * One order: its number, time, total price, status and the cart lines it covers.
 */
package com.example.wk.bean;

import java.util.List;

/**
 * 订单
 */
public class OrderBean {
	private String orderNo;
	private String time;
	/**
	 * Taken as given; nothing here checks it against the lines' prices and counts.
	 */
	private double price;
	private int status;
	private List<ShopCartBean> list;

	/**
	 * Stores the given list reference itself, so later changes to that list show through getList;
	 * status is not a parameter and starts at 0.
	 */
	public OrderBean(String orderNo, String time, double price, List<ShopCartBean> list) {
		this.orderNo = orderNo;
		this.time = time;
		this.price = price;
		this.list = list;
	}

	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public String getTime() { return time; }
	public double getPrice() { return price; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public List<ShopCartBean> getList() { return list; }
}
