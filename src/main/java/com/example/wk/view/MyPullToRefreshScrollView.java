/*
 * Makes the pull-to-refresh library build a MyScrollView as its inner view. getRefreshableView
 * then returns a MyScrollView, so the floating-view behaviour works inside the refresh wrapper.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * A pull-to-refresh scroll view whose scrolling view is a MyScrollView.
 */
public class MyPullToRefreshScrollView extends PullToRefreshScrollView {

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyScrollView(context, attrs);
	}
}
