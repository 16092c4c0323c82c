/*
 * Opens the app's private database and creates a table for each listed model. Model.save and the
 * query builders get the handle here, so initialize must run first; after dispose, getDatabase
 * returns null.
 */
package com.example.wk.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.wk.bean.CutFileBean;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.bean.UserBean;
import com.example.wk.bean.WeiKeTangBean;

/**
 * 数据库入口：打开数据库并为应用的各个@Table模型建表
 */
public final class ActiveAndroid {
	private static final Class<?>[] MODELS = { MenuBean.class, UserBean.class, ShopCartBean.class,
			CutFileBean.class, WeiKeTangBean.class };
	private static SQLiteDatabase sDatabase;

	public static void initialize(Context context) {
		sDatabase = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
		for (Class<?> type : MODELS) {
			sDatabase.execSQL(new TableInfo(type).toCreateSql());
		}
	}

	public static void dispose() {
		sDatabase.close();
		sDatabase = null;
	}

	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}
}
