/*
 * Pairs a grade label with a flag marking whether it is the chosen entry.
 */
package com.example.wk.bean;

/**
 * 成长档案 选择年级bean
 */
public class ChengZhangGradeBean {

	public String year;			// 年级
	public boolean isChoose = false;	// 是否为选中项

	public ChengZhangGradeBean(String year, boolean isChoose) {
		super();
		this.year = year;
		this.isChoose = isChoose;
	}
}
