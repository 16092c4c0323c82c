/*
 * Names the weekday of a date, given as a Date or as a string read with a pattern; a string that
 * cannot be read gives an empty string.
 */
package com.example.wk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Week {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday's 2 becomes
		// index 1 of WEEKS.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getWeekOfDate(String date, String pattern) {
		try {
			return getWeekOfDate(new SimpleDateFormat(pattern).parse(date));
		} catch (ParseException e) {
			return "";
		}
	}
}
