/*
 * Supplies the SELECT * prefix; From adds the table and the WHERE clause and turns each row into a
 * model.
 */
package com.example.wk.activeandroid.query;

import com.example.wk.activeandroid.Model;

/**
 * 查询语句：new Select().from(X.class).where(...).execute()
 */
public final class Select implements Sqlable {

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}

	@Override
	public String toSql() {
		return "SELECT * ";
	}
}
