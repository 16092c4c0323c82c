/*
 * One group of stock phrases: a heading in grt_content and its phrases in itemList, which stays
 * null until setItemList is called.
 */
package com.example.wk.bean;

import java.util.ArrayList;

/**
 * 常用语
 */
public class NomalWords {
	private String grt_content;
	private ArrayList<String> itemList;

	public String getGrt_content() { return grt_content; }
	public void setGrt_content(String grt_content) { this.grt_content = grt_content; }
	public ArrayList<String> getItemList() { return itemList; }
	public void setItemList(ArrayList<String> itemList) { this.itemList = itemList; }
}
