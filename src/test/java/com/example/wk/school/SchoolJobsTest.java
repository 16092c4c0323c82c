/*
 * Drives the school section end to end under Robolectric. Tests sign in as head or parent, open
 * the school page from the home screen's pager, and publish, read, edit and delete school news,
 * notices and the introduction. Each test either changes data through the screens and then checks
 * the stored result with Seed.call queries, or seeds data with Seed.call first and checks what the
 * screens show. Titles carry System.nanoTime() so a test can tell its own item from rows left by
 * earlier runs. The static helpers are shared, and photo() is also used by TalkJobsTest.
 */
package com.example.wk.school;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.activity.SchoolIntroductionActivity;
import com.example.wk.activity.SchoolNewsDetailActivity;
import com.example.wk.activity.SchoolNewsModifyActivity;
import com.example.wk.activity.SchoolNewsSendActivity;
import com.example.wk.application.AppApplication;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.notice.Seed;
import com.example.wkevolve.act.R;

import java.io.File;
import java.io.FileOutputStream;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {
	/** The school page (LeftFragment) of a home screen. */
	static View schoolPage(Activity home) {
		// The pager's children are scanned rather than indexed, because only the school page holds
		// a menuLayout view. The first child that does is returned.
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.menuLayout) != null)
				return pager.getChildAt(i);
		// Reached only when no pager child contains menuLayout, so a missing school page fails the
		// test here rather than with a null later.
		throw new AssertionError("no school page");
	}

	/** The head's home screen of school 1. */
	static Activity headSchool() throws Exception {
		// Signing in as head lands on a school list. Row position 6 is clicked and the screen it
		// starts is returned, which the tests treat as school 1's home.
		Activity first = AppRun.login("head");
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, 6, 6);
		return AppRun.next(first);
	}

	/**
	 * Returns the page's listView once its adapter holds at least n rows, so callers can click row
	 * 0 after the load has filled it.
	 */
	static ListView rows(View page, final int n) throws Exception {
		final ListView lv = (ListView) page.findViewById(R.id.listView);
		AppRun.waitFor(() -> lv.getAdapter().getCount() >= n);
		return lv;
	}

	/** A photo file as the camera leaves it. */
	public static String photo() throws Exception {
		// An 8 by 8 ARGB bitmap is compressed as PNG at quality 100 into a temp file. Only the
		// path is returned, the form that Bimp.drr and onGetBitmap take below.
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return photo.getPath();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * A send or edit screen is treated as done once isFinishing() turns true, and tests read the
	 * server only after this.
	 */
	static void sent(final Activity a) throws Exception {
		AppRun.waitFor(() -> a.isFinishing());
	}

	/** The screen shows again after the one it opened has closed. */
	static void backTo(Activity a) {
		// Pausing and then resuming the activity by hand runs its resume path again, so a list it
		// refills on resume is refilled. idle() then lets that work run.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		AppRun.idle();
	}

	/**
	 * Presses the positive button of the most recent alert dialog. Callers run AppRun.idle() first
	 * so the delete confirmation has been shown.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void headPublishesNewsWithPhotoAndParentReadsIt() throws Exception {
		Activity home = headSchool();
		Activity send = AppRun.open(home, R.id.sendTv2);
		String title = "运动会" + System.nanoTime();
		type(send, R.id.name, title);
		type(send, R.id.content, "全园运动会圆满结束。");
		// The photo path goes straight into Bimp.drr. onActivityResult is then called with
		// CHOOSE_IMG and result code 3 so the send screen takes the photo up as if the picker had
		// returned it.
		Bimp.drr.add(photo());
		((SchoolNewsSendActivity) send).onActivityResult(AppApplication.REQUEST_CODE.CHOOSE_IMG, 3, null);
		send.findViewById(R.id.rightBtn).performClick();
		sent(send);

		// The send screen must finish with result code 3.
		assertEquals(3, shadowOf(send).getResultCode());
		// Reads school 1's first news item with limit 1, which the assertions take to be the
		// newest. Its title must match and pho_items must hold exactly the one photo.
		JSONObject top = Seed.call("v1.school.news.find", "sch_id", 1, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals(title, top.optString("snw_title"));
		assertEquals(1, top.optJSONArray("pho_items").length());
	}

	@Test
	public void parentReadsSchoolNewsAndNotices() throws Exception {
		String title = "开放日" + System.nanoTime();
		// One news item and one notice sharing the stamped title are seeded for school 1 through
		// the PC endpoints before the parent signs in, so the lists load them.
		Seed.call("v1.pc.school.news.create", "usr_id", 1, "sch_id", 1, "id", "[1]", "snw_title", title, "snw_content", "欢迎家长参观。");
		Seed.call("v1.pc.school.notice.create", "usr_id", 1, "sch_id", 1, "id", "[1]", "snc_title", "公告" + title, "snc_content", "请准时参加。");
		Activity home = AppRun.login("parent");
		View page = schoolPage(home);
		// Row 0 is the newest news item. The detail screen fills its title after a load, so the
		// test waits for the title before reading schoolName and content.
		rows(page, 1).performItemClick(null, 0, 0);
		final Activity news = AppRun.next(home);
		AppRun.waitFor(() -> text(news, R.id.title).equals(title));
		assertEquals("阳光幼儿园", text(news, R.id.schoolName));
		assertEquals("欢迎家长参观。", text(news, R.id.content));
		// item3 switches the same page list to notices, so rows(page, 1) and row 0 now refer to
		// the notice seeded above.
		page.findViewById(R.id.item3).performClick();
		rows(page, 1).performItemClick(null, 0, 0);
		final Activity notice = AppRun.next(home);
		AppRun.waitFor(() -> text(notice, R.id.title).equals("公告" + title));
		assertEquals("请准时参加。", text(notice, R.id.content));
		// item1 opens the introduction screen, which is collected here only to check its rightBtn
		// below.
		page.findViewById(R.id.item1).performClick();
		Activity intro = AppRun.next(home);
		// Sending, deleting and editing are the head's alone.
		for (int id : new int[] {R.id.sendTv2, R.id.sendTv3, R.id.sendTv4, R.id.deleteTv2, R.id.deleteTv3, R.id.deleteTv4})
			assertFalse(page.findViewById(id).isShown());
		// The top-bar edit button must stay hidden on each screen the parent opened.
		for (Activity a : new Activity[] {news, notice, intro})
			assertFalse(a.findViewById(R.id.rightBtn).isShown());
	}

	@Test
	public void newsWithoutCreateTimeOpens() throws Exception {
		String title = "无日期" + System.nanoTime();
		Activity home = AppRun.login("parent");
		// in school 3, whose news list no test here opens; removed after
		String id = Seed.call("v1.pc.school.news.create", "usr_id", 1, "sch_id", 3, "id", "[3]", "snw_title", title, "snw_content", "内容", "snw_create_time", "").optString("snw_id");
		try {
			// The detail screen is started directly with the new snw_id in the "id" extra, because
			// the item lives in school 3 and no list here leads to it. It was created with a blank
			// snw_create_time, and the screen must still show title and content.
			final Activity news = AppRun.start(new Intent(home, SchoolNewsDetailActivity.class).putExtra("id", id));
			AppRun.waitFor(() -> text(news, R.id.title).equals(title));
			assertEquals("内容", text(news, R.id.content));
		} finally {
			// Removing the item in finally keeps it out of later runs even when an assertion
			// fails.
			Seed.call("v1.pc.school.news.remove", "id", "[" + id + "]");
		}
	}

	@Test
	public void headEditsAndDeletesNews() throws Exception {
		String title = "旧标题" + System.nanoTime();
		Seed.call("v1.pc.school.news.create", "usr_id", 1, "sch_id", 1, "id", "[1]", "snw_title", title, "snw_content", "内容");
		Activity home = headSchool();
		View page = schoolPage(home);
		ListView news = rows(page, 1);
		news.performItemClick(null, 0, 0);
		Activity detail = AppRun.next(home);
		// rightBtn on the detail screen opens the modify screen, and the test waits for the old
		// title to arrive there before typing the new one.
		final Activity modify = AppRun.open(detail, R.id.rightBtn);
		AppRun.waitFor(() -> text(modify, R.id.name).equals(title));
		type(modify, R.id.name, "新" + title);
		modify.findViewById(R.id.rightBtn).performClick();
		AppRun.waitFor(() -> modify.isFinishing());
		JSONObject top = Seed.call("v1.school.news.find", "sch_id", 1, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals("新" + title, top.optString("snw_title"));

		// deleteTv2 puts the news list into delete mode. A fresh row view for position 0 is built
		// from the adapter so its deleteBtn can be clicked, then idle() lets the confirmation
		// dialog appear.
		page.findViewById(R.id.deleteTv2).performClick();
		news.getAdapter().getView(0, null, news).findViewById(R.id.deleteBtn).performClick();
		AppRun.idle();
		confirm();
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()));
		// Once the success toast shows, the detail query for the old snw_id must return null.
		assertNull(Seed.call("v1.school.news.detail", "snw_id", top.optString("snw_id")));
	}

	@Test
	public void photoAddedThenDeletedWhileEditingNewsIsNotUploaded() throws Exception {
		String title = "照片" + System.nanoTime();
		Seed.call("v1.pc.school.news.create", "usr_id", 1, "sch_id", 1, "id", "[1]", "snw_title", title, "snw_content", "内容");
		Activity home = headSchool();
		rows(schoolPage(home), 1).performItemClick(null, 0, 0);
		final SchoolNewsModifyActivity modify = (SchoolNewsModifyActivity) AppRun.open(AppRun.next(home), R.id.rightBtn);
		AppRun.waitFor(() -> text(modify, R.id.name).equals(title));
		// A photo is added with onGetBitmap and removed again at index 0 before saving, so the
		// saved item must keep zero entries in pho_items.
		modify.onGetBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), photo());
		modify.onDeleteBitmap(0);
		modify.findViewById(R.id.rightBtn).performClick();
		sent(modify);
		JSONObject top = Seed.call("v1.school.news.find", "sch_id", 1, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals(title, top.optString("snw_title"));
		assertEquals(0, top.optJSONArray("pho_items").length());
	}

	@Test
	public void headPublishesEditsAndDeletesSchoolNotice() throws Exception {
		Activity home = headSchool();
		View page = schoolPage(home);
		// item3 makes the page show notices, and sendTv3 on the home screen opens the notice
		// sender.
		page.findViewById(R.id.item3).performClick();
		Activity send = AppRun.open(home, R.id.sendTv3);
		String title = "放假通知" + System.nanoTime();
		type(send, R.id.name, title);
		type(send, R.id.content, "五一放假三天。");
		send.findViewById(R.id.rightBtn).performClick();
		sent(send);
		final ListView list = (ListView) page.findViewById(R.id.listView);
		// The list is fetched before backTo. The wait checks that row 0's name equals the new
		// title, since a positive count alone could come from older notices.
		backTo(home);
		AppRun.waitFor(() -> list.getAdapter().getCount() > 0 && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString().equals(title));
		list.performItemClick(null, 0, 0);
		final Activity detail = AppRun.next(home);
		AppRun.waitFor(() -> text(detail, R.id.content).equals("五一放假三天。"));
		// The editor opened from the detail screen must arrive with the title already filled in;
		// only the content is changed.
		Activity edit = AppRun.open(detail, R.id.rightBtn);
		assertEquals(title, text(edit, R.id.name));
		type(edit, R.id.content, "五一放假五天。");
		edit.findViewById(R.id.rightBtn).performClick();
		sent(edit);
		JSONObject top = Seed.call("v1.school.notice.find", "sch_id", 1, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals("五一放假五天。", top.optString("snc_content"));

		// Uses the same delete flow as for news, with deleteTv3 for the notice list and the snc_id
		// read back from the find query.
		page.findViewById(R.id.deleteTv3).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).performClick();
		AppRun.idle();
		confirm();
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()));
		assertNull(Seed.call("v1.school.notice.detail", "snc_id", top.optString("snc_id")));
	}

	@Test
	public void newsForSeveralSchoolsNeedsASchool() throws Exception {
		// Row position 3 of the head's school list opens a news sender directly, one where the
		// schools are picked by hand.
		Activity first = AppRun.login("head");
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, 3, 3);
		final Activity send = AppRun.next(first);
		String title = "联合通讯" + System.nanoTime();
		type(send, R.id.name, title);
		type(send, R.id.content, "两园联合开展活动。");
		send.findViewById(R.id.rightBtn).performClick();
		// The first send without a school must stop with the choose-school toast. The same form is
		// then reused below.
		assertEquals("请选择学校", AppRun.toast());
		send.findViewById(R.id.schRel).performClick();
		View dialog = send.findViewById(R.id.dialog);
		ListView schools = (ListView) dialog.findViewById(R.id.listview);
		// Rows 0 and 1 of the school dialog are both clicked before btn_sure. Afterwards schools 1
		// and 2 must each list the title as their newest news item.
		schools.getAdapter().getView(0, null, schools).performClick();
		schools.getAdapter().getView(1, null, schools).performClick();
		dialog.findViewById(R.id.btn_sure).performClick();
		send.findViewById(R.id.rightBtn).performClick();
		sent(send);
		for (int s = 1; s <= 2; s++)
			assertEquals(title, Seed.call("v1.school.news.find", "sch_id", s, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0).optString("snw_title"));
	}

	@Test
	public void headEditsSchoolIntroduction() throws Exception {
		Activity home = headSchool();
		// item1 opens the introduction, and the wait checks its content has loaded before the
		// editor is opened and copies it.
		Activity intro = AppRun.open(home, R.id.item1);
		AppRun.waitFor(() -> text(intro, R.id.content).startsWith("阳光幼儿园"));
		final Activity edit = AppRun.open(intro, R.id.rightBtn);
		assertTrue(text(edit, R.id.content).startsWith("阳光幼儿园"));
		String text = "阳光幼儿园，快乐成长" + System.nanoTime();
		type(edit, R.id.content, text);
		edit.findViewById(R.id.rightBtn).performClick();
		// The editor's result is handed to the introduction screen by hand, with request code
		// 10005 and result code 3. The wait then requires the screen to show the new text.
		sent(edit);
		((SchoolIntroductionActivity) intro).onActivityResult(10005, 3, null);
		AppRun.waitFor(() -> text(intro, R.id.content).equals(text));
	}
}
