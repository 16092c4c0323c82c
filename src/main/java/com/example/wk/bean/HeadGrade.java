/*
 * Pairs a grade name with a list of HeadGradeTeacher entries and a check flag. gradeId and check
 * have setters only. teacherList stays null until setTeacherList is called.
 */
package com.example.wk.bean;

import java.util.List;

/**
 * 年级(班级)及其老师
 */
public class HeadGrade {
	private String gradeId;
	private String gradeName;
	private List<HeadGradeTeacher> teacherList;
	private boolean check;

	public void setGradeId(String gradeId) { this.gradeId = gradeId; }
	public String getGradeName() { return gradeName; }
	public void setGradeName(String gradeName) { this.gradeName = gradeName; }
	public List<HeadGradeTeacher> getTeacherList() { return teacherList; }
	public void setTeacherList(List<HeadGradeTeacher> teacherList) { this.teacherList = teacherList; }
	public void setCheck(boolean check) { this.check = check; }
}
