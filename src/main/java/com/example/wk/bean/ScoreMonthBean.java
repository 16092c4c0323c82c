/*
 * A score for one period: time and score are fixed at construction, while content and the check
 * flag are set afterwards.
 */
package com.example.wk.bean;

public class ScoreMonthBean {
	private String time;
	private String score;
	private String content;
	private boolean check;

	/**
	 * Leaves content null and check false until their setters run.
	 */
	public ScoreMonthBean(String time, String score) {
		this.time = time;
		this.score = score;
	}

	public String getTime() { return time; }
	public String getScore() { return score; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public boolean isCheck() { return check; }
	public void setCheck(boolean check) { this.check = check; }
}
