/*
 * A term goal record holding an id and two title/content pairs, g_title/g_content and
 * c_title/c_content; the two pairs are independent and all five fields start null.
 */
package com.example.wk.bean;

/**
 * 成长档案 学期目标
 */
public class TermGoalBean {
	private String id;
	private String g_title;
	private String g_content;
	private String c_title;
	private String c_content;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getG_title() { return g_title; }
	public void setG_title(String g_title) { this.g_title = g_title; }
	public String getG_content() { return g_content; }
	public void setG_content(String g_content) { this.g_content = g_content; }
	public String getC_title() { return c_title; }
	public void setC_title(String c_title) { this.c_title = c_title; }
	public String getC_content() { return c_content; }
	public void setC_content(String c_content) { this.c_content = c_content; }
}
