/*
 * Read-only title, author and cover image strings with no setter or constructor here to fill them.
 */
package com.example.wk.bean;

public class RecreationPlayBean {
	private String title;
	private String author;
	private String coverImg;

	public String getTitle() { return title; }
	public String getAuthor() { return author; }
	public String getCoverImg() { return coverImg; }
}
