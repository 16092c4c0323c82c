/*
 * Holds one class with its id, class name, grade id and grade name, plus an int image.
 */
package com.example.wk.bean;

/**
 * 班级
 */
public class ClassInfo {
	private String id;
	private String className;
	private String gradeId;
	private String grandeName;
	/**
	 * No setter or constructor assigns it, so getImage always returns 0.
	 */
	private int image;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getGradeId() { return gradeId; }
	public void setGradeId(String gradeId) { this.gradeId = gradeId; }
	public String getGrandeName() { return grandeName; }
	public void setGrandeName(String grandeName) { this.grandeName = grandeName; }
	public int getImage() { return image; }
}
