/*
 * Holds one member entry: a name, an id, an avatar string, the id of the group it belongs to, an
 * integer role and two independent selection flags. The group id is a plain string kept alongside
 * the other fields, not a reference to a BuMeng object.
 */
package com.example.wk.bean;

public class BuMengstfItem {
	private String usr_name;
	private String usr_id;
	private String dsr_department_id;
	/**
	 * Role is stored as a raw int; this class gives no meaning to its values and does no range
	 * check.
	 */
	private int dsr_role;
	private boolean isChecked;
	private boolean isCheckedSure;
    private String usr_avatar;
    public String getUsr_avatar() {
        return usr_avatar;
    }

    public void setUsr_avatar(String usr_avatar) {
        this.usr_avatar = usr_avatar;
    }

    public boolean isCheckedSure() {
        return isCheckedSure;
    }

    public void setCheckedSure(boolean checkedSure) {
        isCheckedSure = checkedSure;
    }

    public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getDsr_role() {
		return dsr_role;
	}

	public void setDsr_role(int dsr_role) {
		this.dsr_role = dsr_role;
	}

	public String getUsr_name() {
		return usr_name;
	}

	public void setUsr_name(String usr_name) {
		this.usr_name = usr_name;
	}

	public String getUsr_id() {
		return usr_id;
	}

	public void setUsr_id(String usr_id) {
		this.usr_id = usr_id;
	}

	public String getDsr_department_id() {
		return dsr_department_id;
	}

	public void setDsr_department_id(String dsr_department_id) {
		this.dsr_department_id = dsr_department_id;
	}

}
