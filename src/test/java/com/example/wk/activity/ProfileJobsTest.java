/*
 * Robolectric tests of profiles: the head editing a signature, the teacher logging out from
 * settings, and a teacher opening a pupil's profile to text or call the guardian. Helpers from
 * LoginJobsTest and HomeJobsTest forward results and pick the tile page.
 */
package com.example.wk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Own profile, the settings' logout, and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	static String text(Activity a, int id) {
		// Reads a text view's current text as a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void headChangesSign() throws Exception {
		final Activity my = AppRun.open(AppRun.login("head"), R.id.headImg);
		assertTrue(my instanceof MyActivityHead);
		// Waits for the loaded signature first, so the later check sees the edit and not the first
		// load.
		AppRun.waitFor(() -> text(my, R.id.text1).length() > 0);
		my.findViewById(R.id.editBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.name)).setText("天天向上");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> text(my, R.id.text1).equals("天天向上"));
	}

	@Test
	public void teacherLogsOutFromSettings() throws Exception {
		Activity home = AppRun.login("teacher");
		home.findViewById(R.id.rightBtn).performClick();
		Activity my = AppRun.next(home);
		assertTrue(my instanceof MyActivityHead);
		final Activity edit = AppRun.open(my, R.id.editRel);
		edit.findViewById(R.id.exitBtn).performClick();
		// Confirms the logout dialog; the settings screen then finishes with a result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> edit.isFinishing());
		// Forwards results settings to profile to home, after which the home starts the login
		// screen.
		LoginJobsTest.result(my, edit);
		LoginJobsTest.result(home, my);
		Activity login = AppRun.next(home);
		assertTrue(login instanceof LoginActivity);
		// Logout clears the saved user name, and the idle before the last check shows the login
		// screen starts nothing by itself.
		assertEquals("", ConfigApp.getConfig().getString("userName", ""));
		AppRun.idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void teacherSeesStudentProfileAndTextsAndCallsGuardian() throws Exception {
		Activity home = AppRun.login("teacher2");
		// Uses the tile page of the pager, so item2 is not looked up on the side page.
		HomeJobsTest.tiles(home).findViewById(R.id.item2).performClick();
		final Activity students = AppRun.next(home);
		final ListView list = (ListView) students.findViewById(R.id.listview);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Builds the first row's view and taps its image, which opens the pupil's profile.
		list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
		final Activity other = AppRun.next(students);
		AppRun.waitFor(() -> text(other, R.id.nameTv).equals("小刚"));
		assertEquals("小刚妈妈", text(other, R.id.tv3));
		other.findViewById(R.id.tv4).performClick();
		// The tv4 dialog lists text first and call second: item 0 starts a text message addressed
		// to the guardian's number, item 1 a dial intent for the same number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = shadowOf(other).getNextStartedActivity();
		assertEquals("13900000006", sms.getStringExtra("address"));
		other.findViewById(R.id.tv4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("tel:13900000006", shadowOf(other).getNextStartedActivity().getDataString());
		assertTrue(AppRun.open(other, R.id.photo_rel) instanceof SelfPhotoActivity);
	}
}
