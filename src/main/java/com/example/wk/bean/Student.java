/*
 * A student: id, name, gravatar and birthday strings, an int isReply and two check flags.
 */
package com.example.wk.bean;

public class Student {
	private String id;
	private String name;
	private String gravatar;
	private String birthday;
	/**
	 * isReply has only a setter here, so it is stored but not read back through this class.
	 */
	private int isReply;
	/**
	 * checked and checkedSure are separate booleans, both false by default; setting one leaves the
	 * other unchanged.
	 */
	private boolean checked;
	private boolean checkedSure;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getGravatar() { return gravatar; }
	public void setGravatar(String gravatar) { this.gravatar = gravatar; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public void setIsReply(int isReply) { this.isReply = isReply; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public boolean isCheckedSure() { return checkedSure; }
	public void setCheckedSure(boolean checkedSure) { this.checkedSure = checkedSure; }
}
