package com.example.wk.bean.menubean;

/**
 * 菜单格子: name, content and an image resource.
 */
public class BaseMenuBean {
	protected String name;
	protected String content;
	protected int res;

	public String getName() { return name; }
	public int getRes() { return res; }
}
