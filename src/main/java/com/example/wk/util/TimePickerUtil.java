/*
 * Every public method passes a pattern and an ordered list of Calendar fields to show, and each
 * field gets one wheel. show reads the start text into a Calendar and builds each wheel from
 * numbers(). On OK it writes each wheel's value back into that same Calendar and formats it with
 * the same SimpleDateFormat. For three-field pickers a listener rebuilds the day wheel whenever
 * year or month changes.
 */
package com.example.wk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wk.timepicker.OnWheelChangedListener;
import com.example.wk.timepicker.WheelAdapter;
import com.example.wk.timepicker.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Wheel dialogs for a day, a month or a time of day. They start at the given text (read with the
 * result's pattern; now when it cannot be read) and hand the choice to the TextView and/or the
 * callback.
 */
public class TimePickerUtil {

	/**
	 * Receives the chosen value already formatted with the picker's pattern.
	 */
	public interface TimePickerCallBack {
		void callback(String text);
	}

	/** A day no later than today, as yyyy-MM-dd. */
	public static void showDatePickerUtilToday(Context context, TextView tv, String date, TimePickerCallBack cb) {
		show(context, tv, date, "yyyy-MM-dd", true, cb, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
	}

	/** yyyy-MM. */
	public static void showMonthPicker(Context context, TextView tv, String month, TimePickerCallBack cb) {
		show(context, tv, month, "yyyy-MM", false, cb, Calendar.YEAR, Calendar.MONTH);
	}

	/** yyyy年MM月dd日. */
	public static void showDatePicker(Context context, TextView tv, String date, TimePickerCallBack cb) {
		show(context, tv, date, "yyyy年MM月dd日", false, cb, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
	}

	/** yyyy-MM-dd. */
	public static void showDatePicker2(Context context, TextView tv, String date, TimePickerCallBack cb) {
		show(context, tv, date, "yyyy-MM-dd", false, cb, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
	}

	/** HH:mm. */
	public static void showTimePickerWithCallBack(Context context, TextView tv, String time, TimePickerCallBack cb) {
		show(context, tv, time, "HH:mm", false, cb, Calendar.HOUR_OF_DAY, Calendar.MINUTE);
	}

	private static void show(Context context, final TextView tv, String text, String pattern,
			final boolean untilToday, final TimePickerCallBack cb, final int... fields) {
		// One format both reads the start text and writes the result, so the output keeps the
		// input's pattern.
		final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		final Calendar cal = Calendar.getInstance();
		try {
			// When the text cannot be parsed, cal keeps the current time, so the wheels start at
			// now.
			cal.setTime(sdf.parse(text));
		} catch (ParseException e) {
			// nothing chosen yet
		}
		// The year wheel runs from ten years before the current year to ten after, 21 entries in
		// all.
		final int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
		final int[] mins = new int[fields.length];
		final WheelView[] wheels = new WheelView[fields.length];
		LinearLayout layout = new LinearLayout(context);
		for (int i = 0; i < fields.length; i++) {
			boolean year = fields[i] == Calendar.YEAR;
			// Other fields start at the calendar's minimum: 0 for MONTH, HOUR_OF_DAY and MINUTE, 1
			// for DAY_OF_MONTH.
			mins[i] = year ? firstYear : cal.getActualMinimum(fields[i]);
			wheels[i] = new WheelView(context, null);
			// Months are stored from 0, so shift 1 shows values 0 to 11 as "01" to "12"; the day
			// range comes from the start month.
			wheels[i].setAdapter(numbers(mins[i], year ? firstYear + 20 : cal.getActualMaximum(fields[i]),
					fields[i] == Calendar.MONTH ? 1 : 0));
			// The wheel index is the value minus the wheel's minimum, e.g. day 15 becomes index
			// 14.
			wheels[i].setCurrentItem(cal.get(fields[i]) - mins[i]);
			layout.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (fields.length == 3) {
			// the day wheel follows the chosen month's length
			OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Year is firstYear plus its index, and the month index equals the Calendar
					// month because that wheel starts at 0.
					int days = new GregorianCalendar(firstYear + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1)
							.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Keeps the chosen day inside the new month, e.g. day 31 (index 30) moved to a
					// 30-day month becomes index 29, day 30.
					int day = Math.min(wheels[2].getCurrentItem(), days - 1);
					wheels[2].setAdapter(numbers(1, days, 0));
					wheels[2].setCurrentItem(day);
				}
			};
			wheels[0].addChangingListener(monthChanged);
			wheels[1].addChangingListener(monthChanged);
		}
		new AlertDialog.Builder(context).setView(layout).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting the day first stops a later month change from rolling over,
						// e.g. the 31st set to a 30-day month would spill into the next month.
						cal.set(Calendar.DAY_OF_MONTH, 1);
						for (int i = 0; i < fields.length; i++) {
							cal.set(fields[i], mins[i] + wheels[i].getCurrentItem());
						}
						// For the today-limited picker, a future choice is replaced by now.
						if (untilToday && cal.getTime().after(new Date())) {
							cal.setTime(new Date());
						}
						String result = sdf.format(cal.getTime());
						if (tv != null) {
							tv.setText(result);
						}
						if (cb != null) {
							cb.callback(result);
						}
					}
				}).show();
	}

	/** min..max, each shown plus shift (months count from 0) and two digits at least. */
	private static WheelAdapter numbers(int min, int max, int shift) {
		List<String> items = new ArrayList<String>();
		for (int i = min; i <= max; i++) {
			// For example numbers(0, 11, 1) gives "01" to "12" and numbers(0, 59, 0) gives "00" to
			// "59".
			items.add(String.format("%02d", i + shift));
		}
		return new TextAdapter(items);
	}

	static class TextAdapter implements WheelAdapter {
		private final List<String> items;

		TextAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public int getMaximumLength() {
			// The longest label's length, or 0 when there are no items.
			int max = 0;
			for (String s : items) {
				max = Math.max(max, s.length());
			}
			return max;
		}
	}
}
