/*
 * A video item of seven strings, all fixed in the constructor since there are no setters.
 */
package com.example.wk.bean;

public class VideoBean {
	private String name;
	private String type;
	private String length;
	private String size;
	private String imgUrl;
	private String id;
	private String url;

	public String getName() { return name; }
	public String getType() { return type; }
	public String getLength() { return length; }
	public String getSize() { return size; }
	public String getImgUrl() { return imgUrl; }
	public String getId() { return id; }
	public String getUrl() { return url; }

	/**
	 * Parameters run id, name, type, length, size, imgUrl, url, not in field order; as all are
	 * Strings, swapped arguments compile without error.
	 */
	public VideoBean(String id, String name, String type, String length, String size, String imgUrl, String url) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.length = length;
		this.size = size;
		this.imgUrl = imgUrl;
		this.url = url;
	}
}
