/*
 * A grade with its name and its classes; classList starts null and keeps the list reference passed
 * to setClassList, not a copy.
 */
package com.example.wk.bean;

import java.util.List;

public class SchoolGradeBean {
	private String name;
	private List<SchoolClassBean> classList;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<SchoolClassBean> getClassList() { return classList; }
	public void setClassList(List<SchoolClassBean> classList) { this.classList = classList; }
}
