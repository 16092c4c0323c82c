/*
 * Exercises the school camera screens: a parent watching a live stream or being turned away
 * outside its viewing window, and a head setting a camera's viewing time and its viewers. cameras
 * opens the camera list from a home screen and waits for rows. headHome logs in as a head, chooses
 * a school and waits for its menu, so each test starts from a loaded list. Results between the
 * head's screens are passed on by hand with receiveResult.
 */
package com.example.wk.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.wk.AppRun;
import com.example.wk.bean.MenuBean;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** School cameras: watching one, its viewing window and who may watch it. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Waits for more than two rows so that positions 1 and 2, which the tests tap, both exist.
	 */
	static ListView cameras(Activity home, int item) throws Exception {
		Activity a = AppRun.open(home, item);
		final ListView l = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 2);
		return l;
	}

	static Activity headHome() throws Exception {
		Activity first = AppRun.login("head");
		final ListView l = (ListView) first.findViewById(R.id.schoolList);
		// Position 6 must exist before it is clicked, hence more than six rows.
		AppRun.waitFor(() -> l.getAdapter().getCount() > 6);
		l.performItemClick(null, 6, 6);
		Activity home = AppRun.next(first);
		// The home screen is returned only after MenuBean reports entry 36 enabled.
		AppRun.waitFor(() -> MenuBean.isEnable(36));
		return home;
	}

	@Test
	public void parentWatchesClassCamera() throws Exception {
		ListView l = cameras(AppRun.login("parent"), R.id.item11);
		l.performItemClick(null, 1, 1);
		Activity show = AppRun.next((Activity) l.getContext());
		// Row 1's camera is handed to the VideoView as an rtsp address.
		assertEquals("rtsp://app.example/live/1", shadowOf((VideoView) show.findViewById(R.id.videoview)).getVideoURIString());
		// the requests carry the user's token in their bodies, so the addresses that the app logs hold none
		String token = ConfigApp.getConfig().getString("userToken", "");
		// An empty token is contained in every message and would fail the check below for the
		// wrong reason, so the token's presence is asserted first.
		assertFalse(token.isEmpty());
		assertTrue(ShadowLog.getLogs().stream().filter(log -> log.tag.equals("url") || log.tag.equals("logurl"))
				.noneMatch(log -> log.msg.contains(token)));
	}

	@Test
	public void cameraOutsideItsViewingWindowIsRefused() throws Exception {
		ListView l = cameras(AppRun.login("parent"), R.id.item11);
		// Row 2 is outside its viewing window: a toast is shown and no player is started.
		l.performItemClick(null, 2, 2);
		AppRun.waitFor(() -> "当前不在可观看时间内".equals(AppRun.toast()));
		assertNull(shadowOf((Activity) l.getContext()).getNextStartedActivity());
	}

	@Test
	public void headTapsSaveBeforeViewersLoad() throws Exception {
		ListView l = cameras(headHome(), R.id.item11);
		// The row's view is built straight from the adapter to reach its viewer settings button.
		l.getAdapter().getView(2, null, l).findViewById(R.id.t_object_set).performClick();
		Activity set = AppRun.next((Activity) l.getContext());
		// Saving before the viewer list has loaded must not close the screen.
		set.findViewById(R.id.checkAll).performClick();
		assertFalse(set.isFinishing());
	}

	@Test
	public void headSetsViewingWindowOnlyWhenComplete() throws Exception {
		ListView l = cameras(headHome(), R.id.item11);
		Activity cams = (Activity) l.getContext();
		View row = l.getAdapter().getView(2, null, l);
		row.findViewById(R.id.t_timeset).performClick();
		final Activity time = AppRun.next(cams);
		final TextView end = (TextView) time.findViewById(R.id.t_time_end);
		AppRun.waitFor(() -> end.getText().length() > 0);
		// The end time is cleared only after it has loaded, so the save sees an empty field and
		// refuses.
		end.setText("");
		time.findViewById(R.id.checkAll).performClick();
		assertEquals("时间和日期不能为空！", AppRun.toast());
		end.setText("16:30");
		time.findViewById(R.id.checkAll).performClick();
		AppRun.waitFor(() -> time.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself, so it is passed to
		// the camera list here.
		shadowOf(cams).receiveResult(time.getIntent(), shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		row = l.getAdapter().getView(2, null, l);
		// The rebuilt row shows the date range 01.01-12.31 with the start 08:00 and the new end
		// 16:30.
		assertEquals("01.01-12.31   08:00-16:30", ((TextView) row.findViewById(R.id.t_time)).getText().toString());

		row.findViewById(R.id.t_object_set).performClick();
		final Activity set = AppRun.next(cams);
		// Unlike the early save in headTapsSaveBeforeViewersLoad, this one waits for the viewer
		// list, and the save then closes the screen.
		AppRun.waitFor(() -> ((android.widget.ExpandableListView) set.findViewById(R.id.listview)).getExpandableListAdapter() != null);
		set.findViewById(R.id.checkAll).performClick();
		AppRun.waitFor(() -> set.isFinishing());
	}
}
