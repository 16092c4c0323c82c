/*
 * Draws adapter items in rows around currentItem and turns vertical drags into item steps. A drag
 * adds up in offset, a pixel shift of the rows. Each time offset passes half a row, it moves back
 * by one row height and setCurrentItem steps the index, which tells every changing listener.
 * Scrolling listeners hear a start on touch down and a finish on any other action except a move;
 * offset then snaps back to zero.
 */
package com.example.wk.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items, turned by dragging; the middle item is the current one.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * After each move, offset stays within half an item height either way; lastY is the previous
	 * touch y, so offset grows by each move's delta.
	 */
	private float offset, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The index is assigned directly, so changing listeners are not told of this reset to the
		// first item.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Listeners are told only on a real change, and the index is not checked against the
		// adapter, so callers pass a valid item.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float itemHeight() {
		// Each row is twice the text size: 18 dp text gives 36 dp rows.
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = adapter == null ? 0 : (int) (paint.measureText("0") * (adapter.getMaximumLength() + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f, h = itemHeight();
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, paint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, paint);
		// With five visible items, i runs from -3 to 3, one row past the visible ones on each
		// side, so a row sliding in during a drag is already painted.
		for (int i = -VISIBLE_ITEMS / 2 - 1; adapter != null && i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItem(index), getWidth() / 2f, center + i * h + offset + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		float h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// With h = 36, a 50 px downward drag makes offset 50: one step back to the previous
			// item leaves 14. At the first or last item the loops stop, and the clamp below holds
			// offset at the edge.
			while (offset > h / 2 && currentItem > 0) {
				offset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -h / 2 && currentItem < adapter.getItemsCount() - 1) {
				offset += h;
				setCurrentItem(currentItem + 1);
			}
			offset = Math.max(-h / 2, Math.min(h / 2, offset));
			break;
		default:
			// Up, cancel and any other action end the scroll and drop the partial offset, so the
			// wheel rests on currentItem.
			offset = 0;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
		return true;
	}
}
