/*
 * Drives the class photos page of a growth record through its editor and checks what the editor is
 * started with afterwards. Each test opens a pupil's record at index 1 of the 我的班级相册 page and
 * enters editing through edit, and Growth.answer then acts on the editor the record started. A
 * photo counts as kept only when it is saved, editing is entered again, and the photo reappears
 * among the extras of the intent the record starts. One test instead rebuilds the album screen to
 * check that its content view is not doubled.
 */
package com.example.wk.growth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.wk.AppRun;
import com.example.wk.application.AppApplication;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The class photos page of a growth record, page 2: its photos reach the editor's slots. */
@RunWith(RobolectricTestRunner.class)
public class GrowthClassPhotosTest {
	/** Taps the page's edit button once the page has loaded. */
	private static void edit(final View page) throws Exception {
		// Waits on the enabled state rather than clicking at once, since that state is what marks
		// the page as loaded.
		AppRun.waitFor(() -> page.findViewById(R.id.editBtn).isEnabled());
		page.findViewById(R.id.editBtn).performClick();
	}

	@Test
	public void aPageTwoPhotoShowsInItsSlotOfTheEditor() throws Exception {
		Activity rec = Growth.pupil(Growth.pupils());
		final View page = Growth.page(rec, "我的班级相册", 1);
		edit(page);
		Growth.answer(rec, a -> {
			a.findViewById(R.id.img22).performClick();
			Growth.pickPhoto(a);
			a.findViewById(R.id.rightBtn).performClick();
		});
		edit(page);
		// The photo put in the editor's img22 comes back under the extra key img4 of the next edit
		// intent.
		assertTrue(Growth.started(rec).intent.getStringExtra("img4").startsWith("http://photos.example/f/"));
	}

	@Test
	public void theClassAlbumShowsOnceWhenTheScreenTurns() throws Exception {
		Activity rec = Growth.pupil(Growth.pupils());
		final View page = Growth.page(rec, "我的班级相册", 1);
		edit(page);
		Activity editor = AppRun.start(Growth.started(rec).intent);
		editor.findViewById(R.id.img23).performClick();
		// Item 2 of the chooser dialog starts the class album list that is opened next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Activity albums = AppRun.start(Growth.started(editor).intent);
		final ListView list = ((PullToRefreshListView) albums.findViewById(R.id.listView)).getRefreshableView();
		AppRun.waitFor(() -> list.getCount() > 1);
		list.performItemClick(null, 1, 1);
		// Recreating the album screen, as a turn of the screen does, must leave one child in its
		// content view, not two.
		Activity album = AppRun.recreate(AppRun.next(albums));
		assertEquals(1, ((ViewGroup) album.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void aClassAlbumPhotoIsSentOnceItLoads() throws Exception {
		Activity rec = Growth.pupil(Growth.pupils());
		final View page = Growth.page(rec, "我的班级相册", 1);
		edit(page);
		Growth.answer(rec, a -> {
			a.findViewById(R.id.img23).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			// Hands the editor the album's result directly, as a path extra holding a remote URL,
			// without running the album screen.
			shadowOf(a).receiveResult(Growth.started(a).intent, AppApplication.RESULT_CODE.SUCCESS,
					new Intent().putExtra("path", "http://photos.example/f/spring10.jpg"));
			Growth.sent();
			a.findViewById(R.id.rightBtn).performClick();
		});
		edit(page);
		// Here slot img23 maps to the key img5.
		assertNotNull(Growth.started(rec).intent.getStringExtra("img5"));
	}
}
