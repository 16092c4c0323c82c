/*
 * Robolectric tests cover a teacher's pupil list, the head's paged and searchable teacher list,
 * the phone book with its text and call buttons, and the points screen. Small helpers read a
 * TextView by id, wait for an exact row count and report a scroll to the end so the
 * pull-to-refresh list loads its next page. headHome logs in as head and opens the school at row
 * 7. Points are checked by reading the home counter, sending a class notice through
 * NoticeJobsTest.sendClassNotice and expecting the counter plus two.
 */
package com.example.wk.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.growth.Growth;
import com.example.wk.notice.NoticeJobsTest;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Pupil and teacher lists, the phone book and points. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitRows(final ListView l, final int n) throws Exception {
		// Waits for an exact count, not a lower bound, so the wait also fits a list that shrinks,
		// as after a search.
		AppRun.waitFor(() -> l.getAdapter() != null && l.getCount() == n);
	}

	private static void scrollToEnd(PullToRefreshListView pull) {
		ListView l = pull.getRefreshableView();
		pull.onScroll(l, 0, l.getCount(), l.getCount());
		// Reporting the idle state after the scroll is what lets the pull-to-refresh view act on
		// it.
		pull.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Activity headHome() throws Exception {
		Activity schools = AppRun.login("head");
		final ListView l = (ListView) schools.findViewById(R.id.schoolList);
		// Waits for more than seven schools, then picks row 7.
		AppRun.waitFor(() -> l.getCount() > 7);
		l.performItemClick(null, 7, 7);
		return AppRun.next(schools);
	}

	@Test
	public void teacherWithoutGrowthModuleOpensPupilProfile() throws Exception {
		Activity home = AppRun.login("teacher4");
		// Waits for the growth tile's label to read "学生信息" before tapping it.
		AppRun.waitFor(() -> text(home, R.id.chengzhangTv).equals("学生信息"));
		Growth.tile(home, R.id.item2, 16);
		Activity pupils = AppRun.next(home);
		assertEquals("我的学生", text(pupils, R.id.wk));
		ListView l = (ListView) pupils.findViewById(R.id.listview);
		waitRows(l, 1);
		// This is a plain ListView, so position 0 is the first pupil.
		l.performItemClick(null, 0, 0);
		Activity profile = AppRun.next(pupils);
		AppRun.waitFor(() -> text(profile, R.id.nameTv).equals("小丽"));
	}

	@Test
	public void headPagesSearchesAndOpensTeachers() throws Exception {
		Activity home = headHome();
		Growth.tile(home, R.id.item4, 7);
		Activity list = AppRun.next(home);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview);
		ListView rows = pull.getRefreshableView();
		// The first page gives eleven rows: ten teachers plus position 0. One scroll adds the last
		// teacher, and a second gives the no-more-data toast.
		waitRows(rows, 11);
		scrollToEnd(pull);
		waitRows(rows, 12);
		scrollToEnd(pull);
		assertEquals("没有更多数据", AppRun.toast());
		// Searching with an empty box only gives a prompt toast.
		list.findViewById(R.id.searchback).performClick();
		assertEquals("请输入要搜索的老师姓名", AppRun.toast());
		((EditText) list.findViewById(R.id.searchcontent)).setText("孙");
		list.findViewById(R.id.searchback).performClick();
		// The surname search leaves position 0 and one match.
		waitRows(rows, 2);
		rows.performItemClick(null, 1, 1);
		Activity profile = AppRun.next(list);
		AppRun.waitFor(() -> text(profile, R.id.nameTv).equals("孙老师"));
		profile.findViewById(R.id.photo_rel).performClick();
		assertEquals("孙老师的相册", text(AppRun.next(profile), R.id.wk));
	}

	@Test
	public void teacherFindsTextsAndCallsColleagues() throws Exception {
		Activity home = AppRun.login("teacher");
		Growth.tile(home, R.id.menu2, 12);
		Activity book = AppRun.next(home);
		ExpandableListView groups = (ExpandableListView) book.findViewById(R.id.buddy_expandablelistview);
		AppRun.waitFor(() -> groups.getExpandableListAdapter() != null);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		View school = a.getGroupView(1, true, null, groups);
		assertEquals("阳光幼儿园", text(school, R.id.buddy_listview_group_name));
		assertEquals("2人", text(school, R.id.buddy_listview_group_num));
		View zhang = a.getChildView(1, 1, false, null, groups);
		assertEquals("张老师", text(zhang, R.id.phone_child_nick));
		zhang.findViewById(R.id.phone_child_message).performClick();
		// The text button opens a dialog whose content holds a list of numbers. Position 1, the
		// second number, becomes the SMS intent's "address" extra.
		ListView numbers = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		numbers.performItemClick(null, 1, 1);
		assertEquals("13700000003", shadowOf(book).getNextStartedActivity().getStringExtra("address"));
		// The call button of child 0 starts an activity whose data is a tel: URI.
		a.getChildView(1, 0, false, null, groups).findViewById(R.id.phone_child_phone).performClick();
		assertEquals("tel:13800000002", shadowOf(book).getNextStartedActivity().getDataString());

		((EditText) book.findViewById(R.id.searchEt)).setText("13800000003");
		ListView found = (ListView) book.findViewById(R.id.listView2);
		assertEquals(1, found.getCount());
		assertEquals("张老师", text(found.getAdapter().getView(0, null, found), R.id.phone_child_nick));
	}

	@Test
	public void teacherEarnsPointsAndOpensThemByMonth() throws Exception {
		Activity home = AppRun.login("teacher");
		// Strips every non-digit from the home counter and adds 2, the points a sent class notice
		// earns here.
		String points = (Integer.parseInt(text(home, R.id.jifen).replaceAll("\\D", "")) + 2) + "分";
		NoticeJobsTest.sendClassNotice(home);
		Activity score = AppRun.open(home, R.id.jifen);
		ListView months = (ListView) score.findViewById(R.id.listView);
		waitRows(months, 3);
		// Row 0 shows the current month with its new total, formatted as year and month; row 1 is
		// a fixed earlier month from the server data.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()) + ":" + points, text(months.getAdapter().getView(0, null, months), R.id.scoreTv));
		assertEquals("2025年03月:3分", text(months.getAdapter().getView(1, null, months), R.id.scoreTv));
		months.performItemClick(null, 1, 1);
		// Clicking a month loads its entries into that row's contentTv.
		AppRun.waitFor(() -> "上传相册 +3".equals(text(months.getAdapter().getView(1, null, months), R.id.contentTv)));
		score.findViewById(R.id.rightBtn).performClick();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发布通知、相册、帖子等可获得积分。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ConfigApp.clearSharePreferences();
		// After shared preferences are cleared and the teacher logs in again, the same total still
		// shows.
		assertEquals("本月积分：" + points, text(AppRun.open(AppRun.login("teacher"), R.id.jifen), R.id.scoreTv));
	}
}
