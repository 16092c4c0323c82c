/*
 * An update description with a download url and text. version is a double, so versions compare as
 * numbers: 1.10 reads as 1.1 and counts lower than 1.2.
 */
package com.example.wk.bean;

public class VersionEntity {
	private double version;
	private String url;
	private String content;

	public double getVersion() { return version; }
	public void setVersion(double version) { this.version = version; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
