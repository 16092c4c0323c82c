/*
 * Robolectric tests that log in as each role and drive the home screens: the head's tiles for a
 * chosen school, the teacher's module switches, the school page's albums and notices, version and
 * plugin downloads, a push message, and the boot receiver. Helpers read shared state from the
 * MainLogic singleton and from the shadow of the one test application. started() and download()
 * consume Robolectric's queues of started services and activities, so each intent can be taken
 * only once and calls must follow the order in which the app starts them.
 */
package com.example.wk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.AppRun;
import com.example.wk.bean.AlbumBean;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.SchoolNoticeBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.notice.Seed;
import com.example.wk.receiver.BootReceiver;
import com.example.wk.receiver.JPushReceiver;
import com.example.wk.service.DownloadService;
import com.example.wk.service.MessageWKService;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The homes' tiles, the school page, updates and pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Every started service and activity in this class is read from this application's shadow,
	 * whichever screen started it.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Waits for more than one menu entry in MainLogic, so a single entry does not count as loaded;
	 * tiles checked before this may not yet reflect their module switches.
	 */
	static void menuLoaded() throws Exception {
		AppRun.waitFor(() -> MainLogic.getIns().getMenuList().size() > 1);
	}

	/**
	 * Logs in as the head and taps the school list at the given position (the same number is used
	 * as row id), then returns the screen the list opened.
	 */
	static Activity school(int row) throws Exception {
		Activity first = AppRun.login("head");
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, row, row);
		return AppRun.next(first);
	}

	/**
	 * The first idle lets the dialog appear before it is read; the second runs the work started by
	 * the positive button before the caller asserts.
	 */
	static void ok() {
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	@Test
	public void headTilesFollowTheSchoolShown() throws Exception {
		Activity first = AppRun.login("head");
		// Saves a local menu row for item 36 under school "2" before the school is picked, so the
		// home built for row 7 sees it; item11 is then expected to open the camera screen.
		MenuBean seen = new MenuBean();
		seen.itemId = 36;
		seen.schoolId = "2";
		seen.save();
		((ListView) first.findViewById(R.id.schoolList)).performItemClick(null, 7, 7);
		Activity home = AppRun.next(first);
		menuLoaded();
		home.findViewById(R.id.item11).performClick();
		assertTrue(AppRun.next(home) instanceof CameraActivity);
	}

	@Test
	public void teacherTilesFollowModulesAndClass() throws Exception {
		Activity home = AppRun.login("teacher3");
		menuLoaded();
		// Tile item5 only shows a toast and tile item6 only shows the no-permission dialog; the
		// final check proves neither started a screen.
		home.findViewById(R.id.item5).performClick();
		assertEquals("此功能未开放", AppRun.toast());
		home.findViewById(R.id.item6).performClick();
		assertEquals(home.getString(R.string.meiyouquanxian_label), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void schoolPageShowsAlbumsAndHeadDeletesNotice() throws Exception {
		// The notice is created on the server for school 2 before the head opens the school page,
		// so the page's first load can include it.
		Seed.call("v1.pc.school.notice.create", "usr_id", 1, "sch_id", 2, "snc_title", "放假通知", "snc_content", "五一放假三天");
		Activity home = school(7);
		// Climbs from item42 up to the pager's direct child, so the lookups below search only that
		// pager page.
		View left = home.findViewById(R.id.item42);
		while (left.getParent() != home.findViewById(R.id.viewpager))
			left = (View) left.getParent();
		left.findViewById(R.id.item42).performClick();
		// The album list fills after a request, so the test waits for the named album before
		// counting its 5 photos.
		AppRun.waitFor(() -> album("毕业照") != null);
		assertEquals(5, album("毕业照").getPhotos().length);
		left.findViewById(R.id.item32).performClick();
		AppRun.waitFor(() -> notices().contains("放假通知"));
		left.findViewById(R.id.deleteTv3).performClick();
		ListView list = (ListView) left.findViewById(R.id.listView);
		// Uses the notice's index in MainLogic's list as the adapter position, builds that row's
		// view and taps its delete button; the dialog is then confirmed by ok().
		list.getAdapter().getView(notices().indexOf("放假通知"), null, list).findViewById(R.id.deleteBtn).performClick();
		ok();
		// Both conditions must hold at once: the success toast and the notice gone from the
		// reloaded list.
		AppRun.waitFor(() -> "删除成功".equals(AppRun.toast()) && !notices().contains("放假通知"));
	}

	/**
	 * Exact-name linear search; returning null keeps the caller's wait condition false until the
	 * album has loaded.
	 */
	static AlbumBean album(String name) {
		for (AlbumBean ab : MainLogic.getIns().getPhotoAlbumList2())
			if (ab.getName().equals(name))
				return ab;
		return null;
	}

	/**
	 * Titles in the order MainLogic holds the notices, so indexOf on this list gives the position
	 * used for the adapter.
	 */
	static List<String> notices() {
		List<String> l = new java.util.ArrayList<String>();
		for (SchoolNoticeBean b : MainLogic.getIns().getSchoolNotices())
			l.add(b.getTitle());
		return l;
	}

	/** The next service the app started, skipping others. */
	static Intent started(Class<?> cls) {
		Intent i;
		// Each intent taken here leaves the queue, including the ones skipped for another class,
		// so a later call cannot find them; an empty queue ends in the assertion error.
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** The page of a home's pager that holds the tiles (not the school page). */
	static View tiles(Activity home) {
		// Returns the first pager child without item42; the search starts at 0 and has no upper
		// bound.
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.viewpager);
		for (int i = 0;; i++)
			if (pager.getChildAt(i).findViewById(R.id.item42) == null)
				return pager.getChildAt(i);
	}

	/** Runs the download service the app started; returns the package it hands to the installer. */
	static Intent download() throws Exception {
		Intent started = started(DownloadService.class);
		// Runs the service with the very intent the app sent, calling create and then startCommand
		// with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		// The one-element array lets the lambda store the activity intent it polled, so the intent
		// that ended the wait is the one checked and returned.
		AppRun.waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return install[0];
	}

	@Test
	public void newerVersionIsDownloaded() throws Exception {
		Activity home = AppRun.login("parent");
		home.findViewById(R.id.rightBtn).performClick();
		// Path to the about screen: the right button opens the profile, editRel the settings,
		// aboutRel the about screen.
		Activity edit = AppRun.open(AppRun.next(home), R.id.editRel);
		Activity about = AppRun.open(edit, R.id.aboutRel);
		assertTrue(about instanceof IntroduceAcitivity);
		about.findViewById(R.id.item0).performClick();
		// Waits until the latest dialog is no longer the progress dialog shown during the version
		// check, then confirms the update offer.
		AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ok();
		Intent install = download();
		// The downloaded file must be named for version 1.1 and sit directly in the app's files
		// directory.
		assertTrue(new java.io.File(install.getData().getPath()).getName().endsWith("1.1.apk"));
		assertEquals(app().getFilesDir().getAbsolutePath(), new java.io.File(install.getData().getPath()).getParent());
		assertTrue(AppRun.open(about, R.id.item1) instanceof IntroActivity);
	}

	@Test
	public void homeOffersTheNewerVersion() throws Exception {
		// Takes the message service the app started at launch and runs it before login, so its
		// version check can raise the offer on the home screen.
		Robolectric.buildService(MessageWKService.class, started(MessageWKService.class)).create().startCommand(0, 1);
		AppRun.login("parent");
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("发现新版本：1.1"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void kitchenPluginIsDownloaded() throws Exception {
		Activity home = AppRun.login("parent");
		home.findViewById(R.id.item6).performClick();
		ok();
		// Reads the downloaded file and decodes its bytes with the platform default charset before
		// comparing the text.
		assertEquals("stand-in package mobile_cc.apk", new String(java.nio.file.Files.readAllBytes(new java.io.File(download().getData().getPath()).toPath())));
	}

	@Test
	public void pushOfAttendanceNotifiesAndOpensAttendance() throws Exception {
		Robolectric.buildService(MessageWKService.class, started(MessageWKService.class)).create().startCommand(0, 1);
		// Counts rows before login and waits for the count to grow, so the push below arrives only
		// after the login has reached the server.
		int sessions = sessions();
		AppRun.login("parent");
		menuLoaded();
		AppRun.waitFor(() -> sessions() > sessions);
		// Builds the broadcast a custom JPush message carries, with title "105", and hands it
		// straight to the receiver instead of sending it through the system.
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "小明已入园");
		push.putExtra(JPushInterface.EXTRA_TITLE, "105");
		new JPushReceiver().onReceive(app(), push);
		AppRun.idle();
		// The receiver's effect is checked in the app config: key "kaoqin" goes from its default
		// "0" to "1".
		assertEquals("1", ConfigApp.getConfig().getString("kaoqin", "0"));
		List<Notification> n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Starts the intent saved in the newest notification's content PendingIntent; from that
		// first screen two more screen starts lead to the attendance screen.
		Activity login = AppRun.start(shadowOf(n.get(n.size() - 1).contentIntent).getSavedIntent());
		assertTrue(AppRun.next(AppRun.next(login)) instanceof AttendanceNewActivity);
	}

	static int sessions() {
		try {
			// Any failure, checked or not, is rethrown as a RuntimeException, so callers and
			// lambdas need not handle checked exceptions.
			return Seed.call("standin.rows", "t", "scl", "f", "usr_id", "v", "4").getJSONArray("items").length();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void bootStartsMessageService() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The manifest must resolve BOOT_COMPLETED to BootReceiver as its first match.
		assertEquals(BootReceiver.class.getName(), app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		// The first call takes the service start made at app launch; the second proves the
		// receiver started another one.
		started(MessageWKService.class);
		new BootReceiver().onReceive(app(), boot);
		started(MessageWKService.class);
	}
}
