/*
 * Holds one class notice: name, content, day, an int count, read state, top, a show flag, a
 * self-sent flag and three name/line reply pairs. head, isRead and all six reply fields have
 * setters only, so they cannot be read back through this class.
 */
package com.example.wk.bean;

/**
 * 班级通知, with its first three replies
 */
public class ClassNotice {
	private String id;
	private String name;
	private String head;
	private String content;
	private String day;
	private int count;
	/**
	 * An int rather than a boolean; nothing here limits its values.
	 */
	private int isRead;
	private String top;
	private boolean show;
	private boolean selfSend;
	/**
	 * Three fixed slots rather than a list, so a notice carries at most three reply previews;
	 * slots that are never set stay null.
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
	public void setHead(String head) { this.head = head; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getDay() { return day; }
	public void setDay(String day) { this.day = day; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
	public String getTop() { return top; }
	public void setTop(String top) { this.top = top; }
	public boolean isShow() { return show; }
	public void setShow(boolean show) { this.show = show; }
	public boolean isSelfSend() { return selfSend; }
	public void setSelfSend(boolean selfSend) { this.selfSend = selfSend; }
	public void setName1(String name1) { this.name1 = name1; }
	public void setLine1(String line1) { this.line1 = line1; }
	public void setName2(String name2) { this.name2 = name2; }
	public void setLine2(String line2) { this.line2 = line2; }
	public void setName3(String name3) { this.name3 = name3; }
	public void setLine3(String line3) { this.line3 = line3; }
}
