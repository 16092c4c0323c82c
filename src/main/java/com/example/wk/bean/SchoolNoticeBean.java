/*
 * One school notice: id, sncId, title, body, time, count and an edit flag; being Serializable,
 * instances can be written into Intent extras or bundles.
 */
package com.example.wk.bean;

import java.io.Serializable;

/**
 * 学校公告
 */
public class SchoolNoticeBean implements Serializable {
	private String id;
	/**
	 * A second identifier kept beside id; nothing here ties the two together.
	 */
	private String sncId;
	private String title;
	private String content;
	private String time;
	/**
	 * count is a string, so sorting or adding on it needs parsing first.
	 */
	private String count;
	/**
	 * Defaults to false; changed only by setEdit.
	 */
	private boolean edit;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getSncId() { return sncId; }
	public void setSncId(String sncId) { this.sncId = sncId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public boolean isEdit() { return edit; }
	public void setEdit(boolean edit) { this.edit = edit; }
}
