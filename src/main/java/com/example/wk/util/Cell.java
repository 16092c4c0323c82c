package com.example.wk.util;

/** One day of the CalendarView grid. */
public class Cell {
	private int dayOfMonth;

	public Cell(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}
}
