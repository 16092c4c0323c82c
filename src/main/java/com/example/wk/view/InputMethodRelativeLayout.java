/*
 * Reports height changes of this layout to a listener, with a flag set when the height shrank, as
 * it does when a resizing window makes room for the keyboard.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells whether the soft keyboard came up (its height shrank) or went away.
 */
public class InputMethodRelativeLayout extends RelativeLayout {
	private OnSizeChangedListenner listenner;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listenner) {
		this.listenner = listenner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skips the first layout (oldh 0) and any change in width, such as a rotation. For
		// example, a height going from 1920 to 1100 at the same width reports true.
		if (listenner != null && oldh != 0 && w == oldw && h != oldh) {
			listenner.onSizeChange(h < oldh, w, h);
		}
	}

	public interface OnSizeChangedListenner {
		void onSizeChange(boolean flag, int w, int h);
	}
}
