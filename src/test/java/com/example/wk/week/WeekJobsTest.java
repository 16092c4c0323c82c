/*
 * Covers the weekly recipe and weekly plan screens for parents and the head. The tests read the
 * current week, open a past week from the history list, publish a recipe for a chosen school,
 * write and edit a class plan, and open a plan's attached file. Navigation helpers such as home,
 * open, until, row, returns and pick come from AttendanceJobsTest by static import. After an
 * editor or history screen is left, the tests call returns and then wait with until for the first
 * screen to show the change.
 */
package com.example.wk.week;

import static com.example.wk.attendance.AttendanceJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.wk.AppRun;
import com.example.wk.activity.FileActivity;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The week's recipes and the week plan, from the start. */
@RunWith(RobolectricTestRunner.class)
public class WeekJobsTest {
	static ListView history(Activity list) throws Exception {
		ListView l = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		// The history list is a PullToRefreshListView, and the wait for more than one row lets
		// callers click position 2.
		AppRun.waitFor(() -> l.getAdapter().getCount() > 1);
		return l;
	}

	@Test
	public void parentSeesWeekByDayAndAPastWeek() throws Exception {
		Activity a = open(home("parent"), R.id.button1, 20);
		View v = a.getWindow().getDecorView();
		// The recipe loads after the screen opens, so the test waits until tv1 shows the first
		// day's dishes before reading title and time.
		until(v, R.id.tv1, "米饭 番茄炒蛋");
		assertEquals("第一周食谱 2025-03-01 10:00:00", text(v, R.id.title) + " " + text(v, R.id.time));
		assertEquals(View.GONE, a.findViewById(R.id.week6).getVisibility());
		a.findViewById(R.id.rightBtn2).performClick();
		Activity list = AppRun.next(a);
		ListView weeks = history(list);
		assertEquals("上一周食谱", text(row(weeks, 2), R.id.title));
		// Row 2 is the older week. Choosing it and returning must reload the screen with that
		// week's title and dishes.
		weeks.performItemClick(null, 2, 2);
		returns(a, list);
		until(v, R.id.title, "上一周食谱");
		assertEquals("小米粥", text(v, R.id.tv1));
		assertEquals(View.GONE, a.findViewById(R.id.week2).getVisibility());
	}

