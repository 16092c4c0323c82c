/*
 * Lazily created shared instance whose one method formats an epoch-millisecond time with the
 * format it is given.
 */
package com.example.wk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	private static TimeUtil ins;

	public static TimeUtil getIns() {
		if (ins == null) {
			ins = new TimeUtil();
		}
		return ins;
	}

	public String longTimeToStirng(long time, SimpleDateFormat format) {
		return format.format(new Date(time));
	}
}
