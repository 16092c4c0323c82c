/*
 * Read-only mobile number and sort value; no setter or constructor here sets them, so they stay
 * null and 0 unless filled from outside.
 */
package com.example.wk.bean;

public class MapFamilyBean {
	private String mobile;
	private int sort;

	public String getMobile() { return mobile; }
	public int getSort() { return sort; }
}
