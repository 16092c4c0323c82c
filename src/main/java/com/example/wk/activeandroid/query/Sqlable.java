/*
 * Contract for objects that build an SQL statement string through toSql().
 */
package com.example.wk.activeandroid.query;

/**
 * Sql语句处理接口，实现类通过toSql()方法生成Sql语句
 */
public interface Sqlable {
    public abstract String toSql();
}
