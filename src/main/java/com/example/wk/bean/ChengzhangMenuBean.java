/*
 * Describes one menu tile: an image resource, a label, a page value and an id, along with integer
 * constants that name the menu entries. Three constructors each fill a different subset, and any
 * field a constructor skips stays at 0 or null.
 */
package com.example.wk.bean;

public class ChengzhangMenuBean {
	public final static int FENMIAN = 1;			// 分面
	public final static int YOUERYUAN = 2;				// 幼儿园
	public final static int LAOSHI = 3;		// 老师
	public final static int XIANGCE = 4;				// 相册
	public final static int TONGXUELU = 5;				// 同学录
	public final static int QUANJIAFU = 6;				// 全家福
	public final static int ZAIXUEXIAO = 7;				// 在学校
	public final static int ZAIJIA = 8;				// 在家
	public final static int JIANKANG = 9;				// 健康
	public final static int ANPAI = 10;				// 活动安排
	public final static int FENDI = 11;				// 幼儿园 分帝
	public final static int ZHUTI = 12;				// 老师 主题 活动
	
	public ChengzhangMenuBean(int resouce, String tv) {
		super();
		this.resouce = resouce;
		this.tv = tv;
	}
	
	/**
	 * Same as the two-argument form, but it also records the page value; id stays 0.
	 */
	public ChengzhangMenuBean(int resouce, String tv, int pages) {
		super();
		this.resouce = resouce;
		this.tv = tv;
		this.page=pages;
	}
	private int id;	// 编号
	private int resouce;				// 图片
	private String tv;					// 中间部分的文字
	private int page;	// 哪个界面
	/**
	 * Text-and-id form. Here resouce and page stay 0, so any caller that needs an image must set
	 * it afterwards.
	 */
	public ChengzhangMenuBean(String tv, int id) {
		super();
		this.tv = tv;
		this.id = id;
	}
	public int getResouce() {
		return resouce;
	}
	public void setResouce(int resouce) {
		this.resouce = resouce;
	}
	public String getTv() {
		return tv;
	}
	public void setTv(String tv) {
		this.tv = tv;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
}
