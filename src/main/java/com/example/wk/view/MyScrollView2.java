/*
 * Remembers where each touch started. Once a move has gone farther sideways than vertically, it
 * declines to intercept, so the horizontal drag is not taken as a scroll.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves mostly sideways drags to the pager around it.
 */
public class MyScrollView2 extends ScrollView {
	private float downX, downY;

	public MyScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
