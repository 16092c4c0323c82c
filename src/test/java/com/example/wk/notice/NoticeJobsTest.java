/*
 * Robolectric tests cover class notices: reading and replying, read statistics with reminder and
 * delete, paging, the checks before sending, the head's class filter and the system notice opened
 * from a push. Records are first put on the server with Seed.call. The app is then driven through
 * AppRun and read back from its views, from MainLogic's cached lists, or again through Seed. The
 * static helpers rows, tile, scrollToEnd and sendClassNotice are also called from other test
 * classes, so their waits and return values are shared. Seeded texts end in System.nanoTime(), so
 * a test can tell its own notice from others.
 */
package com.example.wk.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.activity.LoginActivity;
import com.example.wk.bean.ClassNotice;
import com.example.wk.growth.Growth;
import com.example.wk.logic.MainLogic;
import com.example.wk.timepicker.WheelView;
import com.example.wk.util.Constant;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
	/** The list a pull-to-refresh view wraps, once it shows more than n rows (its header is row 0). */
	public static ListView rows(Activity a, int id, final int n) throws Exception {
		// Delegates with the window's decor view as root, so the id is found anywhere in the
		// activity.
		return rows(a.getWindow().getDecorView(), id, n);
	}

	/**
	 * Also waits for a non-null adapter, since the list may have none before its first load. The
	 * bound n is exclusive: n = 10 needs eleven rows.
	 */
	public static ListView rows(View root, int id, final int n) throws Exception {
		final ListView lv = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
		AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > n);
		return lv;
	}

	/** Taps a tile of the home screen (not of the school page beside it) and returns the screen it opens. */
	public static Activity tile(Activity home, int id) throws Exception {
		// Scans every pager page and skips any page that holds menuLayout. A click happens on each
		// remaining page that holds the id, and the activity started from home is returned, so the
		// tap must start one.
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.menuLayout) == null && pager.getChildAt(i).findViewById(id) != null)
				pager.getChildAt(i).findViewById(id).performClick();
		return AppRun.next(home);
	}

	/** Scrolls a pull-to-refresh list to its last row, which loads the next page. */
	public static void scrollToEnd(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// onScroll with first visible 0 and a visible count equal to the row count puts the last
		// row in view. State 0 is SCROLL_STATE_IDLE, the same call PeopleJobsTest makes with the
		// named constant.
		ptr.onScroll(lv, 0, lv.getCount(), lv.getCount());
		ptr.onScrollStateChanged(lv, 0);
	}

	/** The "N回复" label of a notice list's row. */
	static String replies(ListView lv, int row) {
		// Builds the row view fresh from the adapter, so the label reflects the adapter's current
		// data even for a row off screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.count)).getText().toString();
	}

	/**
	 * Creates a notice from user 2 to the given receiver ids with a unique text. optString yields
	 * an empty id if the response lacks cne_id.
	 */
	static String seedNotice(Object... to) throws Exception {
		String text = "带水彩笔" + System.nanoTime();
		return Seed.call("v2.class.notice.create", "usr_id", 2, "cnr_receiver", new JSONArray(to), "cne_content", text).optString("cne_id");
	}

	@Test
	public void parentReadsAndRepliesToClassNotice() throws Exception {
		// Gives the parent's list at least one notice after position 0.
		seedNotice(4);
		Activity main = AppRun.open(AppRun.login("parent"), R.id.item0);
		rows(main, R.id.listview, 1).performItemClick(null, 1, 1);
		final Activity reply = AppRun.next(main);
		// The content arrives after the detail loads, so the wait matches the seeded prefix rather
		// than reading the view at once.
		AppRun.waitFor(() -> ((TextView) reply.findViewById(R.id.content)).getText().toString().startsWith("带水彩笔"));
		((EditText) reply.findViewById(R.id.replyEt)).setText("收到");
		reply.findViewById(R.id.sendBtn).performClick();
		final ListView replies = (ListView) reply.findViewById(R.id.listview);
		AppRun.waitFor(() -> replies.getAdapter().getCount() == 1);
		assertEquals("小明：收到", replies.getAdapter().getItem(0));
		// Result code 3 is the code the list screen is later given back through receiveResult.
		assertEquals(3, shadowOf(reply).getResultCode());
	}

	@Test
	public void senderSeesWhoReadRemindsAndDeletes() throws Exception {
		// Receiver 4 opens the detail and replies while receiver 5 does neither. That leads to one
		// reply, the "1回复" label, and one read plus one unread in the statistics title.
		String id = seedNotice(4, 5);
		Seed.call("v1.class.notice.detail", "usr_id", 4, "cne_id", id);
		Seed.call("v1.class.notice.reply.create", "usr_id", 4, "cne_id", id, "cny_content", "好的");
		Activity main = AppRun.open(AppRun.login("teacher"), R.id.item0);
		ListView lv = rows(main, R.id.listview, 1);
		assertEquals("1回复", replies(lv, 1));
		lv.performItemClick(null, 1, 1);
		Activity reply = AppRun.next(main);
		reply.findViewById(R.id.tongjiBtn).performClick();
		// The statistics dialog appears only after its data loads, so the wait checks the title
		// prefix.
		AppRun.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("已读"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已读1人，未读1人", shadowOf(d).getTitle().toString());
		// Pressing the positive button of the statistics dialog must end in the "已提醒" toast.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> "已提醒".equals(AppRun.toast()));
		reply.findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> reply.isFinishing());
		assertEquals(3, shadowOf(reply).getResultCode());
		// After deletion the detail call has no data object, and optJSONObject returns null.
		assertNull(Seed.call("v1.class.notice.detail", "usr_id", 4, "cne_id", id));
		// Remembers the cached top notice, seeds a newer one, then hands result code 3 back to the
		// list. The wait ends when the cached top entry has changed, which shows the list
		// reloaded.
		final String gone = MainLogic.getIns().getClassNotice().get(0).getContent();
		seedNotice(4);
		shadowOf(main).receiveResult(reply.getIntent(), 3, null);
		AppRun.waitFor(() -> !MainLogic.getIns().getClassNotice().get(0).getContent().equals(gone));
		// The new top notice has no replies yet.
		assertEquals("0回复", replies(lv, 1));
	}

	@Test
	public void listPagesTenAtATime() throws Exception {
		// Eleven notices for receiver 5 make more than one page of ten.
		for (int i = 0; i < 11; i++)
			seedNotice(5);
		Activity main = AppRun.open(AppRun.login("parent2"), R.id.item0);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.listview);
		final ListView lv = rows(main, R.id.listview, 10);
		// The first page shows ten notices plus position 0, so the count is exactly eleven
		// although the server holds more.
		assertEquals(11, lv.getAdapter().getCount());
		// Reads the server total in one page of up to 100.
		int all = Seed.call("v2.class.notice.find", "usr_id", 5, "usr_role", 3, "page", 1, "limit", 100).optInt("total");
		// Rows minus position 0 are the notices shown. Each pass scrolls and waits for the count
		// to grow until all notices are listed.
		while (lv.getAdapter().getCount() - 1 < all) {
			final int had = lv.getAdapter().getCount();
			scrollToEnd(ptr);
			AppRun.waitFor(() -> lv.getAdapter().getCount() > had);
		}
		// A scroll past the end gives the no-more-data toast and adds no row.
		scrollToEnd(ptr);
		assertEquals("没有更多数据", AppRun.toast());
		assertEquals(all + 1, lv.getAdapter().getCount());
	}

	/** Sends a class notice with its SMS box ticked from the teacher's home to the whole class; returns its text. */
	public static String sendClassNotice(Activity home) throws Exception {
		// Opens the notice list from item0, then the compose screen from its noticesend button.
		// Inside the compose screen the same id is the send button.
		final Activity add = AppRun.open(AppRun.open(home, R.id.item0), R.id.noticesend);
		add.findViewById(R.id.btnAddPersons).performClick();
		AppRun.waitFor(() -> add.findViewById(R.id.studentListDialogView).getVisibility() == View.VISIBLE);
		// checkAll followed by btn_sure picks every pupil as a recipient.
		add.findViewById(R.id.checkAll).performClick();
		add.findViewById(R.id.btn_sure).performClick();
		String text = "明天春游" + System.nanoTime();
		((EditText) add.findViewById(R.id.content)).setText(text);
		((CheckBox) add.findViewById(R.id.checkBox_isMs)).setChecked(true);
		add.findViewById(R.id.noticesend).performClick();
		AppRun.waitFor(() -> add.isFinishing());
		assertEquals(3, shadowOf(add).getResultCode());
		return text;
	}

	@Test
	public void teacherSendsClassNotice() throws Exception {
		String text = sendClassNotice(AppRun.login("teacher"));
		// Reads the first item of a one-item page for class 1, taken as the notice just sent.
		JSONObject sent = Seed.call("v2.class.notice.find", "usr_id", 2, "cls_id", 1, "usr_role", 2, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals(text, sent.optString("cne_content"));
		assertEquals("1", sent.optString("is_msg"));
		// Receivers must number as many as the pupils cached in MainLogic, since checkAll picked
		// all of them.
		assertEquals(MainLogic.getIns().getStudent().length, Seed.call("v1.class.notice.receiver.find", "cne_id", sent.optString("cne_id")).optJSONArray("items").length());
		assertEquals(0, sent.optInt("cne_count"));
	}

	@Test
	public void sendChecksRecipientsTextAndLength() throws Exception {
		final Activity add = AppRun.open(AppRun.open(AppRun.login("teacher"), R.id.item0), R.id.noticesend);
		add.findViewById(R.id.noticesend).performClick();
		assertEquals("收件人不能为空", AppRun.toast());
		add.findViewById(R.id.btnAddPersons).performClick();
		AppRun.waitFor(() -> add.findViewById(R.id.studentListDialogView).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.checkAll).performClick();
		add.findViewById(R.id.btn_sure).performClick();
		((EditText) add.findViewById(R.id.content)).setText("   ");
		add.findViewById(R.id.noticesend).performClick();
		assertEquals("内容不能为空", AppRun.toast());
		// hintTv stays hidden until the text exceeds MESSAGE_LENGTH. The next line builds
		// MESSAGE_LENGTH + 1 characters by filling a zero char array and replacing every char.
		assertEquals(View.GONE, add.findViewById(R.id.hintTv).getVisibility());
		((EditText) add.findViewById(R.id.content)).setText(new String(new char[Constant.MESSAGE_LENGTH + 1]).replace('\0', '字'));
		assertEquals(View.VISIBLE, add.findViewById(R.id.hintTv).getVisibility());
		// Nothing so far has closed the compose screen.
		assertFalse(add.isFinishing());
	}

	/**
	 * Linear search of MainLogic's cached notices for exact content. Returns false on an empty
	 * list.
	 */
	static boolean listed(String text) {
		for (ClassNotice n : MainLogic.getIns().getClassNotice())
			if (n.getContent().equals(text))
				return true;
		return false;
	}

	@Test
	public void headFiltersNoticesByClass() throws Exception {
		final String mid = "中班种花" + System.nanoTime();
		// User 3 sends to receiver 6, and seedNotice sends from user 2 to receiver 4. The head's
		// school-wide list therefore holds both, with the second one as newest.
		Seed.call("v2.class.notice.create", "usr_id", 3, "cnr_receiver", new JSONArray().put(6), "cne_content", mid);
		seedNotice(4);
		Activity first = AppRun.login("head");
		final ListView schools = (ListView) first.findViewById(R.id.schoolList);
		// Waits for more than six schools, then picks row 6.
		AppRun.waitFor(() -> schools.getCount() > 6);
		schools.performItemClick(null, 6, 6);
		Activity home = AppRun.next(first);
		AppRun.waitFor(() -> MainLogic.getIns().getSglist().size() > 0);
		Growth.tile(home, R.id.item1, 3);
		final Activity main = AppRun.next(home);
		rows(main, R.id.listview, 2);
		final String newest = MainLogic.getIns().getClassNotice().get(0).getContent();
		assertTrue(newest.startsWith("带水彩笔") && listed(mid));
		// On this screen noticesend opens a class picker dialog, not a compose screen. Its first
		// child is a WheelView set to item 1.
		main.findViewById(R.id.noticesend).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setCurrentItem(1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the filter, the mid class notice is cached and the newest one, sent to another
		// class, is gone.
		AppRun.waitFor(() -> listed(mid) && !listed(newest));
		assertEquals("中班中一班", ((TextView) main.findViewById(R.id.classname)).getText().toString());
		assertEquals("3", MainLogic.getIns().getCurClass().getId());
	}

	@Test
	public void systemNoticeOpensFromPush() throws Exception {
		AppRun.login("parent");
		// Starts the login screen with TITLE 106, as a push would, after an earlier login. Login
		// forwards to home, and home forwards to the system notice screen.
		Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("TITLE", "106"));
		Activity home = AppRun.next(login);
		final Activity sys = AppRun.next(home);
		rows(sys, R.id.listview, 1).performItemClick(null, 1, 1);
		final View detail = sys.findViewById(R.id.noticedetail);
		AppRun.waitFor(() -> detail.getVisibility() == View.VISIBLE);
		// Reads the top system notice for role 3 from the server to compare with the detail view.
		JSONObject top = Seed.call("v1.notice.find", "usr_role", 3, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
		assertEquals(top.optString("sne_title"), ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals(top.optString("sne_content"), ((TextView) detail.findViewById(R.id.content)).getText().toString());
		// Back with the detail open hides the detail instead of finishing the activity.
		sys.onBackPressed();
		assertFalse(sys.isFinishing());
		assertEquals(View.GONE, detail.getVisibility());
	}
}
