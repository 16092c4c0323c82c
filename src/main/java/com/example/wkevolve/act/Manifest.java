/*
 * Holds permission name strings as constants in a nested class, so code can refer to them by field
 * name.
 */
package com.example.wkevolve.act;

public final class Manifest {
    public static final class permission {
        /**
         * 用来限制闪光灯的使用的权限
         */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String JPUSH_MESSAGE="com.example.wkevolve.act.permission.JPUSH_MESSAGE";
    }
}
