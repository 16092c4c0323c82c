/*
 * Persists beans by reflection: save copies each @Column field into ContentValues and writes one
 * row, and loadFromCursor fills the fields back from the cursor's current row. Both build a
 * TableInfo from the runtime class on every call and need ActiveAndroid initialized.
 */
package com.example.wk.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * 数据模型基类，子类用@Table声明表，用@Column声明列
 */
public abstract class Model {
	private Long mId;

	public final Long getId() {
		return mId;
	}

	/**
	 * 保存：尚无id时插入新行，已有id时替换该行
	 */
	public final void save() {
		TableInfo info = new TableInfo(getClass());
		ContentValues values = new ContentValues();
		// A null id leaves the key to AUTOINCREMENT; a set id makes CONFLICT_REPLACE overwrite the
		// row with that key.
		values.put(info.getIdName(), mId);
		try {
			for (Field field : info.getFields()) {
				String name = TableInfo.getColumnName(field);
				Object value = field.get(this);
				if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else {
					// Any other type, such as long, float or String, is stored as its toString
					// text, and null as SQL NULL.
					values.put(name, value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Keeping the returned row id makes a second save of this object replace its row.
		mId = ActiveAndroid.getDatabase().insertWithOnConflict(info.getTableName(), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final void loadFromCursor(Cursor cursor) {
		TableInfo info = new TableInfo(getClass());
		mId = cursor.getLong(cursor.getColumnIndex(info.getIdName()));
		try {
			for (Field field : info.getFields()) {
				int i = cursor.getColumnIndex(TableInfo.getColumnName(field));
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(this, cursor.getInt(i));
				} else if (type == boolean.class) {
					field.setBoolean(this, cursor.getInt(i) != 0);
				} else if (type == double.class) {
					field.setDouble(this, cursor.getDouble(i));
				} else {
					// Fields that are not int, boolean or double are set from the column's string,
					// so they must accept a String.
					field.set(this, cursor.getString(i));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
