/*
 * A story item: id, title, cover, author, summary, voice, length, time and a stored flag; being
 * Serializable, instances can be written into Intent extras or bundles.
 */
package com.example.wk.bean;

import java.io.Serializable;

/**
 * 故事
 */
public class RecreationStoryBean implements Serializable {
	private String id;
	private String title;
	private String coverImg;
	private String author;
	private String summary;
	private String voice;
	/**
	 * length and time have setters only here, so they are stored but not read back through this
	 * class.
	 */
	private String length;
	private String time;
	/**
	 * Defaults to false; its accessors are isIsstored and setIsstored.
	 */
	private boolean isstored;

	/**
	 * Builds a new MusicBean on each call, with voice as voice, title as name and author as
	 * author, so later changes to this story do not reach a MusicBean already made.
	 */
	public MusicBean toMusicBean() {
		return new MusicBean(voice, title, author);
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCoverImg() { return coverImg; }
	public void setCoverImg(String coverImg) { this.coverImg = coverImg; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public void setVoice(String voice) { this.voice = voice; }
	public void setLength(String length) { this.length = length; }
	public void setTime(String time) { this.time = time; }
	public boolean isIsstored() { return isstored; }
	public void setIsstored(boolean isstored) { this.isstored = isstored; }
}
