package com.example.wk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways in from the start on a phone of 360 by 740 dp: sign-in, each home's pages and tiles, the dialogs and
 * the screens they open. Every control that the code listens to has a size, lies on the screen and takes the
 * touch at its middle; the home's controls are touched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkTest {
	private final List<String> faults = new ArrayList<String>();

	@Test
	public void everyControlFromTheStartIsOnTheScreenAndTakesATouch() throws Exception {
		for (String user : new String[] { "parent", "teacher", "head" }) {
			ConfigApp.getConfig().edit().clear().commit();
			Activity login = AppRun.launch();
			check(login.getWindow().getDecorView(), "login");
			((EditText) login.findViewById(R.id.uname)).setText(user);
			((EditText) login.findViewById(R.id.upassword)).setText(AppRun.PASSWORD);
			touch(login.findViewById(R.id.loginin));
			Activity home = AppRun.next(login);
			if (user.equals("head")) {
				settle();
				check(home.getWindow().getDecorView(), "head's schools");
				ListView schools = (ListView) home.findViewById(R.id.schoolList);
				for (int row = 0; row < 6; row++)
					follow(home, row(schools, row), "head's schools row " + row);
				touch(row(schools, 6));
				home = AppRun.next(home);
			}
			walk(home, user);
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Touches each control of each page of a home; checks the dialogs and screens that open. */
	private void walk(Activity home, String name) throws Exception {
		settle();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		for (int page = pager.getAdapter().getCount() - 1; page >= 0; page--) {
			pager.setCurrentItem(page, false);
			settle();
			for (View c : check(home.getWindow().getDecorView(), name + " page " + page)) {
				follow(home, c, name + " " + id(c));
				pager.setCurrentItem(page, false);
				settle();
			}
		}
	}

	/** Touches a control and checks the dialog or the screens that it opens. */
	private void follow(Activity from, View control, String name) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		touch(control);
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != before && d.isShowing()) {
			check(d.getWindow().getDecorView(), name + " dialog");
			d.dismiss();
		}
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(from.getPackageName())) {
				Activity screen = AppRun.start(next);
				settle();
				check(screen.getWindow().getDecorView(), name + " " + screen.getClass().getSimpleName());
				screen.finish();
			}
	}

	private static View row(ListView list, int position) {
		list.setSelection(position);
		AppRun.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The controls shown on a screen; records those that are 0 px, off the screen or under another view. */
	private List<View> check(View root, String screen) {
		List<View> controls = new ArrayList<View>();
		collect(root, controls);
		for (View c : controls) {
			c.requestRectangleOnScreen(new Rect(0, 0, c.getWidth(), c.getHeight()), true);
			Rect seen = new Rect();
			int[] at = centre(c);
			if (c.getWidth() == 0 || c.getHeight() == 0 || !c.getGlobalVisibleRect(seen) || !seen.contains(at[0], at[1])) {
				faults.add(screen + ": " + id(c) + " is " + c.getWidth() + "x" + c.getHeight() + " px or off the screen");
				continue;
			}
			View taker = taker(root, at[0], at[1]);
			if (taker != c && !(taker != null && within(taker, c) && !taker.hasOnClickListeners()))
				faults.add(screen + ": " + id(c) + " is covered by " + (taker == null ? "nothing" : id(taker)));
		}
		return controls;
	}

	/** Visible views that the code listens to, not hidden behind another page of a pager or inside a list. */
	private static void collect(View v, List<View> controls) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getParent() instanceof ViewPager && v.getLeft() != ((ViewPager) v.getParent()).getScrollX())
			return;
		if (v.hasOnClickListeners() || v instanceof AdapterView && ((AdapterView<?>) v).getOnItemClickListener() != null)
			controls.add(v);
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), controls);
	}

	/** The view that a touch at this point of the screen goes to, top view first, as ViewGroup hands it on. */
	private static View taker(View v, int x, int y) {
		Rect r = new Rect();
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y))
			return null;
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View t = taker(((ViewGroup) v).getChildAt(i), x, y);
				if (t != null)
					return t;
			}
		return v.isClickable() || v.isLongClickable() || v instanceof AdapterView ? v : null;
	}

	private static boolean within(View v, View ancestor) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p == ancestor)
				return true;
		return false;
	}

	private static int[] centre(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new int[] { at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2 };
	}

	/** A finger down and up at the middle of the view, given to its window. */
	private static void touch(View v) {
		int[] at = centre(v);
		View root = v.getRootView();
		int[] origin = new int[2];
		root.getLocationOnScreen(origin);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, at[0] - origin[0], at[1] - origin[1], 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
		AppRun.idle();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			AppRun.idle();
		}
	}

	private static String id(View v) {
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
	}
}
