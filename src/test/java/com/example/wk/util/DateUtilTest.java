/*
 * Checks the date helpers used for weekday labels, today's date strings and the fee reminder day.
 */
package com.example.wk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void attendanceLabelsNameTheRightWeekday() throws Exception {
		assertEquals("星期日", Week.getWeekOfDate("2024-05-05", "yyyy-MM-dd"));
		assertEquals("星期一", Week.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-06")));
	}

	@Test
	public void todayIsZeroPaddedForTheDayLabel() {
		assertTrue(DateUtil.getNowDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(DateUtil.getNowMonth().matches("\\d{4}-\\d{2}"));
	}

	@Test
	public void feeReminderFallsDaysAfterTheEffectDayAndShowsOnlyAfterIt() {
		// 30 days after 2024-01-15: 16 days reach January 31 and 14 more reach February 14, with
		// the time of day dropped.
		String remind = DateUtil.getFutherDate(30, "2024-01-15 08:30:00");
		assertEquals("2024-02-14", remind);
		// before is strict: the 14th is before the 15th but not before itself.
		assertTrue(DateUtil.before(remind, "2024-02-15", "yyyy-MM-dd"));
		assertFalse(DateUtil.before(remind, "2024-02-14", "yyyy-MM-dd"));
	}
}
