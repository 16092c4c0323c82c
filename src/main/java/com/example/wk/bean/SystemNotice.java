/*
 * A system notice with title, body and time; id has only a setter here, so it is stored but never
 * read back through this class.
 */
package com.example.wk.bean;

/**
 * 系统通知
 */
public class SystemNotice {
	private String id;
	private String title;
	private String content;
	private String time;

	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
