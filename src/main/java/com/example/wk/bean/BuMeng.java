/*
 * Holds one group, with its name, id and list of member items, plus two selection flags that
 * callers set and read independently. No method here links the two flags to each other or to the
 * flags on the member items.
 */
package com.example.wk.bean;

import java.util.ArrayList;

public class BuMeng {
	private boolean isChecked;
    private boolean isCheckedSure;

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
	String dpm_name;
	String dpm_id;
	/**
	 * Left null until setBuMengstfItems is called, because no list is created here.
	 */
	ArrayList<BuMengstfItem> buMengstfItems;
	public String getDpm_name() {
		return dpm_name;
	}
	public void setDpm_name(String dpm_name) {
		this.dpm_name = dpm_name;
	}
	public String getDpm_id() {
		return dpm_id;
	}
	public void setDpm_id(String dpm_id) {
		this.dpm_id = dpm_id;
	}
	public ArrayList<BuMengstfItem> getBuMengstfItems() {
		return buMengstfItems;
	}
	public void setBuMengstfItems(ArrayList<BuMengstfItem> buMengstfItems) {
		this.buMengstfItems = buMengstfItems;
	}

	

}
