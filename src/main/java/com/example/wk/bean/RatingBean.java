/*
 * One rated item: its ids, caption, an int rating and the RatingBar shown for it.
 */
package com.example.wk.bean;

import android.widget.RatingBar;

/**
 * 评分项
 */
public class RatingBean {
	private String id;
	private String itemId;
	private String name;
	private int rating;
	/**
	 * Holds an Android view; while this bean is reachable, that view and the context it holds stay
	 * reachable too.
	 */
	private RatingBar rb;

	/**
	 * id has only a setter here, so it is stored but not read back through this class.
	 */
	public void setId(String id) { this.id = id; }
	public String getItemId() { return itemId; }
	public void setItemId(String itemId) { this.itemId = itemId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getRating() { return rating; }
	public void setRating(int rating) { this.rating = rating; }
	public RatingBar getRb() { return rb; }
	public void setRb(RatingBar rb) { this.rb = rb; }
}
