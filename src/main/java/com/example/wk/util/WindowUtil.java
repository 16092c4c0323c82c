/*
 * Reads the default display's pixel size through an activity's WindowManager and returns its
 * width, its height, or their product as a pixel count. Each getter fills its own new
 * DisplayMetrics, so getScreenSize queries the display twice.
 */
package com.example.wk.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindowUtil {

	public static int getScreenSize(Activity activity) {
		return getWindowWidth(activity) * getWindowHeight(activity);
	}

	public static int getWindowWidth(Activity activity) {
		WindowManager windowManager = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		WindowManager windowManager = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
