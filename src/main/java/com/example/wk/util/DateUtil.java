package com.example.wk.util;

import com.example.wk.bean.LinkMan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DateUtil {

	public static String getNowDate() {
		return getNowDate("yyyy-MM-dd");
	}

	public static String getNowDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getNowMonth() {
		return getNowDate("yyyy-MM");
	}

	/** The day (yyyy-MM-dd) that lies days after date; date may carry a time after its day. */
	public static String getFutherDate(int days, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(date));
			c.add(Calendar.DAY_OF_MONTH, days);
			return sdf.format(c.getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/** Whether date1 is strictly before date2; false when either cannot be read. */
	public static boolean before(String date1, String date2, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			return sdf.parse(date1).before(sdf.parse(date2));
		} catch (ParseException e) {
			return false;
		}
	}

	/** date rewritten from pattern from into pattern to; unchanged when it cannot be read. */
	public static String reFormat(String date, String from, String to) {
		try {
			return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** Latest message first ("yyyy-MM-dd HH:mm:ss" sorts as text); contacts without one go last. */
	public static List<LinkMan> linkManSort(List<LinkMan> list) {
		Collections.sort(list, new Comparator<LinkMan>() {
			@Override
			public int compare(LinkMan a, LinkMan b) {
				return b.getTime().compareTo(a.getTime());
			}
		});
		return list;
	}
}
