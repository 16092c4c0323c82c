/*
 * Holds one contact for a message list: id, name, image string, latest message and its time, the
 * type code, a caption and the counter lmg_num.
 */
package com.example.wk.bean;

/**
 * 联系人; type 0 老师, 1 同学
 */
public class LinkMan {
	private String id;
	private String name;
	private String imgStr;
	private String message;
	private String time;
	/**
	 * Expected to be 0 or 1 as the class comment says, but any int is accepted; typeStr is not
	 * derived from type here, so the two must be set together to agree.
	 */
	private int type;
	private String typeStr;
	/**
	 * Plain flag, independent of type; defaults to false.
	 */
	private boolean showType;
	private int lmg_num;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getImgStr() { return imgStr; }
	public void setImgStr(String imgStr) { this.imgStr = imgStr; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getTypeStr() { return typeStr; }
	public void setTypeStr(String typeStr) { this.typeStr = typeStr; }
	public boolean isShowType() { return showType; }
	public void setShowType(boolean showType) { this.showType = showType; }
	public int getLmg_num() { return lmg_num; }
	public void setLmg_num(int lmg_num) { this.lmg_num = lmg_num; }
}
