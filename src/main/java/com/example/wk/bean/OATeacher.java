/*
 * Holds one OA message with its department, sender, title, body, time and count, plus up to three
 * replies as flat name/line pairs (name1/line1 to name3/line3) rather than a list, so there is no
 * slot for a fourth reply.
 */
package com.example.wk.bean;

/**
 * OA 消息, with its first three replies
 */
public class OATeacher {
	private String id;
	private String name;
	private String dpm_name;
	private String head;
	private String title;
	private String sender;
	private String content;
	private String time;
	/**
	 * count is a string, not a number; any sorting or adding on it needs parsing by the caller.
	 */
	private String count;
	/**
	 * isRead is an int flag with only a setter here; head, title, sender and the reply pairs are
	 * likewise write-only through this class.
	 */
	private int isRead;
	/**
	 * Reply slots are independent: setting name2 without name1 is allowed, and unset slots stay
	 * null.
	 */
	private String name1;
	private String line1;
	private String name2;
	private String line2;
	private String name3;
	private String line3;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDpm_name() { return dpm_name; }
	public void setDpm_name(String dpm_name) { this.dpm_name = dpm_name; }
	public void setHead(String head) { this.head = head; }
	public void setTitle(String title) { this.title = title; }
	public void setSender(String sender) { this.sender = sender; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
	public void setName1(String name1) { this.name1 = name1; }
	public void setLine1(String line1) { this.line1 = line1; }
	public void setName2(String name2) { this.name2 = name2; }
	public void setLine2(String line2) { this.line2 = line2; }
	public void setName3(String name3) { this.name3 = name3; }
	public void setLine3(String line3) { this.line3 = line3; }
}
