// Stand-in for the app's MyPullToRefreshGridView, kept in its copy of the Android-PullToRefresh library:
// a PullToRefreshGridView that tells a CallBack when a pull starts and when the grid is back at rest.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class MyPullToRefreshGridView extends PullToRefreshGridView {

	public interface CallBack {
		void onPull();

		void onBack();
	}

	private CallBack callBack;

	public MyPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPullToRefresh() {
		if (callBack != null)
			callBack.onPull();
	}

	@Override
	protected void onReset() {
		if (callBack != null)
			callBack.onBack();
	}
}
