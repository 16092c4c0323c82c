/*
 * Robolectric tests of the attendance screens for the head, the teacher and the parent: daily
 * counts, the class roll, a pupil's month and day with photos, and the teachers' attendance. The
 * public helpers reach a role's home, open a tile once its module is switched on, set the wheel
 * picker, forward results of sub-screens, and build list rows. pick() maps each given value to a
 * wheel row, so the dates it sets depend on the current year.
 */
package com.example.wk.attendance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.activity.PictureShowActivity;
import com.example.wk.bean.MenuBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.timepicker.WheelView;
import com.example.wk.util.DateUtil;
import com.example.wk.util.Week;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

/** Attendance jobs from the start: the day's counts, the class roll, a pupil's month and day, the teachers' attendance. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
	/** The home screen of a role; the head's that of the first school. */
	public static Activity home(String user) throws Exception {
		// Roles other than the head get their home as login returns it; the head must pick a
		// school row first.
		Activity a = AppRun.login(user);
		if (!user.equals("head"))
			return a;
		((ListView) a.findViewById(R.id.schoolList)).performItemClick(null, 6, 6);
		return AppRun.next(a);
	}

	/** Taps a tile of the home page (not of the side page) once its module is on, and returns the screen it opens. */
	public static Activity open(Activity home, int tile, int module) throws Exception {
		// The tile is tapped only after MenuBean reports its module enabled, since a tile tapped
		// while its module is off may refuse to open.
		AppRun.waitFor(() -> MenuBean.isEnable(module));
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.viewpager);
		int i = 0;
		// Skips pager pages that contain item42 and taps the tile on the first page without it.
		while (pager.getChildAt(i).findViewById(R.id.item42) != null)
			i++;
		pager.getChildAt(i).findViewById(tile).performClick();
		return AppRun.next(home);
	}

	/** Turns the wheels of the open picker and presses OK: a year and a day of month as themselves, a month from 0, else the row. */
	public static void pick(int... items) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup wheels = (ViewGroup) shadowOf(d).getView();
		for (int i = 0; i < items.length; i++)
			((WheelView) wheels.getChildAt(i)).setCurrentItem(items[i] > 1000 ? items[i] - Calendar.getInstance().get(Calendar.YEAR) + 10 : items[i] - (i == 2 ? 1 : 0));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle runs the OK handler's work before the caller reads the screen.
		AppRun.idle();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void until(View v, int id, String s) throws Exception {
		AppRun.waitFor(() -> text(v, id).equals(s));
	}

	/** Waits for a screen started for a result to finish, and hands its result back as the system would. */
	public static void returns(Activity a, Activity sub) throws Exception {
		// Waits for the sub-screen to finish so its result code and data are final, then passes
		// them to the opener.
		AppRun.waitFor(sub::isFinishing);
		shadowOf(a).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	public static View row(ListView l, int position) {
		// Builds a fresh view for the position from the adapter rather than reading the on-screen
		// child.
		return l.getAdapter().getView(position, null, l);
	}

	@Test
	public void headCountsSchoolAndClassByDay() throws Exception {
		Activity a = open(home("head"), R.id.item0, 1);
		View v = a.getWindow().getDecorView();
		AppRun.waitFor(() -> text(v, R.id.sum).length() > 0);
		a.findViewById(R.id.rightBtn).performClick();
		a.findViewById(R.id.dateRel).performClick();
		// Picks March 3, 2025; the counts then show 1 in and everyone else out.
		pick(2025, 2, 3);
		until(v, R.id.time, "03月03日  星期一");
		assertEquals("1", text(v, R.id.in));
		assertEquals(Integer.parseInt(text(v, R.id.sum)) - 1, Integer.parseInt(text(v, R.id.out)));
		// Waits for the class list in MainLogic so the class picker has rows before it opens.
		AppRun.waitFor(() -> MainLogic.getIns().getSglist().size() > 0);
		a.findViewById(R.id.rightBtn).performClick();
		a.findViewById(R.id.classRel).performClick();
		// Class wheel row 1 and its first entry; the class has no arrivals that day, so out equals
		// the total.
		pick(1, 0);
		until(v, R.id.in, "0");
		assertEquals("中班中一班统计", text(v, R.id.count));
		assertEquals(text(v, R.id.sum), text(v, R.id.out));
		a.findViewById(R.id.rightBtn).performClick();
		a.findViewById(R.id.dateRel).performClick();
		// A year after the current one gives a future date, and the screen shows today instead.
		pick(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		until(v, R.id.time, DateUtil.getNowDate("MM月dd日  ") + Week.getWeekOfDate(new Date()));
	}

	@Test
	public void teacherAddsTodaysAttendanceToRoll() throws Exception {
		// Module 15 must be on before the teacher's roll tile opens.
		Activity list = open(home("teacher"), R.id.item6, 15);
		ListView roll = (ListView) list.findViewById(R.id.listview);
		AppRun.waitFor(() -> roll.getAdapter() != null && roll.getAdapter().getCount() > 1);
		assertEquals("小明", text(row(roll, 0), R.id.time));
		list.findViewById(R.id.rightBtn).performClick();
		list.findViewById(R.id.editBtn).performClick();
		Activity add = AppRun.next(list);
		ListView pupils = (ListView) add.findViewById(R.id.listview);
		assertEquals("小明", text(row(pupils, 0), R.id.name));
		// Selects the first pupil in the add screen; btn_sure finishes it with a result that
		// returns() forwards to the roll.
		row(pupils, 0).performClick();
		add.findViewById(R.id.btn_sure).performClick();
		returns(list, add);
		// The roll's first row must show arrival once the added record is reloaded.
		AppRun.waitFor(() -> text(row(roll, 0), R.id.inouot).equals("到校"));
		list.findViewById(R.id.rightBtn).performClick();
		list.findViewById(R.id.tongjiBtn).performClick();
		View count = AppRun.next(list).getWindow().getDecorView();
		until(count, R.id.in, "1");
		assertEquals("小班小一班", text(count, R.id.count));
		// Tapping the first roll row opens that pupil's days, expected as 2 rows, with today's
		// date in row 1.
		roll.performItemClick(null, 0, 0);
		ListView days = (ListView) AppRun.next(list).findViewById(R.id.listview);
		AppRun.waitFor(() -> days.getAdapter().getCount() == 2);
		assertTrue(text(row(days, 1), R.id.time).startsWith(DateUtil.getNowDate("MM-dd(")));
	}

	@Test
	public void parentPicksMonthAndSeesDayPhotos() throws Exception {
		Activity a = open(home("parent"), R.id.button3, 25);
		View his = a.findViewById(R.id.attendHis), det = a.findViewById(R.id.attendDet);
		ListView days = (ListView) his.findViewById(R.id.listview);
		his.findViewById(R.id.rightBtn).performClick();
		// Two values set only year and month: March 2025, month counted from 0.
		pick(2025, 2);
		AppRun.waitFor(() -> days.getAdapter().getCount() == 2);
		assertEquals("03-03(星期一)", text(row(days, 1), R.id.time));
		days.performItemClick(null, 1, 1);
		ListView punches = (ListView) det.findViewById(R.id.listview);
		// Tapping a day shows the detail view, whose list must hold 3 entries.
		AppRun.waitFor(() -> det.getVisibility() == View.VISIBLE);
		assertEquals(3, punches.getAdapter().getCount());
		assertEquals("08:05到校", text(row(punches, 1), R.id.lasttime) + text(row(punches, 1), R.id.inouot));
		// Tapping row 0 starts nothing; tapping row 2 opens the picture screen at the second of
		// two images.
		punches.performItemClick(null, 0, 0);
		AppRun.idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		punches.performItemClick(null, 2, 2);
		Activity photo = AppRun.next(a);
		assertTrue(photo instanceof PictureShowActivity);
		assertEquals("2/2", text(photo.getWindow().getDecorView(), R.id.wk));
		// The second image in MainLogic's big-image list must be the punch photo's address.
		assertEquals("http://photos.example/f/punch2.png", MainLogic.getIns().getBigImageEntites().get(1).getImg());
	}

	@Test
	public void monthLeavesOutDaysAfterToday() throws Exception {
		String today = DateUtil.getNowDate(), tomorrow = DateUtil.getFutherDate(1, today);
		// Punches today and tomorrow for the same pupil before parent3 logs in, so the month list
		// can be checked for leaving out the future day.
		punch("6", today + " 07:30:00");
		punch("6", tomorrow + " 07:30:00");
		Activity a = open(home("parent3"), R.id.button3, 25);
		View his = a.findViewById(R.id.attendHis);
		ListView days = (ListView) his.findViewById(R.id.listview);
		AppRun.waitFor(() -> days.getAdapter().getCount() > 1);
		assertEquals(2, days.getAdapter().getCount());
		// Only today appears: row 1 starts with today's date minus its first five characters.
		assertTrue(text(row(days, 1), R.id.time).startsWith(today.substring(5)));
	}

	/** A card machine's punch, sent to the stand-in. */
	static void punch(String pupil, String time) throws Exception {
		// Posts one form field, params, holding the JSON request; the same charset serves both
		// URL-encoding and bytes.
		HttpURLConnection c = (HttpURLConnection) new URL("http://admin.attendance.example/api").openConnection();
		c.setDoOutput(true);
		// Closing the stream ends the request body before the response code is read.
		try (OutputStream o = c.getOutputStream()) {
			o.write(("params=" + URLEncoder.encode("{\"biz\":\"com.api.v2.punch.record.create.teacher\",\"data\":{\"student\":[" + pupil
					+ "],\"prd_remark\":0,\"date_time\":\"" + time + "\"}}", "UTF-8")).getBytes("UTF-8"));
		}
		// A reply code other than 200 fails the test before any screen is opened.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void headSearchesTeachersAndSeesMonthAndTotals() throws Exception {
		// Module 2 opens a screen with three views: the teacher list, one teacher's history, and
		// the totals.
		Activity a = open(home("head"), R.id.item8, 2);
		View list = a.findViewById(R.id.attendteahcerview), his = a.findViewById(R.id.attendhistory), tj = a.findViewById(R.id.tongjiview);
		ListView teachers = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		// The list must hold more than 2 rows before the search, so the drop to 2 shows the filter
		// worked.
		AppRun.waitFor(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() > 2);
		((EditText) list.findViewById(R.id.searchcontent)).setText("李");
		list.findViewById(R.id.searchback).performClick();
		AppRun.waitFor(() -> teachers.getAdapter().getCount() == 2);
		// The day control of row 1 swaps the list for that teacher's history.
		row(teachers, 1).findViewById(R.id.day).performClick();
		AppRun.waitFor(() -> his.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
		his.findViewById(R.id.rightBtn).performClick();
		pick(2025, 2);
		ListView days = (ListView) his.findViewById(R.id.listview);
		AppRun.waitFor(() -> days.getAdapter().getCount() == 2);
		View day = row(days, 1);
		// The March 3, 2025 row shows date, arrival time and leaving time, joined by single
		// spaces.
		assertEquals("03-03(星期一) 07:50 17:10", text(day, R.id.time) + " " + text(day, R.id.intime) + " " + text(day, R.id.outtime));
		// leftBtn brings back the list; its rightBtn then opens the totals, which show today's
		// date and weekday.
		his.findViewById(R.id.leftBtn).performClick();
		AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE);
		list.findViewById(R.id.rightBtn).performClick();
		AppRun.waitFor(() -> text(tj, R.id.sum).length() > 0);
		assertEquals(DateUtil.getNowDate() + "  " + Week.getWeekOfDate(new Date()), text(tj, R.id.time));
	}
}
