/*
 * Wraps a single content string with a getter and setter.
 */
package com.example.wk.bean;

public class WordItem {
	String two_grt_content;
	public String getTwo_grt_content() {
		return two_grt_content;
	}
	public void setTwo_grt_content(String two_grt_content) {
		this.two_grt_content = two_grt_content;
	}

}
