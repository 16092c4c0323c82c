/*
 * Read-only title and int star; no setter or constructor here fills them.
 */
package com.example.wk.bean;

/**
 * 校园表现
 */
public class XiaoYuanBiaoXianEntity {
	private String title;
	private int star;

	public String getTitle() { return title; }
	public int getStar() { return star; }
}
