/*
 * Checks the rules the album jobs rest on, with the app start and the helpers of AlbumJobsTest:
 * only chosen photos are deleted, album lists load in pages and reload from page one after a
 * delete, and another user's albums can't be changed. setUp resets the same static photo state and
 * media store as AlbumJobsTest.
 */
package com.example.wk.activity;

import static com.example.wk.activity.AlbumJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.wk.AppRun;
import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.bean.AlbumBean;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.List;

/** The rules the album jobs rest on: choosing photos, paging album lists, others' albums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {
	@Before
	public void setUp() {
		AddPhotoActivity2Test.PATHS.clear();
		Bimp.drr.clear();
		Robolectric.setupContentProvider(AddPhotoActivity2Test.Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void onlyTheChosenSchoolPhotosAreDeleted() throws Exception {
		Activity home = headHome();
		View left = page(home, true);
		left.findViewById(R.id.item4).performClick();
		left.findViewById(R.id.sendTv4).performClick();
		answer("选择");
		Activity add = AppRun.next(home);
		pick(add, 2);
		add.findViewById(R.id.upload).performClick();
		Activity album = AppRun.next(add);
		AppRun.waitFor(() -> MainLogic.getIns().getImageList().size() == 2);
		album.findViewById(R.id.menuBtn).performClick();
		album.findViewById(R.id.manageRel).performClick();
		// Deleting with nothing chosen only prompts.
		album.findViewById(R.id.deleteBtn).performClick();
		assertEquals("请选择要删除的图片", AppRun.toast());
		GridView grid = (GridView) album.findViewById(R.id.PullToRefreshGridView_showPicture);
		int cols = ((ShiShangImageAdapter) grid.getAdapter()).getNumColumns();
		// Cells cols and cols + 1 hold the two uploads; tapping cols twice chooses and then
		// unchooses the first, so only the second is chosen.
		grid.performItemClick(null, cols, cols);
		grid.performItemClick(null, cols, cols);
		grid.performItemClick(null, cols + 1, cols + 1);
		// The image at index 0, behind cell cols, is the one expected to survive.
		String kept = MainLogic.getIns().getImageList().get(0).getId();
		album.findViewById(R.id.deleteBtn).performClick();
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()) && MainLogic.getIns().getImageList().size() == 1);
		assertEquals(kept, MainLogic.getIns().getImageList().get(0).getId());
	}

	@Test
	public void ownAlbumsComePageByPageAndADeleteReloadsFromPageOne() throws Exception {
		pageTwoThenDelete(menu(AppRun.login("parent"), R.id.item2, 30), 10);
	}

	@Test
	public void classAlbumsComePageByPageAndADeleteReloadsFromPageOne() throws Exception {
		// The second argument is the number of albums that the first page is expected to hold.
		pageTwoThenDelete(menu(AppRun.login("teacher2"), R.id.item1, 10), 50);
	}

	/** Makes one album more than a page, shows page 2 as the list's end shows, deletes the first album. */
	static void pageTwoThenDelete(Activity albums, int limit) throws Exception {
		// Makes limit + 1 albums named 相册0 to 相册limit; with limit 10 that is eleven, one more than
		// the first page.
		for (int i = 0; i <= limit; i++) {
			albums.findViewById(R.id.rightBtn).performClick();
			// The menu dialog must be showing before clickOnItem.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			answer("相册" + i);
		}
		int[] made = {0};
		// Each creation starts the add-photos screen; the counter adds one for each started intent
		// a poll finds and stops once all limit + 1 have come.
		AppRun.waitFor(() -> (made[0] += shadowOf(albums).getNextStartedActivity() != null ? 1 : 0) > limit);
		back(albums);
		// After the resume, the first page is expected to hold just limit albums.
		AppRun.waitFor(() -> MainLogic.getIns().getPhotoAlbumList().size() == limit);
		PullToRefreshListView pull = (PullToRefreshListView) albums.findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		// Reports all limit + 1 rows as visible from row 0, the list's end, then an idle scroll,
		// which asks for page 2 and its one remaining album.
		pull.onScroll(list, 0, limit + 1, limit + 1);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.waitFor(() -> MainLogic.getIns().getPhotoAlbumList().size() == limit + 1);
		choose(albums, 1);
		// Row 1 is the first album, the last one made, named with limit.
		deleteRow(list, 1);
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()) && !names(MainLogic.getIns().getPhotoAlbumList()).contains("相册" + limit));
		// The set counts each name once, so any album listed twice after the reload from page one
		// leaves fewer than limit names.
		assertEquals(limit, new HashSet<String>(names(MainLogic.getIns().getPhotoAlbumList())).size());
	}

	@Test
	public void anotherUsersAlbumsAreReadOnlyAndNamedForTheirAuthor() throws Exception {
		Activity home = AppRun.login("parent");
		// OtherActivity shows the user with id 5; its photo entry opens that user's album list.
		Activity other = AppRun.start(new Intent(home, OtherActivity.class).putExtra("usr_id", "5"));
		other.findViewById(R.id.photo_rel).performClick();
		Activity albums = AppRun.next(other);
		Activity album = open(albums, R.id.listView, "小红的画");
		// An album named 空相册 is expected to be left out of another user's list.
		assertFalse(names(MainLogic.getIns().getPhotoAlbumList()).contains("空相册"));
		assertEquals(View.GONE, albums.findViewById(R.id.rightBtn).getVisibility());
		AlbumBean ab = MainLogic.getIns().getPhotoAlbumList().get(names(MainLogic.getIns().getPhotoAlbumList()).indexOf("小红的画"));
		// The album's uploader field names its author.
		assertEquals("小红", ab.getUper());
		assertEquals(View.GONE, album.findViewById(R.id.addImg).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.rightBtn).getVisibility());
	}
}
