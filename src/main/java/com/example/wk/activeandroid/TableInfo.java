/*
 * Reads a model class's @Table and @Column annotations into its table name, key column and mapped
 * fields, and turns them into a CREATE TABLE statement. Model and the query builders build a new
 * one each time they need these names.
 */
package com.example.wk.activeandroid;

import com.example.wk.activeandroid.annotation.Column;
import com.example.wk.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 表信息：由@Table和@Column注释得到表名、主键列名和各列对应的字段
 */
public final class TableInfo {
	private final String mTableName;
	private final String mIdName;
	private final List<Field> mFields = new ArrayList<Field>();

	public TableInfo(Class<?> type) {
		// The class must carry @Table; without it, table is null and the next line throws.
		Table table = type.getAnnotation(Table.class);
		mTableName = table.name();
		mIdName = table.id();
		// getDeclaredFields returns only this class's own fields, so @Column fields of a
		// superclass are not mapped.
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				mFields.add(field);
			}
		}
	}

	public String getTableName() {
		return mTableName;
	}

	public String getIdName() {
		return mIdName;
	}

	public List<Field> getFields() {
		return mFields;
	}

	public static String getColumnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	/**
	 * 建表语句，String为TEXT，double/float为REAL，其余(int、long、boolean)为INTEGER
	 */
	public String toCreateSql() {
		// Example: table t with key _id, a String column a and a double column b gives CREATE
		// TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b REAL); an
		// existing table is left unchanged.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTableName + " (" + mIdName
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : mFields) {
			Class<?> type = field.getType();
			sql.append(", ").append(getColumnName(field)).append(type == String.class ? " TEXT"
					: type == double.class || type == float.class ? " REAL" : " INTEGER");
		}
		return sql.append(")").toString();
	}
}
