/*
 * Supplies the DELETE prefix; From adds the table and the WHERE clause, then runs the statement.
 */
package com.example.wk.activeandroid.query;

import com.example.wk.activeandroid.Model;

/**
 * 删除语句：new Delete().from(X.class).where(...).execute()
 */
public final class Delete implements Sqlable {

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}

	@Override
	public String toSql() {
		return "DELETE ";
	}
}
