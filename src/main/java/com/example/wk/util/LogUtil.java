/*
 * Log wrappers; String.valueOf makes a null message log as "null". system prints to standard
 * output.
 */
package com.example.wk.util;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void system(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}
}
