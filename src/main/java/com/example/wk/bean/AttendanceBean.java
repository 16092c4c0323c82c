/*
 * Carries one person's row in an attendance list: id, name, avatar, card number, an int remark,
 * last time and the prd_in and prd_out times. It also has in, out and chooce flags. card_num,
 * dateTime and lrd_type have setters but no getters, so they can be written but not read back
 * here.
 */
package com.example.wk.bean;

/**
 * 考勤名单中的一人
 */
public class AttendanceBean {
	private String id;
	private String name;
	private String usr_avatar;
	private String card_num;
	/**
	 * An int that stays 0 when never set; nothing here limits its range.
	 */
	private int remark;
	private String lastTime;
	private String dateTime;
	private String lrd_type;
	private String prd_in;
	private String prd_out;
	/**
	 * in, out and chooce all start false. chooce is read and written through isChooce and
	 * setChooce, spelled as they stand.
	 */
	private boolean in;
	private boolean out;
	private boolean chooce;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUsr_avatar() { return usr_avatar; }
	public void setUsr_avatar(String usr_avatar) { this.usr_avatar = usr_avatar; }
	public void setCard_num(String card_num) { this.card_num = card_num; }
	public int getRemark() { return remark; }
	public void setRemark(int remark) { this.remark = remark; }
	public String getLastTime() { return lastTime; }
	public void setLastTime(String lastTime) { this.lastTime = lastTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public void setLrd_type(String lrd_type) { this.lrd_type = lrd_type; }
	public String getPrd_in() { return prd_in; }
	public void setPrd_in(String prd_in) { this.prd_in = prd_in; }
	public String getPrd_out() { return prd_out; }
	public void setPrd_out(String prd_out) { this.prd_out = prd_out; }
	public boolean isIn() { return in; }
	public void setIn(boolean in) { this.in = in; }
	public boolean isOut() { return out; }
	public void setOut(boolean out) { this.out = out; }
	public boolean isChooce() { return chooce; }
	public void setChooce(boolean chooce) { this.chooce = chooce; }
}
