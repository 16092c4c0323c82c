/*
 * Holds one commodity: id, name, price, a state flag, effect and expire times, an int type,
 * content, an image list and a show image. It implements Serializable so it can be put into an
 * Intent or Bundle. Every field is a primitive, a String or the ArrayList created here, and all of
 * these serialize.
 */
package com.example.wk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class CommodityBean implements Serializable {
	private String id;
	private String name;
	/**
	 * A double, so sums can carry binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double price;
	private boolean state;
	private String effectTime;
	private String expireTime;
	private int type;
	private String content;
	/**
	 * Has no setter, so it is never null; callers add images through getImgs().
	 */
	private List<String> imgs = new ArrayList<String>();
	private String showImg;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public boolean isState() { return state; }
	public void setState(boolean state) { this.state = state; }
	public String getEffectTime() { return effectTime; }
	public void setEffectTime(String effectTime) { this.effectTime = effectTime; }
	public String getExpireTime() { return expireTime; }
	public void setExpireTime(String expireTime) { this.expireTime = expireTime; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public List<String> getImgs() { return imgs; }
	public String getShowImg() { return showImg; }
	public void setShowImg(String showImg) { this.showImg = showImg; }
}
