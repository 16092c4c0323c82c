/*
 * A Handler bound to the creating thread's looper receives message 0 every interval. Each message
 * advances one page, wrapping with a modulo, and posts itself again, so the loop runs until
 * stopAutoScroll removes it. The constructor uses reflection to replace ViewPager's private
 * scroller with one that scales the duration by durationFactor. It scales only while autoScrolling
 * is set, which the handler does just around its own setCurrentItem call, so user swipes keep
 * their normal speed.
 */
package com.example.wk.view.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page (the first after the last) every interval, its own
 * moves slowed by the duration factor.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private double durationFactor = 1;
	/**
	 * True only during the handler's own page change; it tells the scroller to apply the factor.
	 */
	private boolean autoScrolling;
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PagerAdapter adapter = getAdapter();
			// With fewer than two pages nothing moves, but the loop keeps posting, so pages added
			// later start moving without a restart.
			if (adapter != null && adapter.getCount() > 1) {
				autoScrolling = true;
				// With 4 pages, item 3 goes to (3+1) % 4 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
				autoScrolling = false;
			}
			sendEmptyMessageDelayed(0, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// If the lookup or the set fails, the exception is printed and the default scroller
			// stays, so the factor then has no effect.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, autoScrolling ? (int) (duration * durationFactor) : duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double durationFactor) {
		this.durationFactor = durationFactor;
	}

	public void startAutoScroll() {
		// Removing first leaves exactly one pending message, so repeated starts don't make the
		// loop run faster.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, interval);
	}

	public void stopAutoScroll() {
		handler.removeMessages(0);
	}
}
