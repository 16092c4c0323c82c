/*
 * Groups a name, a list of ChildPhone entries and a number. The number is stored separately and is
 * not derived from the list size.
 */
package com.example.wk.bean;

import java.util.ArrayList;

public class PhoneGroup {
    
    String sch_name;
    /**
     * Starts empty, so the getter returns null only after null is set.
     */
    ArrayList<ChildPhone> childPhones=new ArrayList<ChildPhone>();
    int number;
    public String getSch_name() {
        return sch_name;
    }
    public void setSch_name(String sch_name) {
        this.sch_name = sch_name;
    }
    public ArrayList<ChildPhone> getChildPhones() {
        return childPhones;
    }
    public void setChildPhones(ArrayList<ChildPhone> childPhones) {
        this.childPhones = childPhones;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
    
}
