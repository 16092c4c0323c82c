package com.example.wk.growth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.activeandroid.query.Select;
import com.example.wk.AppRun;
import com.example.wk.bean.ChengzhangMenuBean;
import com.example.wk.bean.MenuBean;
import com.example.wk.util.HttpUtil;
import com.example.wkevolve.act.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Steps of the growth record as a user takes them. */
public final class Growth {
	private Growth() {
	}

	/** Taps a tile of a home screen (not of its side menu) once its module's switch has loaded. */
	public static void tile(Activity home, int id, final int module) throws Exception {
		AppRun.waitFor(() -> new Select().from(MenuBean.class).where("itemId = ?", module).executeSingle() != null);
		home(home).findViewById(id).performClick();
	}

	/** The home page of a home screen: the pager page holding the points label. */
	static View home(Activity home) {
		View v = home.findViewById(R.id.jifen);
		while (v != null && !(v.getParent() instanceof ViewPager))
			v = (View) v.getParent();
		return v == null ? home.getWindow().getDecorView() : v;
	}

	/** Taps a row of a list once it shows. */
	static void row(Activity a, int listId, final int row) throws Exception {
		final ListView l = (ListView) a.findViewById(listId);
		AppRun.waitFor(() -> l.getAdapter() != null && l.getCount() > row);
		l.performItemClick(null, row, row);
	}

	/** The term chooser that {@code from} shows, once it is up. */
	static View chooser(Activity from) throws Exception {
		final View chooser = from.findViewById(R.id.chengzhangchooseview);
		AppRun.waitFor(() -> chooser.getVisibility() == View.VISIBLE);
		return chooser;
	}

	/** In the term chooser {@code from} shows: taps the year, its first term, Sure; returns the record. */
	static Activity choose(Activity from, int year) throws Exception {
		View chooser = chooser(from);
		((ListView) chooser.findViewById(R.id.listview)).performItemClick(null, year, year);
		((ListView) chooser.findViewById(R.id.listview2)).performItemClick(null, 0, 0);
		chooser.findViewById(R.id.btn_sure).performClick();
		return AppRun.next(from);
	}

	/** Opens the child's record of this term from the parent's home. */
	static Activity parent(Activity home) throws Exception {
		tile(home, R.id.item7, 26);
		return choose(home, 1);
	}

	/** Logs in as the teacher and opens the class's pupils. */
	static Activity pupils() throws Exception {
		Activity home = AppRun.login("teacher");
		tile(home, R.id.item2, 16);
		return AppRun.next(home);
	}

	/** Opens the first pupil's record of this term. */
	static Activity pupil(Activity pupils) throws Exception {
		row(pupils, R.id.listview, 0);
		return choose(pupils, 1);
	}

	/** Leaves the record by its back button; the system then destroys it. */
	static void close(Activity rec) {
		rec.findViewById(R.id.bt1).performClick();
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(rec);
		i.callActivityOnStop(rec);
		rec.getWindowManager().removeViewImmediate(rec.getWindow().getDecorView());
		i.callActivityOnDestroy(rec);
		AppRun.idle();
	}

	/** The contents entries of a record, once loaded. */
	static String menu(Activity rec) throws Exception {
		final ListView menus = (ListView) rec.findViewById(R.id.listView);
		AppRun.waitFor(() -> menus.getCount() > 0);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < menus.getCount(); i++)
			b.append(i == 0 ? "" : ",").append(((ChengzhangMenuBean) menus.getItemAtPosition(i)).getTv());
		return b.toString();
	}

	/** Opens the contents, taps the entry, swipes {@code next} pages on; returns that page. */
	static View page(Activity rec, String entry, int next) throws Exception {
		ListView menus = (ListView) rec.findViewById(R.id.listView);
		menu(rec);
		rec.findViewById(R.id.bt3).performClick();
		for (int i = 0; i < menus.getCount(); i++)
			if (((ChengzhangMenuBean) menus.getItemAtPosition(i)).getTv().equals(entry))
				menus.performItemClick(null, i, i);
		ViewPager vp = (ViewPager) rec.findViewById(R.id.viewPager);
		vp.setCurrentItem(vp.getCurrentItem() + next);
		AppRun.idle();
		return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
	}

	/** Waits until the text view shows the text. */
	static void shows(View page, int id, final String text) throws Exception {
		final TextView tv = (TextView) page.findViewById(id);
		AppRun.waitFor(() -> tv.getText().toString().equals(text));
	}

	/** Whether the page's edit button shows. */
	static boolean editable(View page) {
		return page.findViewById(R.id.editBtn).getVisibility() == View.VISIBLE;
	}

	/** Waits until the request the screen sends (behind its progress dialog) is answered. */
	static void sent() throws Exception {
		AppRun.waitFor(() -> HttpUtil.progressDialog == null);
	}

	/** In the photo dialog {@code a} shows, picks a new photo from the gallery. */
	static void pickPhoto(Activity a) throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = started(a);
		File f = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		Media.PATHS.add(f.getPath());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + Media.PATHS.size())));
	}

	/** The gallery's media store: row n is the n-th photo put in it. */
	public static class Media extends ContentProvider {
		static final List<String> PATHS = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] {PATHS.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Finishes the screen that {@code from} opened for a result with the taps given, and hands its result back. */
	static void answer(Activity from, Step step) throws Exception {
		ShadowActivity.IntentForResult req = started(from);
		final Activity a = AppRun.start(req.intent);
		step.run(a);
		AppRun.waitFor(() -> a.isFinishing());
		shadowOf(from).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** The screen just started for a result, taken off both lists of started screens. */
	static ShadowActivity.IntentForResult started(Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (shadowOf(a).peekNextStartedActivity() == r.intent)
			shadowOf(a).getNextStartedActivity();
		return r;
	}

	interface Step {
		void run(Activity a) throws Exception;
	}
}
