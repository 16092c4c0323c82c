/*
 * Robolectric tests of logging in: each role's home, input checks, automatic login on the next
 * launch, password reset, login handed over by a partner app, and switching between saved
 * accounts. Screens are followed by taking the next started activity, and a screen that finishes
 * with a result does not reach its opener by itself. result() forwards it, and callers chain it
 * from the innermost screen outward.
 */
package com.example.wk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.AppRun;
import com.example.wk.bean.UserBean;
import com.example.wk.notice.Seed;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in: the roles' homes, checks, auto-login, forgotten password, partner login, switching accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Sets the field's text directly rather than typing key by key.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the login screen right after the tap without waiting, so callers wait for the toast
	 * or the next screen themselves.
	 */
	static Activity typeLogin(String user, String password) throws Exception {
		Activity login = AppRun.launch();
		type(login, R.id.uname, user);
		type(login, R.id.upassword, password);
		login.findViewById(R.id.loginin).performClick();
		return login;
	}

	/** Delivers the result of a closed screen to the one that opened it. */
	static void result(Activity parent, Activity child) {
		// Passes the child's own starting intent as the request, with its result code and data, so
		// the parent's result handling runs as if the system had delivered it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void headReachesSchoolsWithPoints() throws Exception {
		Activity home = AppRun.login("head");
		assertTrue(home instanceof HeadFristAcitivity);
		// The school list must hold 6 + 2 rows.
		assertEquals(6 + 2, ((ListView) home.findViewById(R.id.schoolList)).getAdapter().getCount());
		TextView points = (TextView) home.findViewById(R.id.jifen);
		assertEquals(View.VISIBLE, points.getVisibility());
		// The expected label is built from the score the server returns for user 1, wrapped in the
		// same prefix and suffix the screen uses.
		assertEquals("积分：" + Seed.call("v1.user.score.month.find", "usr_id", 1).optString("score") + "分", points.getText().toString());
	}

	@Test
	public void eachRoleReachesItsHome() throws Exception {
		assertTrue(AppRun.login("teacher") instanceof MainActivity11);
		// Clears the saved preferences between the two logins, since saved credentials trigger
		// automatic login at the next launch, as logsInAgainByItselfAtNextStart shows.
		ConfigApp.clearSharePreferences();
		assertTrue(AppRun.login("parent") instanceof MainActivity22);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		final Activity login = typeLogin("parent", "999999");
		// The toast text comes from the server's reply, so the test waits for it; afterwards no
		// screen may have started.
		AppRun.waitFor(() -> "用户名或密码错误".equals(AppRun.toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsCaught() throws Exception {
		Activity login = typeLogin("parent", "");
		// The empty password is caught before any request: the toast is there at once, and the
		// idle lets any queued work run before checking that nothing started.
		assertEquals(login.getString(R.string.noempty), AppRun.toast());
		AppRun.idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logsInAgainByItselfAtNextStart() throws Exception {
		AppRun.login("teacher");
		// The second launch needs no typing; its next started screen must already be the teacher's
		// home.
		assertTrue(AppRun.next(AppRun.launch()) instanceof MainActivity11);
	}

	@Test
	public void forgottenPasswordIsResetThenUsed() throws Exception {
		try {
			Activity forget = AppRun.open(AppRun.launch(), R.id.foget);
			type(forget, R.id.edit_name, "teacher3");
			Activity change = AppRun.open(forget, R.id.getNum);
			// Fills in the reset code by reading field pft_code from the user's stored row after
			// the code was requested.
			type(change, R.id.edit_num, Seed.call("standin.rows", "t", "usr", "f", "uac_accname", "v", "teacher3").getJSONArray("items")
					.getJSONObject(0).getString("pft_code"));
			type(change, R.id.newpass, "65432");
			type(change, R.id.newpass2, "65432");
			change.findViewById(R.id.getNum).performClick();
			// A 5-character password is refused first; the following steps fix one rule at a time
			// so each message can be checked.
			assertEquals("新密码不能少于6位", AppRun.toast());
			type(change, R.id.newpass, "654321");
			change.findViewById(R.id.getNum).performClick();
			assertEquals("两次密码输入不一致", AppRun.toast());
			type(change, R.id.newpass2, "654321");
			change.findViewById(R.id.getNum).performClick();
			// Finishing the reset screen marks success, after which the new password must log in.
			AppRun.waitFor(() -> change.isFinishing());
			assertTrue(AppRun.next(typeLogin("teacher3", "654321")) instanceof MainActivity11);
		} finally {
			// Restores AppRun.PASSWORD for teacher3 even when the test fails, so other tests can
			// still log in; a fresh code is requested first and then read back for the change.
			Seed.call("v2.password.forgot.auth.create", "usr_username", "teacher3");
			Seed.call("v2.password.forgot.modify", "usr_username", "teacher3", "usr_password", AppRun.PASSWORD, "pft_content",
					Seed.call("standin.rows", "t", "usr", "f", "uac_accname", "v", "teacher3").getJSONArray("items").getJSONObject(0).getString("pft_code"));
		}
	}

	static Intent partner(String user, String token) {
		// The intent a partner app sends: the user name and its app token as extras for
		// LoginRegActivity.
		return new Intent(RuntimeEnvironment.getApplication(), LoginRegActivity.class).putExtra("user", user).putExtra("app_token", token);
	}

	@Test
	public void partnerAppLogsIn() throws Exception {
		AppRun.launch();
		assertTrue(AppRun.next(AppRun.start(partner("parent", "token-parent"))) instanceof MainActivity22);
	}

	@Test
	public void refusedPartnerLoginShowsWhy() throws Exception {
		AppRun.launch();
		// On refusal the next screen shows the server's reason in the content view.
		Activity back = AppRun.next(AppRun.start(partner("parent2", "token-x")));
		assertEquals("该账号未开通", ((TextView) back.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void addedAccountIsSwitchedTo() throws Exception {
		Activity home = AppRun.login("parent");
		home.findViewById(R.id.rightBtn).performClick();
		Activity my = AppRun.next(home);
		Activity edit = AppRun.open(my, R.id.editRel);
		Activity switcher = AppRun.open(edit, R.id.switchRel);
		ListView users = (ListView) switcher.findViewById(R.id.listview);
		// With one saved account, position 1 opens the add-account screen.
		users.performItemClick(null, 1, 1);
		Activity add = AppRun.next(switcher);
		type(add, R.id.uname, "teacher");
		type(add, R.id.password, "");
		add.findViewById(R.id.loginin).performClick();
		// An empty password is refused before any request, just as on the login screen.
		assertEquals(add.getString(R.string.noempty), AppRun.toast());
		type(add, R.id.password, AppRun.PASSWORD);
		add.findViewById(R.id.loginin).performClick();
		AppRun.waitFor(() -> add.isFinishing());
		// The old switcher is finished and a new one opened so its list is built again from the
		// saved accounts.
		switcher.finish();
		switcher = AppRun.open(edit, R.id.switchRel);
		users = (ListView) switcher.findViewById(R.id.listview);
		// Two accounts plus the add entry.
		assertEquals(2 + 1, users.getCount());
		// Position 1 now holds the added account; tapping it switches and finishes the switcher.
		users.performItemClick(null, 1, 1);
		final Activity s = switcher;
		AppRun.waitFor(() -> s.isFinishing());
		// Results are forwarded from the innermost screen outward; the home then starts the
		// teacher's home as its second screen.
		result(edit, switcher);
		result(my, edit);
		result(home, my);
		assertTrue(AppRun.next(AppRun.next(home)) instanceof MainActivity11);
	}

	@Test
	public void atMostThreeAccountsAreSaved() throws Exception {
		Activity home = AppRun.login("parent");
		// Saves two more accounts directly, which with the logged-in parent makes three.
		for (String u : new String[] {"teacher", "teacher2"}) {
			UserBean b = new UserBean();
			b.setUsername(u);
			b.setName(u);
			b.setHeadPic("");
			b.setNewuserId(u);
			b.save();
		}
		home.findViewById(R.id.rightBtn).performClick();
		Activity switcher = AppRun.open(AppRun.open(AppRun.next(home), R.id.editRel), R.id.switchRel);
		((ListView) switcher.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		assertEquals(switcher.getString(R.string.tianjiayonghutishi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(switcher).getNextStartedActivity());
	}
}
