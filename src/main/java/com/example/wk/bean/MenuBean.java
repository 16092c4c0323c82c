/*
 * Stores one menu entry per school and role as a database row, and answers whether an entry is
 * enabled. isEnable takes the school id from the current school when the stored role is 0, and
 * from config otherwise. It then queries the row matching school, role and item id, and returns
 * true only if that row's enable is 1.
 */
package com.example.wk.bean;

import com.example.wk.activeandroid.Model;
import com.example.wk.activeandroid.annotation.Column;
import com.example.wk.activeandroid.annotation.Table;
import com.example.wk.activeandroid.query.Select;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;

@Table(name = "MenuBean")
public class MenuBean extends Model{
	@Column(name = "name")
	public String name;
	@Column(name = "imgRes")
	public int imgRes;
	@Column(name = "position")
	public int position;
	@Column(name = "content")
	public String content;
	@Column(name = "itemId")
	public int itemId;// icon的id
	@Column(name = "enable")
	public int enable ;//0是想才灰色锁.
	@Column(name = "role")
    public int role;
	@Column(name = "schoolId")
	public String schoolId;
	@Column(name="isdot")
	public boolean isdot=false;

	public static boolean isEnable(int id) {
		boolean isEnable = false;
		try {
			// Role defaults to -1 when unset, which sends it down the config branch.
			int user_role = ConfigApp.getConfig().getInt("root", -1);
			String schoolId = "";
			if (user_role == 0) {
				// With role 0 and no current school, it returns false before any query is made.
				if (MainLogic.getIns().getCurSchool() == null) {
					return isEnable;
				}
				schoolId = MainLogic.getIns().getCurSchool().getId();
			} else {
				schoolId = ConfigApp.getConfig().getString("schoolId", "");
			}

			MenuBean mb = new Select().from(MenuBean.class)
					.where("schoolId = ? and role = ? and itemId = ?", schoolId,
							user_role + "", id + "").executeSingle();
			// A missing row, or any exception thrown above, leaves the result false.
			if (mb != null) {
				if (mb.enable == 1){
					isEnable = true;
				}
			}
		} catch (Exception e) {
		}
		return isEnable;
	}
}
