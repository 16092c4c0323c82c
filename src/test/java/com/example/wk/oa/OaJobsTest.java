/*
 * Robolectric tests drive the office-notice screen. Its list, compose, picker, record and detail
 * panels are views in one activity that are shown and hidden in turn, so the tests wait for
 * visibility with shown instead of following a new activity. Teachers and the head send notices,
 * and each result is checked on screen by opening the newest row with tapNewest, on the server
 * through Seed, or both. One test scrolls to the end twice in a row and checks that no notice ends
 * up listed twice.
 */
package com.example.wk.oa;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.OATeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.notice.NoticeJobsTest;
import com.example.wk.notice.Seed;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OaJobsTest {
	/**
	 * The panels switch visibility after asynchronous work, so every panel change is awaited here.
	 */
	static void shown(final View v) throws Exception {
		AppRun.waitFor(() -> v.getVisibility() == View.VISIBLE);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the list's first row once the list, reloaded after a send, shows that notice there. */
	static void tapNewest(Activity oa, final String text) throws Exception {
		// Waits until row 1 exists, then polls it until the reload has put the sent text there.
		final ListView rows = NoticeJobsTest.rows(oa, R.id.listview, 1);
		AppRun.waitFor(() -> {
			// Row 1 may hold an OATeacher or a ClassNotice, depending on the panel. Any other type
			// throws ClassCastException on the ClassNotice cast.
			Object row = rows.getAdapter().getItem(1);
			return text.equals(row instanceof OATeacher ? ((OATeacher) row).getContent() : ((ClassNotice) row).getContent());
		});
		rows.performItemClick(null, 1, 1);
	}

	@Test
	public void teacherSendsAndReadsOfficeNotice() throws Exception {
		final Activity oa = AppRun.open(AppRun.login("teacher"), R.id.item5);
		// Both panels exist in the activity from the start; add is the compose panel.
		View list = oa.findViewById(R.id.oaforteacher), add = oa.findViewById(R.id.addoaforstudent);
		shown(list.findViewById(R.id.send));
		list.findViewById(R.id.send).performClick();
		shown(add);
		add.findViewById(R.id.btnAddPersons).performClick();
		shown(add.findViewById(R.id.addOAForTeacherView));
		// Confirming the picker with nobody checked leaves recipients empty, so the send below
		// gives the "收件人不能为空" toast.
		add.findViewById(R.id.btn_sure).performClick();
		((EditText) add.findViewById(R.id.content)).setText("无人");
		add.findViewById(R.id.noticesend).performClick();
		assertEquals("收件人不能为空", AppRun.toast());
		add.findViewById(R.id.btnAddPersons).performClick();
		add.findViewById(R.id.checkAll).performClick();
		add.findViewById(R.id.btn_sure).performClick();
		String text = "周五教研" + System.nanoTime();
		// Sends twice, first without SMS and then with it. The second pass reopens compose because
		// a send returns to the list, and each pass checks the newest server record's text and
		// is_msg.
		for (boolean sms : new boolean[] {false, true}) {
			if (sms) {
				list.findViewById(R.id.send).performClick();
				shown(add);
			}
			((EditText) add.findViewById(R.id.content)).setText(text + sms);
			((CheckBox) add.findViewById(R.id.checkBox_isMs)).setChecked(sms);
			add.findViewById(R.id.noticesend).performClick();
			shown(list);
			JSONObject sent = Seed.call("v2.office.notice.find", "usr_id", 2, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
			assertEquals(text + sms, sent.optString("one_content"));
			assertEquals(sms ? "1" : "0", sent.optString("is_msg"));
		}
		// Opens the SMS notice, which was sent last and so is newest.
		tapNewest(oa, text + true);
		final View detail = oa.findViewById(R.id.oaforteacherdetail);
		AppRun.waitFor(() -> text(detail, R.id.detail_detail).equals(text + true));
		assertTrue(text(detail, R.id.detail_name).startsWith("李老师"));
	}

	@Test
	public void teacherScrollsToTheEndTwiceWhileAPageLoadsAndSeesEachNoticeOnce() throws Exception {
		// Eleven notices from user 2 to receiver "3" make more than one page of ten.
		for (int i = 0; i < 11; i++)
			Seed.call("v2.office.notice.create", "usr_id", 2, "one_receiver", "3", "one_content", "值周" + i);
		Activity oa = AppRun.open(AppRun.login("teacher"), R.id.item5);
		final ListView rows = NoticeJobsTest.rows(oa, R.id.listview, 10);
		// The same pull-to-refresh view that rows found, reached through the list panel.
		PullToRefreshListView ptr = (PullToRefreshListView) oa.findViewById(R.id.oaforteacher).findViewById(R.id.listview);
		// Two scroll-to-end calls are made before the first page request can finish.
		NoticeJobsTest.scrollToEnd(ptr);
		NoticeJobsTest.scrollToEnd(ptr);
		AppRun.waitFor(() -> rows.getAdapter().getCount() > 11);
		// Sleeps and idles so that any second page load has finished and reached MainLogic before
		// the ids are checked.
		Thread.sleep(500);
		AppRun.idle();
		// ids.add returns false for a repeated id, and that id becomes the failure message.
		Set<String> ids = new HashSet<String>();
		for (OATeacher n : MainLogic.getIns().getOaTeacher())
			assertTrue(n.getId(), ids.add(n.getId()));
	}

	@Test
	public void onlyDepartmentHeadsMayCompose() throws Exception {
		Activity oa = AppRun.open(AppRun.login("teacher2"), R.id.item5);
		AppRun.idle();
		// teacher2 gets no compose button once the screen has settled.
		assertEquals(View.GONE, oa.findViewById(R.id.oaforteacher).findViewById(R.id.send).getVisibility());
	}

	/**
	 * Logs in as head, picks the school row, taps the first entry of the school panel and waits
	 * for the record panel.
	 */
	static Activity headOa(int row) throws Exception {
		Activity first = AppRun.login("head");
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, row, row);
		Activity oa = AppRun.next(first);
		((ListView) oa.findViewById(R.id.oaheadschool).findViewById(R.id.listView)).performItemClick(null, 0, 0);
		shown(oa.findViewById(R.id.oaheadrecord));
		return oa;
	}

	@Test
	public void headNotifiesParentsOfAClass() throws Exception {
		final Activity oa = headOa(0);
		oa.findViewById(R.id.oaheadrecord).findViewById(R.id.send).performClick();
		View send = oa.findViewById(R.id.oaheadsend);
		shown(send);
		String text = "家长会通知" + System.nanoTime();
		((EditText) send.findViewById(R.id.content)).setText(text);
		// Sending with text but no recipients gives "请选择收件人".
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择收件人", AppRun.toast());
		send.findViewById(R.id.btnAddPersons).performClick();
		View parents = oa.findViewById(R.id.oaheadparent);
		shown(parents);
		final ExpandableListView tree = (ExpandableListView) parents.findViewById(R.id.listview);
		// Waits for the parent tree to have groups before checkAll acts on it.
		AppRun.waitFor(() -> tree.getExpandableListAdapter().getGroupCount() > 0);
		parents.findViewById(R.id.checkAll).performClick();
		parents.findViewById(R.id.btn_sure).performClick();
		shown(send);
		send.findViewById(R.id.rightBtn).performClick();
		shown(oa.findViewById(R.id.oaheadrecord));
		tapNewest(oa, text);
		final View detail = oa.findViewById(R.id.oaheaddetail);
		AppRun.waitFor(() -> text(detail, R.id.detail_detail).equals(text));
		// Reads the head's newest class notice for school 1 from the server with limit 1.
		JSONObject sent = Seed.call("v2.headmaster.class.notice.school.self.find", "usr_id", 1, "sch_id", 1, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals(text, sent.optString("cne_content"));
		String to = Seed.call("v1.class.notice.receiver.find", "cne_id", sent.optString("cne_id")).toString();
		// The receiver list must contain both seeded pupil names.
		assertTrue(to.contains("小明") && to.contains("小刚"));
	}

	@Test
	public void headNotifiesTeachersOfADepartment() throws Exception {
		final Activity oa = headOa(1);
		oa.findViewById(R.id.oaheadrecord).findViewById(R.id.send).performClick();
		View send = oa.findViewById(R.id.oaheadsend);
		shown(send);
		send.findViewById(R.id.btnAddPersons).performClick();
		View teachers = oa.findViewById(R.id.oaheadteacher);
		shown(teachers);
		final ExpandableListView tree = (ExpandableListView) teachers.findViewById(R.id.listview);
		AppRun.waitFor(() -> tree.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		// Builds the first child row of group 0 and clicks it, which selects one teacher.
		a.getChildView(0, 0, true, null, tree).performClick();
		teachers.findViewById(R.id.btn_sure).performClick();
		shown(send);
		String text = "教师例会" + System.nanoTime();
		((EditText) send.findViewById(R.id.content)).setText(text);
		send.findViewById(R.id.rightBtn).performClick();
		shown(oa.findViewById(R.id.oaheadrecord));
		tapNewest(oa, text);
		final View detail = oa.findViewById(R.id.oaheaddetail);
		AppRun.waitFor(() -> text(detail, R.id.detail_detail).equals(text));
		// The sent notice must appear as the newest office notice of user 2.
		JSONObject mine = Seed.call("v2.office.notice.find", "usr_id", 2, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals(text, mine.optString("one_content"));
	}
}