	@Test
	public void headPublishesCheckedWeekForASchoolAndEditsIt() throws Exception {
		// Row position 5 of the head's school list opens the recipe composer.
		Activity first = AppRun.login("head");
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, 5, 5);
		Activity c = AppRun.next(first);
		// Each press of rightBtn stops at one missing field, in order: time, then school, then
		// title, each with its own toast. The form is then filled a field at a time.
		c.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择时间", AppRun.toast());
		c.findViewById(R.id.chooseTimeRel).performClick();
		pick(2025, 0, 6);
		// Month 0 shows as 01 in timeTv, so the picker counts months from zero.
		assertEquals("2025年01月06日", text(c.getWindow().getDecorView(), R.id.timeTv));
		c.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择学校", AppRun.toast());
		c.findViewById(R.id.schRel).performClick();
		ListView schools = (ListView) c.findViewById(R.id.dialog).findViewById(R.id.listview);
		// Row 1 of the school dialog is chosen and btn_sure closes it, filling schTv with that
		// school.
		row(schools, 1).performClick();
		c.findViewById(R.id.btn_sure).performClick();
		assertEquals("彩虹幼儿园", text(c.getWindow().getDecorView(), R.id.schTv));
		c.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入标题", AppRun.toast());
		((EditText) c.findViewById(R.id.nameEt)).setText("彩虹新一周");
		((EditText) c.findViewById(R.id.week6)).setText("水果");
		c.findViewById(R.id.rightBtn).performClick();
		// With only week6 filled the recipe still publishes, and the composer finishes with a
		// success toast.
		AppRun.waitFor(c::isFinishing);
		assertEquals("发布成功", AppRun.toast());

		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, 7, 7);
		// Row 7 of the school list is entered to reach the published recipe. week1 must be hidden
		// before the edit and shown after it.
		Activity a = open(AppRun.next(first), R.id.item2, 4);
		View v = a.getWindow().getDecorView();
		until(v, R.id.title, "彩虹新一周");
		assertEquals("水果", text(v, R.id.tv6));
		assertEquals(View.GONE, a.findViewById(R.id.week1).getVisibility());
		// rightBtn reveals editBtn, which opens the editor.
		a.findViewById(R.id.rightBtn).performClick();
		a.findViewById(R.id.editBtn).performClick();
		Activity e = AppRun.next(a);
		((EditText) e.findViewById(R.id.week1)).setText("馒头");
		e.findViewById(R.id.rightBtn).performClick();
		returns(a, e);
		until(v, R.id.tv1, "馒头");
		assertEquals(View.VISIBLE, a.findViewById(R.id.week1).getVisibility());
	}

	@Test
	public void parentOpensAPlanAndItsFile() throws Exception {
		Activity a = open(home("parent"), R.id.button2, 21);
		View v = a.getWindow().getDecorView();
		AppRun.waitFor(() -> text(v, R.id.title).length() > 0);
		a.findViewById(R.id.rightBtn2).performClick();
		Activity list = AppRun.next(a);
		ListView plans = history(list);
		// The last row of the plan history is clicked. The screen must then show the first week's
		// plan, two rows in its list and the attachment name.
		plans.performItemClick(null, plans.getAdapter().getCount() - 1, 0);
		returns(a, list);
		until(v, R.id.title, "第一周计划");
		assertEquals("认识颜色", text(v, R.id.goal));
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("plan1.doc", text(v, R.id.fileTv));
		a.findViewById(R.id.fileTv).performClick();
		Activity file = AppRun.next(a);
		assertTrue(file instanceof FileActivity);
		assertEquals("plan1.doc", text(file.getWindow().getDecorView(), R.id.fileName));
		// The file screen gets a cacheDir extra, and the downloaded attachment must be stored
		// there with its UTF-8 text.
		File saved = new File(file.getIntent().getStringExtra("cacheDir"), "plan1.doc");
		assertEquals("第一周计划：认识颜色。", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// checkActivities(true) makes Robolectric's startActivity throw when no activity matches
		// the intent, so clicking the file name reaches the no-app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		file.findViewById(R.id.fileName).performClick();
		assertEquals("没有可打开该附件的应用", AppRun.toast());
	}

	@Test
	public void headWritesAndEditsAClassPlan() throws Exception {
		Activity home = home("head");
		// Waits for more than one entry in getSglist before the class chooser is opened.
		AppRun.waitFor(() -> MainLogic.getIns().getSglist().size() > 1);
		// Grade row 1 and then class row 0 are picked, which opens the plan screen for that class.
		Activity choose = open(home, R.id.item6, 9);
		((ListView) choose.findViewById(R.id.gragelistview)).performItemClick(null, 1, 1);
		((ListView) choose.findViewById(R.id.classlistview)).performItemClick(null, 0, 0);
		Activity a = AppRun.next(choose);
		View v = a.getWindow().getDecorView();
		a.findViewById(R.id.rightBtn).performClick();
		// rightBtn then addBtn opens a blank plan editor. The later editBtn path must bring back
		// the saved week1 text.
		a.findViewById(R.id.addBtn).performClick();
		Activity e = AppRun.next(a);
		((EditText) e.findViewById(R.id.nameEt)).setText("中一班第一周");
		((EditText) e.findViewById(R.id.week1)).setText("种豆子");
		e.findViewById(R.id.rightBtn).performClick();
		returns(a, e);
		until(v, R.id.title, "中一班第一周");
		a.findViewById(R.id.rightBtn).performClick();
		a.findViewById(R.id.editBtn).performClick();
		Activity e2 = AppRun.next(a);
		assertEquals("种豆子", ((EditText) e2.findViewById(R.id.week1)).getText().toString());
		((EditText) e2.findViewById(R.id.goalEt)).setText("会浇水");
		e2.findViewById(R.id.rightBtn).performClick();
		returns(a, e2);
		until(v, R.id.goal, "会浇水");
		assertEquals("中一班第一周", text(v, R.id.title));
	}
}
