/*
 * Builds an UPDATE on a model's table and runs it with bound arguments through ActiveAndroid's
 * database.
 */
package com.example.wk.activeandroid.query;

import com.example.wk.activeandroid.ActiveAndroid;
import com.example.wk.activeandroid.Model;
import com.example.wk.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更新语句：new Update(X.class).set("a = ?", v).where("b = ?", w).execute()
 */
public final class Update implements Sqlable {
	private final Class<? extends Model> mType;
	private String mSet;
	private String mWhere;
	private final List<Object> mArgs = new ArrayList<Object>();

	public Update(Class<? extends Model> table) {
		mType = table;
	}

	public Update set(String set, Object... args) {
		mSet = set;
		// SET arguments go to the front of the list and WHERE arguments to the back. So where("b =
		// ?", w) followed by set("a = ?", v) still binds [v, w], in the order of the ? marks.
		mArgs.addAll(0, Arrays.asList(args));
		return this;
	}

	public Update where(String where, Object... args) {
		mWhere = where;
		mArgs.addAll(Arrays.asList(args));
		return this;
	}

	@Override
	public String toSql() {
		return "UPDATE " + new TableInfo(mType).getTableName() + " SET " + mSet
				+ (mWhere == null ? "" : " WHERE " + mWhere);
	}

	public void execute() {
		ActiveAndroid.getDatabase().execSQL(toSql(), mArgs.toArray());
	}
}
