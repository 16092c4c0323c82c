/*
 * Shows a floating view once the scroll position passes the bottom edge of a top view, and hides
 * it otherwise. listenerFlowViewScrollState registers both views and sets the state at once; after
 * that, every scroll change re-checks it.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that shows a floating view once the content has scrolled past a top view.
 */
public class MyScrollView extends ScrollView {
	private View topView, flowView;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void listenerFlowViewScrollState(View topView, View flowView) {
		this.topView = topView;
		this.flowView = flowView;
		showFlowView(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Until both views are registered there is no flowView, so scrolling changes nothing.
		if (flowView != null) {
			showFlowView(t);
		}
	}

	private void showFlowView(int scrollY) {
		// scrollY > 0 keeps the view hidden at the very top, even when topView's bottom is 0, for
		// example before layout.
		flowView.setVisibility(scrollY > 0 && scrollY >= topView.getBottom() ? VISIBLE : GONE);
	}
}
