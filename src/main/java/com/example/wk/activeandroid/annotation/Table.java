/*
 * Runtime annotation on a type that gives its database table name and, through id(), the primary
 * key column name, which defaults to DEFAULT_ID_NAME.
 */
package com.example.wk.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表注释类，用于将Bean的类名映射为数据库中的表名，并可通过id()申明主键列名
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    public static final String DEFAULT_ID_NAME = "Id";

    /**
     * 设置表名
     */
    public abstract String name();

    /**
     * 设置主键ID的键名
     */
    public abstract String id() default DEFAULT_ID_NAME;
}
