/*
 * Keeps a MonthDisplayHelper that starts at the current month, and a 42-cell array that initCells
 * rebuilds from it whenever the month changes. onDraw paints each cell's day number in its grid
 * slot. A finger lifted on the view is mapped back to a cell, which is passed to the touch
 * listener.
 */
package com.example.wk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/** A month as a 7 x 6 grid of days, Sunday first; the days of the months around it are GrayCells. */
public class CalendarView extends View {
	private MonthDisplayHelper helper;
	/**
	 * Row-major: index i is row i / 7, column i % 7.
	 */
	private Cell[] cells = new Cell[42];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCellTouchListener listener;

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	public static class GrayCell extends Cell {
		public GrayCell(int dayOfMonth) {
			super(dayOfMonth);
		}
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		helper = new MonthDisplayHelper(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
		paint.setTextAlign(Paint.Align.CENTER);
		initCells();
	}

	private void initCells() {
		for (int i = 0; i < 42; i++) {
			int day = helper.getDayAt(i / 7, i % 7);
			// Days outside the month keep their own number, such as 30 for a trailing day of the
			// previous month; only the GrayCell type marks them.
			cells[i] = helper.isWithinCurrentMonth(i / 7, i % 7) ? new Cell(day) : new GrayCell(day);
		}
		invalidate();
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		this.listener = listener;
	}

	public int getYear() {
		return helper.getYear();
	}

	/** 0 = January. */
	public int getMonth() {
		return helper.getMonth();
	}

	public void previousMonth() {
		helper.previousMonth();
		initCells();
	}

	public void nextMonth() {
		helper.nextMonth();
		initCells();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is six rows of square cells: a 700 px width gives 600 px.
		setMeasuredDimension(width, width * 6 / 7);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / 7f, h = getHeight() / 6f;
		paint.setTextSize(h / 2.5f);
		for (int i = 0; i < 42; i++) {
			paint.setColor(cells[i] instanceof GrayCell ? Color.LTGRAY : Color.BLACK);
			canvas.drawText(String.valueOf(cells[i].getDayOfMonth()), (i % 7 + 0.5f) * w, (i / 7 + 0.65f) * h, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			// On a 700 x 600 view, a lift at (350, 250) gives column 3, row 2, so cell 17; the
			// range check drops lifts outside the view.
			int col = (int) (event.getX() * 7 / getWidth()), row = (int) (event.getY() * 6 / getHeight());
			if (col >= 0 && col < 7 && row >= 0 && row < 6) {
				listener.onTouch(cells[row * 7 + col]);
			}
		}
		// True is returned for every action so that the gesture's ACTION_UP is delivered here.
		return true;
	}
}
