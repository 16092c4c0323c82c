/*
 * Holds a grade with a name, an int type and a check flag for selection; the id can be set but not
 * read back.
 */
package com.example.wk.bean;

/**
 * 年级
 */
public class GradeInfo {
	private String id;
	private String name;
	private int type;
	private boolean check;

	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isCheck() { return check; }
	public void setCheck(boolean check) { this.check = check; }
}
