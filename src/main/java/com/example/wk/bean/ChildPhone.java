/*
 * Holds a name and a list of phone strings.
 */
package com.example.wk.bean;

import java.util.ArrayList;
import java.util.List;

public class ChildPhone {
	String usr_name;
	public String getUsr_name() {
		return usr_name;
	}
	public void setUsr_name(String usr_name) {
		this.usr_name = usr_name;
	}
	public List<String> getUsr_mobile() {
		return usr_mobile;
	}
	public void setUsr_mobile(List<String> usr_mobile) {
		this.usr_mobile = usr_mobile;
	}
	/**
	 * Starts as an empty list, so getUsr_mobile returns null only after setUsr_mobile is given
	 * null.
	 */
	List<String> usr_mobile=new ArrayList<String>();

}
