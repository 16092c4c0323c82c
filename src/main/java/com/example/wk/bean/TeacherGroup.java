/*
 * Holds a group name, an id and an integer role as plain fields with getters and setters. Role
 * values are not defined or checked here.
 */
package com.example.wk.bean;

public class TeacherGroup {
    private String dpm_name;
    private int dsr_role;
    private String dpm_id;
    public String getDpm_name() {
        return dpm_name;
    }
    public void setDpm_name(String dpm_name) {
        this.dpm_name = dpm_name;
    }
    public int getDsr_role() {
        return dsr_role;
    }
    public void setDsr_role(int dsr_role) {
        this.dsr_role = dsr_role;
    }
    public String getDpm_id() {
        return dpm_id;
    }
    public void setDpm_id(String dpm_id) {
        this.dpm_id = dpm_id;
    }
   
}
