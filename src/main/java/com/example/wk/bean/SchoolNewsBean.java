/*
 * One school news item: id, title, body, time, count, one image string and an edit flag.
 */
package com.example.wk.bean;

/**
 * 学校新闻
 */
public class SchoolNewsBean {
	private String id;
	private String title;
	private String content;
	private String time;
	/**
	 * count is a string, so sorting or adding on it needs parsing first.
	 */
	private String count;
	private String img;
	/**
	 * Not part of the news content; defaults to false and is changed only by setEdit.
	 */
	private boolean edit;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public boolean isEdit() { return edit; }
	public void setEdit(boolean edit) { this.edit = edit; }
}
