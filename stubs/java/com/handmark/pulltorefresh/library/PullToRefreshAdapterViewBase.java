// Stand-in for PullToRefreshAdapterViewBase of the Android-PullToRefresh library: a pull-to-refresh list
// or grid that passes on the list's scrolling and reports when its last item shows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements
		AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private boolean mLastItemVisible;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/** The last item counts as seen when scrolling stops with it on screen. */
	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null)
			mOnLastItemVisibleListener.onLastItemVisible();
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, state);
	}
}
