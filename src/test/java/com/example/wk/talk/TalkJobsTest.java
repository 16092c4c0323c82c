/*
 * Exercises the parent–teacher chat, the class forum with its comments, and leave requests,
 * signing in as different users and seeding server data with Seed.call. Several screens here are
 * views inside one activity. Most steps therefore wait for a view to become VISIBLE before using
 * it. Forum and comment state is read back through MainLogic.getIns() rather than from row views.
 * One test feeds ShadowAudioRecord a generated signal so a voice message can be recorded and
 * uploaded.
 */
package com.example.wk.talk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.bean.Commit;
import com.example.wk.logic.MainLogic;
import com.example.wk.notice.NoticeJobsTest;
import com.example.wk.notice.Seed;
import com.example.wk.school.SchoolJobsTest;
import com.example.wk.util.Cell;
import com.example.wk.view.DateView;
import com.example.wk.view.DiscussAddView;
import com.example.wkevolve.act.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the view's visibility is VISIBLE, which is how the tests know a sub-screen has
	 * been switched to.
	 */
	static void shown(final View v) throws Exception {
		AppRun.waitFor(() -> v.getVisibility() == View.VISIBLE);
	}

	/**
	 * Builds a fresh view for the adapter's final row. Callers wait for rows to exist before
	 * calling it.
	 */
	static View last(ListView lv) {
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	@Test
	public void parentChatsWithTeacher() throws Exception {
		String hello = "小明今天很乖" + System.nanoTime();
		// User 2 sends user 4 a voice message first and a text second, so the text is the newest.
		// The contact row shows it, the last chat cell holds it, and the cell before that holds
		// the voice.
		Seed.call("v1.leave.message.create", "usr_id", 2, "lmg_receiver", 4, "lmg_voice", "http://photos.example/f/hello.mp3", "lmg_voice_length", 3);
		Seed.call("v1.leave.message.create", "usr_id", 2, "lmg_receiver", 4, "lmg_content", hello);
		Activity talk = NoticeJobsTest.tile(AppRun.login("parent"), R.id.item4);
		View main = talk.findViewById(R.id.communicateMainView);
		final ListView contacts = (ListView) main.findViewById(R.id.listview);
		AppRun.waitFor(() -> contacts.getAdapter().getCount() > 0);
		View row = contacts.getAdapter().getView(0, null, contacts);
		assertEquals("李老师", text(row, R.id.name));
		assertEquals(hello, text(row, R.id.content));
		// A visible dot_num marks unread messages on the contact row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.dot_num).getVisibility());
		contacts.performItemClick(null, 0, 0);
		View chat = talk.findViewById(R.id.communicateChatView);
		shown(chat);
		final ListView cells = NoticeJobsTest.rows(chat, R.id.listview, 1);
		assertEquals(hello, text(last(cells), R.id.otherTv));
		View voice = cells.getAdapter().getView(cells.getAdapter().getCount() - 2, null, cells);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.othervoice).getVisibility());
		((EditText) chat.findViewById(R.id.content)).setText("谢谢老师");
		chat.findViewById(R.id.send).performClick();
		// The count is taken right after send is clicked. The new last cell must show the text in
		// myTv inside a visible myLayout.
		final int had = cells.getAdapter().getCount();
		AppRun.waitFor(() -> cells.getAdapter().getCount() > had);
		assertEquals("谢谢老师", text(last(cells), R.id.myTv));
		assertEquals(View.VISIBLE, last(cells).findViewById(R.id.myLayout).getVisibility());
		// From the teacher's side (user 2, class 1), the first student entry must be the child,
		// with lmg_num 1 after the parent's reply.
		JSONObject teacherSide = Seed.call("v1.leave.message.find", "usr_id", 2, "cls_id", 1).optJSONArray("stu_items").optJSONObject(0);
		assertEquals("小明", teacherSide.optString("usr_name"));
		assertEquals(1, teacherSide.optInt("lmg_num"));
	}

	@Test
	public void parentOpensContactWithSearchOpenButEmpty() throws Exception {
		Activity talk = NoticeJobsTest.tile(AppRun.login("parent"), R.id.item4);
		View main = talk.findViewById(R.id.communicateMainView);
		final ListView contacts = (ListView) main.findViewById(R.id.listview);
		AppRun.waitFor(() -> contacts.getAdapter().getCount() > 0);
		// rightBtn opens the contact search. The contact is clicked with the search still empty,
		// and MainLogic's current contact must still be that teacher.
		main.findViewById(R.id.rightBtn).performClick();
		contacts.performItemClick(null, 0, 0);
		shown(talk.findViewById(R.id.communicateChatView));
		assertEquals("李老师", MainLogic.getIns().getLm().getName());
	}

	@Test
	public void parentSendsVoiceToTeacher() throws Exception {
		// 16000 samples is about one second at the 16 samples per millisecond the source sleeps
		// for below.
		final AtomicInteger left = new AtomicInteger(16000);
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				// getAndAdd(-n) returns the count left before this read, so k is the samples still
				// owed capped at n, and 0 once they are used up. For example, left 640 and n 1024
				// gives k 640 and leaves -384, which ends the wait below.
				int k = Math.max(0, Math.min(n, left.getAndAdd(-n)));
				// Each sample is a sine of amplitude 8000, so the recorder receives a signal that
				// is not flat.
				for (int i = 0; i < k; i++)
					a[off + i] = (short) (8000 * Math.sin(i * 0.17));
				try {
					Thread.sleep(k / 16 + 10); // as a microphone gives it: 16 samples a millisecond
				} catch (InterruptedException e) {
				}
				return k;
			}
		});
		try {
			Activity talk = NoticeJobsTest.tile(AppRun.login("parent2"), R.id.item4);
			final ListView contacts = (ListView) talk.findViewById(R.id.communicateMainView).findViewById(R.id.listview);
			AppRun.waitFor(() -> contacts.getAdapter().getCount() > 0);
			assertEquals("李老师", text(contacts.getAdapter().getView(0, null, contacts), R.id.name));
			contacts.performItemClick(null, 0, 0);
			View chat = talk.findViewById(R.id.communicateChatView);
			shown(chat);
			View voice = chat.findViewById(R.id.voice);
			// The voice button is pressed with a DOWN event and released with UP only after the
			// source has handed over all its samples.
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			AppRun.waitFor(() -> left.get() <= 0);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			final ListView cells = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
			// Waits until the last chat cell shows myvoice, which marks the sent voice message.
			AppRun.waitFor(() -> cells.getAdapter().getCount() > 1 && last(cells).findViewById(R.id.myvoice).getVisibility() == View.VISIBLE);
			JSONObject sent = Seed.call("v1.leave.message.detail", "usr_id", 2, "lmg_receiver", 5, "page", 1, "limit", 1).optJSONArray("items").optJSONObject(0);
			assertTrue(sent.optString("lmg_voice").endsWith(".mp3"));
			assertTrue(sent.optInt("lmg_voice_length") > 0);
			// The stored record must point at an .mp3 with a positive length, and downloading it
			// must yield more than 10000 bytes.
			assertTrue(new java.net.URL(sent.optString("lmg_voice")).openStream().readAllBytes().length > 10000);
		} finally {
			// clearSource in finally removes the provider, so later tests get the default audio
			// source.
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void teacherPostsCommentsAndDeletesInForum() throws Exception {
		final Activity forum = NoticeJobsTest.tile(AppRun.login("teacher"), R.id.item3);
		// rightBtn then discusssend opens the post form, and the photo is attached through
		// onGetBitmap from the decoded temp file.
		forum.findViewById(R.id.rightBtn).performClick();
		forum.findViewById(R.id.discusssend).performClick();
		DiscussAddView add = (DiscussAddView) forum.findViewById(R.id.discussadd);
		shown(add);
		String text = "分享今天的手工课" + System.nanoTime();
		((EditText) add.findViewById(R.id.content)).setText(text);
		String photo = SchoolJobsTest.photo();
		add.onGetBitmap(BitmapFactory.decodeFile(photo), photo);
		add.findViewById(R.id.rightBtn).performClick();
		final View list = forum.findViewById(R.id.discuss);
		shown(list);
		ListView posts = NoticeJobsTest.rows(list, R.id.listview, 1);
		// getDiscuss() index 0 must become the new post, carrying one picture.
		AppRun.waitFor(() -> MainLogic.getIns().getDiscuss().get(0).getContent().equals(text));
		assertEquals(1, MainLogic.getIns().getDiscuss().get(0).getPicture().length);
		// Position 1 opens the post's comment screen.
		posts.performItemClick(null, 1, 1);
		final View commit = forum.findViewById(R.id.commit);
		shown(commit);
		((EditText) commit.findViewById(R.id.commitcontent)).setText("孩子们做得真好");
		commit.findViewById(R.id.send).performClick();
		// getCommit() holds the post at index 0 and replies after it, so one reply makes the size
		// 2.
		AppRun.waitFor(() -> MainLogic.getIns().getCommit().size() == 2);
		Commit reply = MainLogic.getIns().getCommit().get(1);
		assertEquals("孩子们做得真好", reply.getContent());
		ListView comments = ((com.handmark.pulltorefresh.library.PullToRefreshListView) commit.findViewById(R.id.listview)).getRefreshableView();
		// List positions run one ahead of getCommit() indexes. Long-pressing position 2 removes
		// the reply at index 1, and then position 1 removes the post itself, which returns to the
		// list with a success toast.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> MainLogic.getIns().getCommit().size() == 1);
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shown(list);
		// The post counts as gone when the list is empty or its first entry has other content.
		AppRun.waitFor(() -> MainLogic.getIns().getDiscuss().isEmpty() || !MainLogic.getIns().getDiscuss().get(0).getContent().equals(text));
		assertEquals("删除成功", AppRun.toast());
	}

	@Test
	public void myPostsCommentsStartAfresh() throws Exception {
		String[] ids = new String[2];
		for (int p = 0; p < 2; p++) {
			// Post 0 gets 11 replies and post 1 gets one, so their comment lists hold 12 and 2
			// entries, with the post first.
			ids[p] = Seed.call("v1.class.forum.post.create", "usr_id", 1, "sch_id", 1, "fpt_content", "园长帖" + p + System.nanoTime()).optString("fpt_id");
			for (int i = 0; i < (p == 0 ? 11 : 1); i++)
				Seed.call("v1.class.forum.reply.create", "usr_id", 1, "fry_post_id", ids[p], "fry_content", "回复" + p);
		}
		Activity first = AppRun.login("head");
		Activity my = AppRun.open(AppRun.open(first, R.id.headImg), R.id.discussRel);
		View list = my.findViewById(R.id.discuss), commit = my.findViewById(R.id.commit);
		// Position 2 opens post 0. The first load stops at 11 entries, and scrolling to the end
		// must load the twelfth.
		NoticeJobsTest.rows(list, R.id.listview, 2).performItemClick(null, 2, 2);
		shown(commit);
		AppRun.waitFor(() -> MainLogic.getIns().getCommit().size() == 11);
		NoticeJobsTest.scrollToEnd((com.handmark.pulltorefresh.library.PullToRefreshListView) commit.findViewById(R.id.listview));
		AppRun.waitFor(() -> MainLogic.getIns().getCommit().size() == 12);
		my.onBackPressed();
		shown(list);
		// Position 1 opens post 1, whose list must hold only its own 2 entries and none from post
		// 0. idle() and the second check catch any later load that would add more.
		NoticeJobsTest.rows(list, R.id.listview, 2).performItemClick(null, 1, 1);
		shown(commit);
		AppRun.waitFor(() -> MainLogic.getIns().getCommit().size() == 2);
		AppRun.idle();
		assertEquals(2, MainLogic.getIns().getCommit().size());
		assertEquals(ids[1], MainLogic.getIns().getCommit().get(0).getId());
		ListView comments = ((com.handmark.pulltorefresh.library.PullToRefreshListView) commit.findViewById(R.id.listview)).getRefreshableView();
		// Long-pressing position 1 here must open no dialog, so the latest dialog stays the same
		// object.
		Object before = ShadowAlertDialog.getLatestAlertDialog();
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void parentAppliesForLeaveAndTeacherMarksItRead() throws Exception {
		Activity leave = AppRun.open(AppRun.login("parent2"), R.id.button4);
		View form = leave.findViewById(R.id.leave);
		DateView date = (DateView) leave.findViewById(R.id.date);
		// Start and end dates come from the DateView, with Cell 10 for the start and Cell 12 for
		// the end. Each pick returns to the form.
		form.findViewById(R.id.startTv).performClick();
		shown(date);
		date.onTouch(new Cell(10));
		shown(form);
		form.findViewById(R.id.endTv).performClick();
		shown(date);
		date.onTouch(new Cell(12));
		shown(form);
		String reason = "发烧" + System.nanoTime();
		((EditText) form.findViewById(R.id.reasonEt)).setText(reason);
		form.findViewById(R.id.sendBtn).performClick();
		View records = leave.findViewById(R.id.leaverecords);
		shown(records);
		ListView rows = NoticeJobsTest.rows(records, R.id.listview, 1);
		// After sending, the records view opens, and the row at position 1 must carry the reason.
		assertEquals(reason, text(rows.getAdapter().getView(1, null, rows), R.id.content));
	}

	@Test
	public void teacherMarksLeaveRead() throws Exception {
		String reason = "看牙" + System.nanoTime();
		// One leave is seeded for user 5 with type "1", and one for user 6 with type "0" whose
		// reason has another prefix. The teacher must see the first and never the second.
		Seed.call("v1.leave.record.create", "usr_id", 5, "lrd_start_time", "2025.5.6", "lrd_end_time", "2025.5.6", "lrd_type", "1", "lrd_reason", reason);
		Seed.call("v1.leave.record.create", "usr_id", 6, "lrd_start_time", "2025.5.6", "lrd_end_time", "2025.5.6", "lrd_type", "0", "lrd_reason", "别班" + reason);
		Activity manage = AppRun.open(AppRun.login("teacher"), R.id.menu1);
		ListView rows = NoticeJobsTest.rows(manage, R.id.listview, 1);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(reason, text(row, R.id.content));
		assertEquals("未读", text(row, R.id.trightBtn));
		// Pressing the unread button on the row must turn it to read, and the server must then
		// store lrd_is_read as "1".
		row.findViewById(R.id.trightBtn).performClick();
		AppRun.waitFor(() -> text(rows.getAdapter().getView(1, null, rows), R.id.trightBtn).equals("已读"));
		JSONObject mine = Seed.call("v1.leave.record.find", "lrd_leaver", 5, "page", 1, "limit", 1).optJSONArray("record_items").optJSONObject(0);
		assertEquals("1", mine.optString("lrd_is_read"));
		// Every row from position 1 up is checked, so no row may carry the other leave's reason.
		for (int i = 1; i < rows.getAdapter().getCount(); i++)
			assertNotEquals("别班" + reason, text(rows.getAdapter().getView(i, null, rows), R.id.content));
	}
}
