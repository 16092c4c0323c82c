/*
 * Tests photo choosing on AddPhotoActivity2 against a media store faked by Media, whose rows are
 * the strings in the static PATHS list. The camera path adds rows through Media.insert and the
 * gallery picker reads them through Media.query. Both end in Bimp.drr and the activity's grid,
 * which the tests check against a limit of nine photos. AlbumJobsTest and AlbumRulesTest reuse
 * PATHS and Media.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.example.wk.imgpicker.AlbumHelper;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.imgpicker.ImageGridActivity;
import com.example.wkevolve.act.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The photo choosing of BaseActivity and the gallery picker, as AddPhotoActivity2 uses them. */
@RunWith(RobolectricTestRunner.class)
public class AddPhotoActivity2Test {
	/**
	 * Also used by other test classes; index i is the row with id i + 1.
	 */
	public static final List<String> PATHS = new ArrayList<String>();

	/** The media store: one image row per path, row id = index + 1. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < PATHS.size(); i++) {
				// A uri ending in media asks for the whole table and short-circuits before
				// parseId, which would throw on that non-numeric segment; any other uri selects
				// only the row with its id, so a uri ending in 2 returns PATHS.get(1).
				if (uri.getLastPathSegment().equals("media") || ContentUris.parseId(uri) == i + 1) {
					Object[] row = new Object[projection.length];
					for (int c = 0; c < row.length; c++) {
						// _data gives the path, _id the row id, and every other requested column
						// the fixed text Camera.
						row[c] = projection[c].equals("_data") ? PATHS.get(i) : projection[c].equals("_id") ? i + 1 : "Camera";
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Values without _data still add a row, as an empty string, so ids keep matching
			// positions; the returned id equals the new size, 1 for the first insert.
			PATHS.add(values.containsKey("_data") ? values.getAsString("_data") : "");
			return ContentUris.withAppendedId(uri, PATHS.size());
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// PATHS, Bimp.drr and the helper's flag are static and would otherwise carry one test's
		// photos into the next.
		PATHS.clear();
		Bimp.drr.clear();
		AlbumHelper.getHelper().hasBuildImagesBucketList = false;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private AddPhotoActivity2 open() {
		return Robolectric.buildActivity(AddPhotoActivity2.class, new Intent().putExtra("mode", 1)).setup().get();
	}

	@Test
	public void galleryPickerKeepsAtMostNinePhotos() {
		for (int i = 0; i < 10; i++) {
			PATHS.add("/sdcard/DCIM/p" + i + ".jpg");
		}
		AddPhotoActivity2 activity = open();
		activity.findViewById(R.id.selectPhotoRel).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The picker is expected to answer with result code 3, which is handed back unchanged
		// below.
		assertEquals(10002, started.requestCode);

		Activity picker = Robolectric.buildActivity(ImageGridActivity.class, started.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		for (int i = 0; i < 10; i++) {
			// Ten taps on ten photos; only the first nine are expected in Bimp.drr.
			grid.performItemClick(null, i, i);
		}
		picker.findViewById(R.id.finish).performClick();
		assertEquals(3, shadowOf(picker).getResultCode());
		assertEquals(PATHS.subList(0, 9), Bimp.drr);

		// Handing the picker's result to the activity makes its grid show the nine chosen photos.
		shadowOf(activity).receiveResult(started.intent, 3, null);
		assertEquals(9, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void cameraPhotoIsAddedAndTheTappedOneDeleted() throws Exception {
		AddPhotoActivity2 activity = open();
		activity.findViewById(R.id.takePhotoRel).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		assertTrue(started.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		for (int i = 0; i < 3; i++) {
			// Each shot overwrites the PATHS row that the camera click added, then returns
			// RESULT_OK.
			AlbumJobsTest.takePhoto(activity);
		}
		assertEquals(3, Bimp.drr.size());
		// With drr [a, b, c] the grid shows c first; deleting it is expected to leave [a, b], with
		// b at grid position 0.
		List<String> kept = new ArrayList<String>(Bimp.drr.subList(0, 2));

		// The newest shot stands first in the grid; deleting it leaves the two others.
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// Item 2 of the dialog that the tap opens is the delete entry the test relies on.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(kept, Bimp.drr);
		assertEquals(kept.get(1), grid.getAdapter().getItem(0));
	}

	@Test
	public void cameraTakesANinthPhotoButNotATenth() throws Exception {
		AddPhotoActivity2 activity = open();
		// Ten shots against the limit of nine: the tenth must add nothing to drr or to the grid.
		for (int i = 0; i < 10; i++) {
			AlbumJobsTest.takePhoto(activity);
		}
		assertEquals(9, Bimp.drr.size());
		assertEquals(9, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
