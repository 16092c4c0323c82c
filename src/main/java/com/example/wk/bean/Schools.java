/*
 * One school: id, name, a single background string bg, a list of them in bgs, a description and
 * the chooce flag.
 */
package com.example.wk.bean;

import java.util.List;

/**
 * 学校
 */
public class Schools {
	private String id;
	private String name;
	private String bg;
	/**
	 * Starts null and keeps the list reference passed to setBgs; bg is separate and not derived
	 * from it.
	 */
	private List<String> bgs;
	private String desc;
	/**
	 * Defaults to false; nothing in this class keeps only one school chosen at a time.
	 */
	private boolean chooce;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getBg() { return bg; }
	public void setBg(String bg) { this.bg = bg; }
	public List<String> getBgs() { return bgs; }
	public void setBgs(List<String> bgs) { this.bgs = bgs; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public boolean isChooce() { return chooce; }
	public void setChooce(boolean chooce) { this.chooce = chooce; }
}
