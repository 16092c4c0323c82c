package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.wk.AppRun;
import com.example.wk.activity.SystemNoticeMainActivity;
import com.example.wk.bean.SystemNotice;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.backend.Backend;

/** The system notices (16 seeded, 15 a page): a pull reloads page 1, reaching the last item loads page 2. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshScreenTest {
	private int replies;

	@Test
	public void pullReloadsAndLastItemLoadsNextPage() throws Exception {
		Backend.start();
		Activity a = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SystemNoticeMainActivity.class));
		PullToRefreshListView refreshView = (PullToRefreshListView) a.findViewById(R.id.noticelist).findViewById(R.id.listview);
		ListView list = refreshView.getRefreshableView();
		List<SystemNotice> notices = MainLogic.getIns().getSystemNoticeList();
		AppRun.waitFor(() -> notices.size() == 15);
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				replies++;
			}
		});
		refreshView.setRefreshing();
		AppRun.waitFor(() -> replies == 1);
		assertEquals(15, notices.size());
		// the user flings to the end: every row is on screen
		refreshView.onScroll(list, 0, list.getCount(), list.getCount());
		refreshView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.waitFor(() -> replies == 2);
		assertEquals(16, list.getCount() - list.getHeaderViewsCount());
		assertEquals("系统维护通知", notices.get(15).getTitle());
	}
}
