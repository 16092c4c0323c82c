/*
 * Holds one teacher entry under a grade: teacher id, teacher name, class name and a checked flag
 * that starts false.
 */
package com.example.wk.bean;

/**
 * 年级下的一位老师
 */
public class HeadGradeTeacher {
	private String teacherId;
	private String teacherName;
	private String className;
	/**
	 * Unlike HeadGrade's check, this flag has a getter, so selection can be read back per teacher.
	 */
	private boolean checked;

	public String getTeacherId() { return teacherId; }
	public void setTeacherId(String teacherId) { this.teacherId = teacherId; }
	public String getTeacherName() { return teacherName; }
	public void setTeacherName(String teacherName) { this.teacherName = teacherName; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
