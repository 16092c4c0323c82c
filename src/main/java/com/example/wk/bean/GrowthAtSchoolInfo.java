/*
 * Holds the at-school page of the growth record: two texts, two photo strings, two write-only
 * direction ints and a teacher record. Its layout matches GrowthAtHomeInfo except for that last
 * field. The two classes share no base type, so a change to one does not reach the other.
 */
package com.example.wk.bean;

/**
 * 成长档案 在校表现
 */
public class GrowthAtSchoolInfo {
	private String content1;
	private String content2;
	private String photo1;
	private String photo2;
	private int direction1;
	private int direction2;
	private String teacherRecord;

	public String getContent1() { return content1; }
	public void setContent1(String content1) { this.content1 = content1; }
	public String getContent2() { return content2; }
	public void setContent2(String content2) { this.content2 = content2; }
	public String getPhoto1() { return photo1; }
	public void setPhoto1(String photo1) { this.photo1 = photo1; }
	public String getPhoto2() { return photo2; }
	public void setPhoto2(String photo2) { this.photo2 = photo2; }
	public void setDirection1(int direction1) { this.direction1 = direction1; }
	public void setDirection2(int direction2) { this.direction2 = direction2; }
	public String getTeacherRecord() { return teacherRecord; }
	public void setTeacherRecord(String teacherRecord) { this.teacherRecord = teacherRecord; }
}
