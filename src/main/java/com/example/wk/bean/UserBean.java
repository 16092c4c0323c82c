/*
 * One saved login account in the local UserBean table: username, password, head picture string,
 * display name and two user ids. Each field is mapped to its own column and is null until set.
 */
package com.example.wk.bean;

import com.example.wk.activeandroid.Model;
import com.example.wk.activeandroid.annotation.Column;
import com.example.wk.activeandroid.annotation.Table;

/**
 * 本机保存的登录账号，用于切换账号
 */
@Table(name = "UserBean")
public class UserBean extends Model {
	@Column(name = "username")
	private String username;
	@Column(name = "passWord")
	private String passWord;
	@Column(name = "headPic")
	private String headPic;
	@Column(name = "name")
	private String name;
	/**
	 * userId has a setter but no getter here, so it can be saved but not read back through this
	 * class; newuserId has both.
	 */
	@Column(name = "userId")
	private String userId;
	@Column(name = "newuserId")
	private String newuserId;// uac_id

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNewuserId() {
		return newuserId;
	}
	public void setNewuserId(String newuserId) {
		this.newuserId = newuserId;
	}
}
