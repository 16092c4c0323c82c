/*
 * A teacher: id, name, gravater, sign and course strings. sign has only a setter, so it is stored
 * but not read back through this class.
 */
package com.example.wk.bean;

public class Teacher {
	private String id;
	private String name;
	private String gravater;
	private String sign;
	private String course;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getGravater() { return gravater; }
	public void setGravater(String gravater) { this.gravater = gravater; }
	public void setSign(String sign) { this.sign = sign; }
	public String getCourse() { return course; }
	public void setCourse(String course) { this.course = course; }
}
