/*
 * Robolectric tests drive the lesson and parent-video screens through the app's own views. Most
 * tests log in as a role with AppRun, tap a home tile or button, wait with AppRun.waitFor for
 * server-loaded lists to fill, and follow the activity that was started with AppRun.next. The list
 * helper gives the tests that tap rows their wait before any row is touched. Taps on these lists
 * use position 1, never position 0, and checks read the adapter or views of the screen that
 * opened.
 */
package com.example.wk.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.activity.WeiKeTangLocalEditActivity;
import com.example.wk.activity.WeiKeTangPlayActivity;
import com.example.wk.bean.MenuBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.DownloadService;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Micro-lessons (精彩60秒) and the parents' video corner (亲子园). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Returns the inner ListView of the pull-to-refresh view with id listview, but only once its
	 * adapter reports more than rows entries. With rows 1 at least two entries exist, so a click
	 * on position 1 has a row to hit.
	 */
	static ListView list(Activity a, final int rows) throws Exception {
		final ListView l = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> l.getAdapter().getCount() > rows);
		return l;
	}

	@Test
	public void parentRepliesToLessonAndPlaysIt() throws Exception {
		Activity home = AppRun.login("parent");
		((ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.item12).performClick();
		Activity lessons = AppRun.next(home);
		// Position 1 is the first row after position 0, which list(lessons, 1) waited for.
		list(lessons, 1).performItemClick(null, 1, 1);
		final Activity detail = AppRun.next(lessons);
		assertEquals("认识颜色", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		((EditText) detail.findViewById(R.id.replyEt)).setText("真棒");
		// Sending posts the reply, and the replies list is refilled later. That is why the next
		// steps wait before reading its last row.
		detail.findViewById(R.id.sendBtn).performClick();
		final ListView replies = (ListView) detail.findViewById(R.id.listview);
		AppRun.waitFor(() -> replies.getAdapter().getCount() > 0);
		// Builds the last row's view straight from the adapter. The row must be a TextView whose
		// text is the sender's name, a colon and the reply.
		TextView last = (TextView) replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies);
		assertEquals("小明:真棒", last.getText().toString());

		// AppRun.open taps the view and returns the activity it started. The image tap passes the
		// video address in the "url" extra.
		Intent play = AppRun.open(detail, R.id.img).getIntent();
		assertEquals("http://app.example/f/cvo1.mp4", play.getStringExtra("url"));
		// The second right button is checked only by the class of the screen it opens.
		assertEquals(WeiKeTangLocalEditActivity.class, AppRun.open(detail, R.id.rightBtn2).getClass());
	}

	@Test
	public void headListsLessonsBySchoolThenClassAndOpensOne() throws Exception {
		Activity home = CameraTest.headHome();
		((ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.item12).performClick();
		Activity lessons = AppRun.next(home);
		ListView l = list(lessons, 2);
		// Before any class is chosen, the title shows the school-wide heading.
		assertEquals("全校精彩60秒", ((TextView) lessons.findViewById(R.id.wk)).getText().toString());
		assertEquals("认识颜色", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.name)).getText().toString());
		// Waits until MainLogic holds more than one group entry, so the picker opened by rightBtn
		// has data when its positive button is pressed.
		AppRun.waitFor(() -> MainLogic.getIns().getSglist().size() > 1);
		lessons.findViewById(R.id.rightBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming reloads the list for the chosen class. The count goes from more than two to
		// exactly two: position 0 and one lesson.
		AppRun.waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("小班小一班精彩60秒", ((TextView) lessons.findViewById(R.id.wk)).getText().toString());
		l.performItemClick(null, 1, 1);
		assertEquals("认识颜色", ((TextView) AppRun.next(lessons).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void teacherWithoutRecorderIsOfferedItsDownload() throws Exception {
		Activity home = AppRun.login("teacher");
		// The tile is tapped only after MenuBean.isEnable(40) turns true, which follows the
		// login's menu load.
		AppRun.waitFor(() -> MenuBean.isEnable(40));
		Activity lessons = AppRun.open(home, R.id.item11);
		lessons.findViewById(R.id.rightBtn).performClick();
		// Waits for the latest dialog to carry this exact title, not just for any dialog to
		// appear.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "插件下载".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work so the service start triggered by the positive button is
		// recorded.
		AppRun.idle();
		Intent download;
		// Drains started services until one targets DownloadService, skipping others started
		// earlier. If none matches, getNextStartedService returns null and the loop throws
		// NullPointerException.
		do {
			download = shadowOf(lessons).getNextStartedService();
		} while (!download.getComponent().getClassName().equals(DownloadService.class.getName()));
		assertEquals("http://app.example/f/twcamera.apk", download.getStringExtra("url"));
	}

	@Test
	public void parentPicksVideoTypeAndWatches() throws Exception {
		final Activity videos = AppRun.open(AppRun.login("parent"), R.id.item8);
		// Waits for more than two entries so the first load has finished before the type picker
		// changes it.
		list(videos, 2);
		videos.findViewById(R.id.rightBtn).performClick();
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// Picking item 2 reloads the list. list(videos, 0) only needs the adapter back, and the
		// next wait fixes the count at two, one video after position 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListView l = list(videos, 0);
		AppRun.waitFor(() -> l.getAdapter().getCount() == 2);
		l.performItemClick(null, 1, 1);
		Activity play = AppRun.next(videos);
		// The play screen is checked by class and by the "url" extra of its starting intent.
		assertEquals(WeiKeTangPlayActivity.class, play.getClass());
		assertEquals("http://app.example/f/vdo2.mp4", play.getIntent().getStringExtra("url"));
	}
}
