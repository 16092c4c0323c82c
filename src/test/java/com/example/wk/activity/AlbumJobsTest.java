/*
 * Drives the album screens as users do: from a login through AppRun to the home, the album lists,
 * the add-photos screen, the album and the photo viewer, each next screen taken with AppRun.next.
 * Loads finish after the clicks that start them, so steps first wait with AppRun.waitFor on a
 * toast or on the lists held by the MainLogic singleton. Photos come from AddPhotoActivity2Test's
 * Media store, filled with real JPEG files by takePhoto and pick. The static helpers at the end
 * are imported by AlbumRulesTest too.
 */
package com.example.wk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.bean.AlbumBean;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.PhotoReplyBean;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.imgpicker.ImageGridActivity;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.MyPullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The album jobs from the start: school, class and personal albums, adding photos, the viewers. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
	@Before
	public void setUp() {
		// Clearing the static list and selection keeps earlier tests' photos out of the store and
		// out of the chosen set.
		AddPhotoActivity2Test.PATHS.clear();
		Bimp.drr.clear();
		Robolectric.setupContentProvider(AddPhotoActivity2Test.Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void headCreatesSchoolAlbumAddsPhotoRenamesAndDeletesIt() throws Exception {
		Activity home = headHome();
		View left = page(home, true);
		left.findViewById(R.id.item4).performClick();
		left.findViewById(R.id.sendTv4).performClick();
		// Names the new album in the dialog that sendTv4 opened; creating it leads to the
		// add-photos screen.
		answer("运动会");
		Activity add = AppRun.next(home);
		takePhoto(add);
		add.findViewById(R.id.upload).performClick();
		Activity album = AppRun.next(add);
		// The album's image list fills after the screen opens, so the grid is read only once it
		// holds the one upload.
		AppRun.waitFor(() -> MainLogic.getIns().getImageList().size() == 1);
		GridView grid = (GridView) album.findViewById(R.id.PullToRefreshGridView_showPicture);
		int cols = ((ShiShangImageAdapter) grid.getAdapter()).getNumColumns();
		// Position cols is the first cell of the grid's second row, where the test expects the
		// single photo; with four columns that is position 4. The viewer's counter should then
		// read 1/1.
		grid.performItemClick(null, cols, cols);
		assertEquals("1/1", ((TextView) AppRun.next(album).findViewById(R.id.wk)).getText().toString());
		// The rename uses the same name dialog as creation; the title is checked only after the
		// success toast.
		album.findViewById(R.id.editRel).performClick();
		answer("秋季运动会");
		AppRun.waitFor(() -> "修改成功".equals(AppRun.toast()));
		assertEquals("秋季运动会", ((TextView) album.findViewById(R.id.albumName)).getText().toString());
		album.finish();
		// After the album closes and the home resumes, the wait expects the school album list to
		// hold the new name.
		back(home);
		AppRun.waitFor(() -> names(MainLogic.getIns().getPhotoAlbumList2()).contains("秋季运动会"));
		// names keeps the list's order, so this index is also the row in the delete list.
		int row = names(MainLogic.getIns().getPhotoAlbumList2()).indexOf("秋季运动会");
		assertTrue(MainLogic.getIns().getPhotoAlbumList2().get(row).getPhotos()[0].endsWith("1.jpg"));
		// deleteTv4 puts the list in edit mode, where rows show a delete button.
		left.findViewById(R.id.deleteTv4).performClick();
		deleteRow((ListView) left.findViewById(R.id.listView), row);
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()) && !names(MainLogic.getIns().getPhotoAlbumList2()).contains("秋季运动会"));
	}

	@Test
	public void headTurnsTheScreenInASchoolAlbum() throws Exception {
		// Uses row 7 of the school list, one past the row that headHome takes.
		Activity schools = AppRun.login("head");
		((ListView) schools.findViewById(R.id.schoolList)).performItemClick(null, 7, 7);
		View left = page(AppRun.next(schools), true);
		left.findViewById(R.id.item4).performClick();
		AppRun.waitFor(() -> names(MainLogic.getIns().getPhotoAlbumList2()).contains("毕业照"));
		int row = names(MainLogic.getIns().getPhotoAlbumList2()).indexOf("毕业照");
		((ListView) left.findViewById(R.id.listView)).performItemClick(null, row, row);
		// The page's context is the activity the album opens from; recreate rebuilds the album
		// screen, as turning the screen does, and the name must survive it.
		Activity album = AppRun.recreate(AppRun.next((Activity) left.getContext()));
		assertEquals("毕业照", ((TextView) album.findViewById(R.id.albumName)).getText().toString());
	}

	@Test
	public void teacherAddsPhotosFromTheGalleryToAClassAlbum() throws Exception {
		Activity album = open(menu(AppRun.login("teacher"), R.id.item1, 10), R.id.listView, "春游");
		GridView grid = grid(album);
		AppRun.waitFor(() -> grid.getAdapter().getCount() > 0);
		// The count before adding; the same grid object must grow by exactly the two picked
		// photos.
		int before = grid.getAdapter().getCount();
		album.findViewById(R.id.addImg).performClick();
		Activity add = AppRun.next(album);
		pick(add, 2);
		add.findViewById(R.id.upload).performClick();
		// Opened from an album, the add screen closes on upload instead of opening an album as in
		// the creating tests.
		assertTrue(add.isFinishing());
		AppRun.waitFor(() -> grid.getAdapter().getCount() == before + 2);
	}

	@Test
	public void teacherCreatesClassAlbumAddsPhotoRenamesAndDeletesIt() throws Exception {
		Activity albums = menu(AppRun.login("teacher"), R.id.item1, 10);
		choose(albums, 0);
		answer("元旦");
		Activity add = AppRun.next(albums);
		takePhoto(add);
		add.findViewById(R.id.upload).performClick();
		Activity album = AppRun.next(add);
		AppRun.waitFor(() -> grid(album).getAdapter().getCount() == 1);
		// rightBtn opens the album's menu and menuBtn1 its edit screen, whose result carries the
		// new name back to the title.
		album.findViewById(R.id.rightBtn).performClick();
		album.findViewById(R.id.menuBtn1).performClick();
		Activity edit = AppRun.next(album);
		((EditText) edit.findViewById(R.id.nameEt)).setText("元旦联欢");
		edit.findViewById(R.id.rightBtn).performClick();
		result(album, edit);
		assertEquals("元旦联欢", ((TextView) album.findViewById(R.id.wk)).getText().toString());
		album.finish();
		back(albums);
		AppRun.waitFor(() -> names(MainLogic.getIns().getPhotoAlbumList()).contains("元旦联欢"));
		// Entry 1 turns on managing; the album at index i of getPhotoAlbumList is row i + 1 of the
		// refreshable list.
		choose(albums, 1);
		deleteRow(((PullToRefreshListView) albums.findViewById(R.id.listView)).getRefreshableView(),
				names(MainLogic.getIns().getPhotoAlbumList()).indexOf("元旦联欢") + 1);
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()) && !names(MainLogic.getIns().getPhotoAlbumList()).contains("元旦联欢"));
	}

	@Test
	public void headSeesClassAlbumsOfTheSchoolByClassAndOpensOne() throws Exception {
		Activity albums = menu(headHome(), R.id.item7, 6);
		AppRun.waitFor(() -> names(MainLogic.getIns().getPhotoAlbumList()).contains("春游"));
		MainLogic.getIns().getPhotoAlbumList().clear();
		// Emptying the list makes the open below wait for the load after the class dialog, not the
		// first one; the dialog's positive button is pressed only once sglist has entries.
		AppRun.waitFor(() -> MainLogic.getIns().getSglist().size() > 0);
		albums.findViewById(R.id.rightBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity album = open(albums, R.id.listview, "春游");
		AppRun.waitFor(() -> grid(album).getAdapter().getCount() > 0);
		// A head only views class albums: the add and menu buttons are gone.
		assertEquals(View.GONE, album.findViewById(R.id.addImg).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.rightBtn).getVisibility());
	}

	@Test
	public void parentCreatesOwnAlbumAddsPhotoDeletesItInTheViewerAndDeletesTheAlbum() throws Exception {
		Activity albums = menu(AppRun.login("parent"), R.id.item2, 30);
		choose(albums, 0);
		answer("周末");
		Activity add = AppRun.next(albums);
		takePhoto(add);
		add.findViewById(R.id.upload).performClick();
		Activity album = AppRun.next(add);
		GridView grid = grid(album);
		AppRun.waitFor(() -> grid.getAdapter().getCount() == 1);
		// In this album grid the photo is at position 0.
		grid.performItemClick(null, 0, 0);
		Activity viewer = AppRun.next(album);
		viewer.findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait for an empty grid depends on the viewer's result being passed back.
		result(album, viewer);
		AppRun.waitFor(() -> grid.getAdapter().getCount() == 0);
		album.findViewById(R.id.rightBtn).performClick();
		album.findViewById(R.id.menuBtn1).performClick();
		Activity edit = AppRun.next(album);
		edit.findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		result(album, edit);
		// Deleting the album on the edit screen finishes the album screen as well.
		assertTrue(album.isFinishing());
		back(albums);
		AppRun.waitFor(() -> !names(MainLogic.getIns().getPhotoAlbumList()).contains("周末"));
	}

	@Test
	public void parentUnselectsAPhotoOfOwnAlbumAndNothingIsDeleted() throws Exception {
		// parent2's album is expected to hold a single photo.
		Activity album = open(menu(AppRun.login("parent2"), R.id.item2, 30), R.id.listView, "小红的画");
		GridView grid = grid(album);
		AppRun.waitFor(() -> grid.getAdapter().getCount() == 1);
		album.findViewById(R.id.rightBtn).performClick();
		album.findViewById(R.id.menuBtn2).performClick();
		// The second tap unselects the photo, so the delete has nothing chosen and only shows its
		// prompt.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		album.findViewById(R.id.delBtn).performClick();
		assertEquals("请选择要删除的图片", AppRun.toast());
	}

	@Test
	public void parentLikesAndCommentsAClassPhoto() throws Exception {
		Activity album = open(menu(AppRun.login("parent"), R.id.item1, 22), R.id.listView, "春游");
		AppRun.waitFor(() -> grid(album).getAdapter().getCount() > 0);
		grid(album).performItemClick(null, 0, 0);
		Activity viewer = AppRun.next(album);
		// A parent cannot delete class photos in the viewer.
		assertEquals(View.GONE, viewer.findViewById(R.id.deleteBtn).getVisibility());
		TextView zan = (TextView) viewer.findViewById(R.id.zanTv);
		zan.performClick();
		// The like is done once the counter is selected and reads 1.
		AppRun.waitFor(() -> zan.isSelected() && "1".equals(zan.getText().toString()));
		((EditText) viewer.findViewById(R.id.replyEt)).setText("真好看");
		viewer.findViewById(R.id.sendBtn).performClick();
		ListView replies = (ListView) viewer.findViewById(R.id.listView);
		// The reply appears as the list's only row.
		AppRun.waitFor(() -> replies.getAdapter().getCount() == 1);
		assertEquals("真好看", ((PhotoReplyBean) replies.getAdapter().getItem(0)).getContent());
	}

	/** The head's home for the first school of the school list. */
	static Activity headHome() throws Exception {
		Activity first = AppRun.login("head");
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, 6, 6);
		return AppRun.next(first);
	}

	/** A page of a home screen: the school page (left) or the main menu. */
	static View page(Activity home, boolean left) {
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.viewpager);
		// The left page is the child that holds item42; null if no child does.
		for (int i = 0; i < pager.getChildCount(); i++)
			if ((pager.getChildAt(i).findViewById(R.id.item42) != null) == left)
				return pager.getChildAt(i);
		return null;
	}

	/** Opens an entry of the main menu once the home screen has loaded the school's menu. */
	static Activity menu(Activity home, int item, int menuId) throws Exception {
		// The tile is clicked only after the menu row for menuId has been stored as enabled.
		AppRun.waitFor(() -> MenuBean.isEnable(menuId));
		page(home, false).findViewById(item).performClick();
		return AppRun.next(home);
	}

	/** Chooses an entry of an album list's menu (0 new album, 1 manage). */
	static void choose(Activity albums, int entry) {
		albums.findViewById(R.id.rightBtn).performClick();
		// Lets the menu dialog show before its entry is clicked.
		AppRun.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	/** Opens the named album once the album list shows it. */
	static Activity open(Activity albums, int listId, String name) throws Exception {
		// The click position is the album's index plus one, the same offset that deleteRow's
		// callers use.
		AppRun.waitFor(() -> names(MainLogic.getIns().getPhotoAlbumList()).contains(name));
		((PullToRefreshListView) albums.findViewById(listId)).getRefreshableView()
				.performItemClick(null, names(MainLogic.getIns().getPhotoAlbumList()).indexOf(name) + 1, 0);
		return AppRun.next(albums);
	}

	static GridView grid(Activity album) {
		return ((MyPullToRefreshGridView) album.findViewById(R.id.gridview)).getRefreshableView();
	}

	/** Types into the text field of the dialog now shown and presses its OK button. */
	static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.name)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Presses the delete button of a list row (edit mode) and confirms. */
	static void deleteRow(ListView list, int position) {
		// A row built fresh from the adapter has its delete button even when that row is not on
		// screen.
		list.getAdapter().getView(position, null, list).findViewById(R.id.deleteBtn).performClick();
		// Idling shows the confirm dialog, so getLatestAlertDialog returns it.
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until {@code a} finishes and hands its result to the screen that opened it. */
	static void result(Activity from, Activity a) throws Exception {
		AppRun.waitFor(() -> a.isFinishing());
		// Passes the finished screen's intent, result code and data to its opener, as a real
		// return would.
		shadowOf(from).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Comes back to a screen: its pause and resume, as when the screen above it closes. */
	static void back(Activity a) {
		// Pause, then resume, the order a screen goes through when the one above it closes.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		AppRun.idle();
	}

	static List<String> names(List<AlbumBean> albums) {
		List<String> l = new ArrayList<String>();
		for (AlbumBean ab : albums)
			l.add(ab.getName());
		return l;
	}

	/** Takes a photo with the camera on the add-photos screen. */
	static void takePhoto(Activity add) throws Exception {
		// The file exists before the click, ready to replace the row that the click inserts.
		File photo = photo();
		add.findViewById(R.id.takePhotoRel).performClick();
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		// The click added a row to PATHS through Media.insert, so PATHS is not empty here;
		// pointing that row at a real JPEG means reading it finds an image.
		AddPhotoActivity2Test.PATHS.set(AddPhotoActivity2Test.PATHS.size() - 1, photo.getPath());
		// No data intent: the photo is found through the row the click inserted.
		shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	/** Picks the device's first n photos in the gallery picker of the add-photos screen. */
	static void pick(Activity add, int n) throws Exception {
		for (int i = 0; i < n; i++)
			AddPhotoActivity2Test.PATHS.add(photo().getPath());
		add.findViewById(R.id.selectPhotoRel).performClick();
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(ImageGridActivity.class, started.intent).setup().get();
		for (int i = 0; i < n; i++)
			((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, i, i);
		picker.findViewById(R.id.finish).performClick();
		// The picker's own result code is passed back, as in AddPhotoActivity2Test.
		shadowOf(add).receiveResult(started.intent, shadowOf(picker).getResultCode(), null);
	}

	static File photo() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		// A 40 by 20 black RGB image, so the file is a real JPEG.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return photo;
	}
}
