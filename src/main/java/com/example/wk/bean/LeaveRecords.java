/*
 * Holds one leave request: who asked, what kind of leave, from when to when, the stated reason and
 * whether it was approved.
 */
package com.example.wk.bean;

/**
 * 请假记录
 */
public class LeaveRecords {
	private String id;
	private String name;
	private String type;
	/**
	 * Start and end times are kept as the strings they arrive as; nothing here parses, checks or
	 * orders them.
	 */
	private String startTime;
	private String endTime;
	private String explain;
	/**
	 * Defaults to false until setAgree is called.
	 */
	private boolean agree;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getExplain() { return explain; }
	public void setExplain(String explain) { this.explain = explain; }
	public boolean isAgree() { return agree; }
	public void setAgree(boolean agree) { this.agree = agree; }
}
