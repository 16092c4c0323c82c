/*
 * Completes a Select or Delete with the model's table and an optional WHERE clause, then runs it
 * on ActiveAndroid's database. Example: new Select().from(X.class).where("a = ?", 5) gives SELECT
 * * FROM X's table WHERE a = ? and binds "5".
 */
package com.example.wk.activeandroid.query;

import android.database.Cursor;

import com.example.wk.activeandroid.ActiveAndroid;
import com.example.wk.activeandroid.Model;
import com.example.wk.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * FROM子句，where的参数按"?"顺序绑定
 */
public final class From implements Sqlable {
	private final Class<? extends Model> mType;
	private final Sqlable mQueryBase;
	private String mWhere;
	private Object[] mArgs = new Object[0];

	public From(Class<? extends Model> table, Sqlable queryBase) {
		mType = table;
		mQueryBase = queryBase;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = args;
		return this;
	}

	@Override
	public String toSql() {
		return mQueryBase.toSql() + "FROM " + new TableInfo(mType).getTableName()
				+ (mWhere == null ? "" : " WHERE " + mWhere);
	}

	/**
	 * Select时返回查到的模型列表，Delete时执行删除并返回null
	 */
	public <T extends Model> List<T> execute() {
		if (mQueryBase instanceof Delete) {
			ActiveAndroid.getDatabase().execSQL(toSql(), mArgs);
			return null;
		}
		return query(toSql());
	}

	public <T extends Model> T executeSingle() {
		// Appends LIMIT 1 to the query; an empty result gives null.
		List<T> list = query(toSql() + " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String sql) {
		String[] args = new String[mArgs.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument is bound as its String.valueOf text, so 5 binds as "5" and null as
			// "null".
			args[i] = String.valueOf(mArgs[i]);
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The model needs a public no-argument constructor; a reflection failure is
				// rethrown as an unchecked exception.
				T model = (T) mType.newInstance();
				model.loadFromCursor(cursor);
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			// Closing in finally means a failed row does not leave the cursor open.
			cursor.close();
		}
		return list;
	}
}
