/*
 * Holds one weekly menu record: an id, a title, a date string, a file string and, for each of the
 * seven days, a content string and an id string. No logic ties the days together. The class
 * implements Serializable, so any new field must also be serializable or marked transient, or
 * serializing an instance throws at runtime.
 */
package com.example.wk.bean;

import java.io.Serializable;

public class DishBean implements Serializable {
	private String id;	// 编号
	private String title;		// 标题
	/**
	 * Date kept as a plain string; no format is parsed or checked here.
	 */
	private String time;		// 菜谱日期
	/**
	 * Each day has a content field and an id field that are set independently, so content without
	 * a matching id is allowed.
	 */
	private String mondayContent;	// 星期一的营养搭配
	private String tuesdayContent;
	private String wednesdayContent;
	private String thursdayContent;
	private String fridayContent;
	private String satdayContent;
	private String sundayContent;
	/**
	 * Day ids run parallel to the day contents above, one per day from monday to sunday.
	 */
	private String mondayId;
	private String tuesdayId;
	private String wednesdayId;
	private String thursdayId;
	private String fridayId;
	private String satdayId;
	private String sundayId;
	/**
	 * The file string has no link to any day. It is read and written only through its own getter
	 * and setter.
	 */
	private String file;
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMondayContent() {
		return mondayContent;
	}
	public void setMondayContent(String mondayContent) {
		this.mondayContent = mondayContent;
	}
	public String getTuesdayContent() {
		return tuesdayContent;
	}
	public void setTuesdayContent(String tuesdayContent) {
		this.tuesdayContent = tuesdayContent;
	}
	public String getWednesdayContent() {
		return wednesdayContent;
	}
	public void setWednesdayContent(String wednesdayContent) {
		this.wednesdayContent = wednesdayContent;
	}
	public String getThursdayContent() {
		return thursdayContent;
	}
	public void setThursdayContent(String thursdayContent) {
		this.thursdayContent = thursdayContent;
	}
	public String getFridayContent() {
		return fridayContent;
	}
	public void setFridayContent(String fridayContent) {
		this.fridayContent = fridayContent;
	}
	public String getSatdayContent() {
		return satdayContent;
	}
	public void setSatdayContent(String satdayContent) {
		this.satdayContent = satdayContent;
	}
	public String getSundayContent() {
		return sundayContent;
	}
	public void setSundayContent(String sundayContent) {
		this.sundayContent = sundayContent;
	}
	public String getMondayId() {
		return mondayId;
	}
	public void setMondayId(String mondayId) {
		this.mondayId = mondayId;
	}
	public String getTuesdayId() {
		return tuesdayId;
	}
	public void setTuesdayId(String tuesdayId) {
		this.tuesdayId = tuesdayId;
	}
	public String getWednesdayId() {
		return wednesdayId;
	}
	public void setWednesdayId(String wednesdayId) {
		this.wednesdayId = wednesdayId;
	}
	public String getThursdayId() {
		return thursdayId;
	}
	public void setThursdayId(String thursdayId) {
		this.thursdayId = thursdayId;
	}
	public String getFridayId() {
		return fridayId;
	}
	public void setFridayId(String fridayId) {
		this.fridayId = fridayId;
	}
	public String getSatdayId() {
		return satdayId;
	}
	public void setSatdayId(String satdayId) {
		this.satdayId = satdayId;
	}
	public String getSundayId() {
		return sundayId;
	}
	public void setSundayId(String sundayId) {
		this.sundayId = sundayId;
	}


}
