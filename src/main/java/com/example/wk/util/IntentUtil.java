/*
 * Opens OtherActivity for a user, passing the id and name as the string extras "usr_id" and
 * "usr_name". Both methods build the identical intent.
 */
package com.example.wk.util;

import android.content.Context;
import android.content.Intent;

import com.example.wk.activity.OtherActivity;

public class IntentUtil {

    public static void intentToOther(Context con,String id,String name){
        Intent resultIntent = new Intent(con, OtherActivity.class);
        // Appending "" turns a null id or name into the text "null" rather than a missing extra.
        resultIntent.putExtra("usr_id", id + "");
        resultIntent.putExtra("usr_name", name + "");
        con.startActivity(resultIntent);
    }
    public static void intentToTeacherOther(Context con,String id,String name){
        Intent resultIntent = new Intent(con, OtherActivity.class);
        resultIntent.putExtra("usr_id", id + "");
        resultIntent.putExtra("usr_name", name + "");
        con.startActivity(resultIntent);
    }
}
