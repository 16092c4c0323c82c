/*
 * A track described by voice, name and author, set only through the three-argument constructor;
 * the no-argument one leaves all three null.
 */
package com.example.wk.bean;

/**
 * 播放的一首
 */
public class MusicBean {
	private String voice;
	private String name;
	private String author;

	public MusicBean() {
	}

	public MusicBean(String voice, String name, String author) {
		this.voice = voice;
		this.name = name;
		this.author = author;
	}

	public String getVoice() { return voice; }
	public String getName() { return name; }
	public String getAuthor() { return author; }
}
