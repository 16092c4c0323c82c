/*
 * Holds connection and account settings for a device service: server ip and port, channel, device
 * type, country and its code, user password and mobile, holder sim, several ids, an imei, a device
 * id and a frequency. Every field except frequency is a plain string, and nothing here validates
 * or converts them. Only frequency has a default value.
 */
package com.example.wk.bean;

public class UMEOXInfoBean {
    private String umeox_ip;
    /**
     * Port is kept as text with no numeric range enforced, so any string is accepted, numeric or
     * not.
     */
    private String umeox_port;
    private String umeox_channel;
    private String umeox_device_type;
    private String umeox_country_code;
    private String umeox_country;

    /**
     * These three account fields are set and read independently, and nothing ties the mobile to
     * the holder sim.
     */
    private String umeox_user_pass;
    private String umeox_holder_sim;
    private String umeox_user_mobile;

    /**
     * The ids below are opaque strings that this class neither parses nor compares.
     */
    private String umeox_monitor_id;
    private String umeox_user_id;
    private String umeox_imei;
    private String umeox_holder_id;
    private String device_id;
    /**
     * Defaults to 4 when no setter is called. setFrequency accepts any int, including zero or a
     * negative value, without a check.
     */
    private int frequency = 4;

    public String getUmeox_imei() {
        return umeox_imei;
    }

    public void setUmeox_imei(String umeox_imei) {
        this.umeox_imei = umeox_imei;
    }

    public String getUmeox_user_id() {
        return umeox_user_id;
    }

    public void setUmeox_user_id(String umeox_user_id) {
        this.umeox_user_id = umeox_user_id;
    }

    public String getUmeox_holder_id() {
        return umeox_holder_id;
    }

    public void setUmeox_holder_id(String umeox_holder_id) {
        this.umeox_holder_id = umeox_holder_id;
    }

    public String getUmeox_monitor_id() {
        return umeox_monitor_id;
    }

    public void setUmeox_monitor_id(String umeox_monitor_id) {
        this.umeox_monitor_id = umeox_monitor_id;
    }

    public String getUmeox_user_mobile() {
        return umeox_user_mobile;
    }

    public void setUmeox_user_mobile(String umeox_user_mobile) {
        this.umeox_user_mobile = umeox_user_mobile;
    }

    public String getUmeox_holder_sim() {
        return umeox_holder_sim;
    }

    public void setUmeox_holder_sim(String umeox_holder_sim) {
        this.umeox_holder_sim = umeox_holder_sim;
    }

    public String getUmeox_user_pass() {
        return umeox_user_pass;
    }

    public void setUmeox_user_pass(String umeox_user_pass) {
        this.umeox_user_pass = umeox_user_pass;
    }

    public String getUmeox_country() {
        return umeox_country;
    }

    public void setUmeox_country(String umeox_country) {
        this.umeox_country = umeox_country;
    }

    public String getUmeox_country_code() {
        return umeox_country_code;
    }

    public void setUmeox_country_code(String umeox_country_code) {
        this.umeox_country_code = umeox_country_code;
    }

    public String getUmeox_channel() {
        return umeox_channel;
    }

    public void setUmeox_channel(String umeox_channel) {
        this.umeox_channel = umeox_channel;
    }

    public String getUmeox_ip() {
        return umeox_ip;
    }

    public void setUmeox_ip(String umeox_ip) {
        this.umeox_ip = umeox_ip;
    }

    public String getUmeox_port() {
        return umeox_port;
    }

    public void setUmeox_port(String umeox_port) {
        this.umeox_port = umeox_port;
    }

    public String getUmeox_device_type() {
        return umeox_device_type;
    }

    public void setUmeox_device_type(String umeox_device_type) {
        this.umeox_device_type = umeox_device_type;
    }


    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }


}
