/*
 * Checks that the login screen swaps its large logo for the small one when the root layout's
 * height shrinks, as when a keyboard opens, and swaps back when the height returns.
 */
package com.example.wk.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.wk.activity.LoginActivity;
import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputMethodRelativeLayoutTest {

	@Test
	public void loginShowsTheSmallLogoWhileTheKeyboardIsUp() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View out = activity.findViewById(R.id.out);
		View big = activity.findViewById(R.id.login_logo_layout_v);
		View small = activity.findViewById(R.id.login_logo_layout_h);
		// The first layout at 800 sets the starting height. Dropping to 400 is the shrink, and 800
		// again is the restore.
		out.layout(0, 0, 480, 800);
		out.layout(0, 0, 480, 400);
		assertEquals(View.GONE, big.getVisibility());
		assertEquals(View.VISIBLE, small.getVisibility());
		out.layout(0, 0, 480, 800);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals(View.GONE, small.getVisibility());
	}
}
