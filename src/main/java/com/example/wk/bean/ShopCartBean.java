/*
 * One cart line stored in a local table through the @Table and @Column mapping: user id, product
 * id, name, price, image, type and count.
 */
package com.example.wk.bean;

import com.example.wk.activeandroid.Model;
import com.example.wk.activeandroid.annotation.Column;
import com.example.wk.activeandroid.annotation.Table;

/**
 * 购物车中的一件商品，按userId和comId存于本机数据库
 */
@Table(name = "ShopCartBean")
public class ShopCartBean extends Model {
	@Column(name = "userId")
	private String userId;
	@Column(name = "comId")
	private String comId;
	@Column(name = "name")
	private String name;
	/**
	 * The product's price as copied; a line total would be price times count, for example 12.5 * 3
	 * = 37.5.
	 */
	@Column(name = "price")
	private double price;
	@Column(name = "showImg")
	private String showImg;
	@Column(name = "type")
	private int type;
	@Column(name = "count")
	private int count;
	private boolean choose;// 界面勾选状态，不存库
	private boolean delete;

	/**
	 * Leaves every field null, 0 or false.
	 */
	public ShopCartBean() {
	}

	/**
	 * Copies the product's id, name, price, image and type as they are at this moment, so later
	 * changes to cb do not update the cart line; cb must not be null, since its getters are called
	 * directly.
	 */
	public ShopCartBean(CommodityBean cb, int count, String userId) {
		this.userId = userId;
		this.comId = cb.getId();
		this.name = cb.getName();
		this.price = cb.getPrice();
		this.showImg = cb.getShowImg();
		this.type = cb.getType();
		this.count = count;
	}

	public String getComId() {
		return comId;
	}
	public String getName() {
		return name;
	}
	public double getPrice() {
		return price;
	}
	public String getShowImg() {
		return showImg;
	}
	public int getType() {
		return type;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
	public boolean isDelete() {
		return delete;
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
