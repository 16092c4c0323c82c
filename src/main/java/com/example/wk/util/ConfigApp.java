/*
 * Gives access to two private SharedPreferences files: islogin for data saved after login and self
 * for local settings, along with the key names used in them. clearSharePreferences empties only
 * the islogin file and then resets MainLogic, so the self file is left untouched.
 */
package com.example.wk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.wk.application.AppApplication;
import com.example.wk.logic.MainLogic;

/**
 * 登陆后配置保存
 * 
 */
public class ConfigApp {

    public static final String NAME = "username";

    public static final String SEX = "sex";

    public static final String GRADE = "grade";

    public static final String PHONE = "phone";

    public static final String SCHOOLPART = "schoolpart";

    public static final String SCHOOLNAME = "schoolname";

    public static final String SCHOOLID = "schoolId";
    public static final String CLASSID = "classId";
    public static final String UID = "userId";

    public static SharedPreferences getConfig() {
        return AppApplication.getIns().getSharedPreferences("islogin", Context.MODE_PRIVATE);
    }

    public static void clearSharePreferences() {
        SharedPreferences sPreferences = AppApplication.getIns().getSharedPreferences("islogin", Context.MODE_PRIVATE);
        // commit writes synchronously, so the file is already empty when MainLogic.clear runs.
        sPreferences.edit().clear().commit();
        MainLogic.clear();
    }

    public static SharedPreferences getLocalConfig() {
        return AppApplication.getIns().getSharedPreferences("self", Context.MODE_PRIVATE);
    }

}
