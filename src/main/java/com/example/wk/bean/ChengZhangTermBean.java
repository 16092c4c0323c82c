package com.example.wk.bean;

/**
 * 成长档案 选择学期的数据结构
 */
public class ChengZhangTermBean {
	
	public String sch_id;// 	机构id
	public String gtm_id;// 	id
	public String grade_id;// 	年级id
	public String year;// 	学年
	public String term_content;// 	累色学期格式    eg:  第1学期
	public String gtm_term;// 	学期  1第一学期 2第二学期
	/**
	 * The dates stay as strings in the shown format; nothing here parses or compares them.
	 */
	public String gtm_term_start;// 	学期开始时间  eg：2016-03-10
	public String gtm_term_end;// 	学期结束时间  eg：2016-08-10
	public String cls_id;// 	班级id
	/**
	 * gtm_number and is_now read 0 until assigned.
	 */
	public int gtm_number; //	学期序号，用于区分唯一性
	public int is_now; //	该学期是否为当前时间正在进行的学期， 0 为   1 表示否
	public String cls_name;
	
	public boolean isChoose = false;	// 界面上是否被选中
}
