// Stand-in for PullToRefreshListView of the Android-PullToRefresh library: a pull-to-refresh ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView view = new ListView(context, attrs);
		view.addHeaderView(mHeader, null, false);
		return view;
	}
}
