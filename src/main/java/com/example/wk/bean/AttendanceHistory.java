/*
 * Holds one day's attendance: date, day, card number, in and out times, last time and an int
 * remark. Every field except cardNum has a getter, so the card number can be set but not read
 * back.
 */
package com.example.wk.bean;

/**
 * 一天的考勤
 */
public class AttendanceHistory {
	private String dateTime;
	private String day;
	private String cardNum;
	private String inTime;
	private String outTime;
	private String lastTime;
	/**
	 * Stays 0 when no remark is set.
	 */
	private int remark;

	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getDay() { return day; }
	public void setDay(String day) { this.day = day; }
	public void setCardNum(String cardNum) { this.cardNum = cardNum; }
	public String getInTime() { return inTime; }
	public void setInTime(String inTime) { this.inTime = inTime; }
	public String getOutTime() { return outTime; }
	public void setOutTime(String outTime) { this.outTime = outTime; }
	public String getLastTime() { return lastTime; }
	public void setLastTime(String lastTime) { this.lastTime = lastTime; }
	public int getRemark() { return remark; }
	public void setRemark(int remark) { this.remark = remark; }
}
