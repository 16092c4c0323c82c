/*
 * Stores one record as a database row and also implements Serializable, so one object type serves
 * both uses. It keeps url and photo_url beside photo_path and file_path, plus a time_length int
 * and an is_upload flag.
 */
package com.example.wk.bean;

import com.example.wk.activeandroid.Model;
import com.example.wk.activeandroid.annotation.Column;
import com.example.wk.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "WeiKeTangBean")
public class WeiKeTangBean extends Model implements Serializable{
	@Column(name = "vid")
	public String vid;
	@Column(name = "photo_url")
	public String photo_url;
	@Column(name = "url")
	public String url;
	@Column(name = "user_name")
	public String user_name;
	@Column(name = "user_id")
	public String user_id;
	@Column(name = "title")
	public String title;
	@Column(name = "create_time")
	public String create_time;
	@Column(name = "content")
	public String content;
	@Column(name = "time_length")
	public int time_length;
	@Column(name = "photo_path")
	public String photo_path;
	@Column(name = "file_path")
	public String file_path;
	@Column(name = "is_upload")
	public boolean is_upload;

}
