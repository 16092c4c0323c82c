/*
 * Holds one health entry with id, height, weight, left and right, all strings. Nothing here parses
 * them as numbers, so units and format depend entirely on what the setters receive.
 */
package com.example.wk.bean;

/**
 * 成长档案 健康
 */
public class GrowthHealthBean {
	private String id;
	private String height;
	private String weight;
	private String left;
	private String right;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
	public String getLeft() { return left; }
	public void setLeft(String left) { this.left = left; }
	public String getRight() { return right; }
	public void setRight(String right) { this.right = right; }
}
