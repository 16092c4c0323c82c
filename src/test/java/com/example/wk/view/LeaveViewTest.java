/*
 * Checks that the leave form refuses an end date earlier than its start date and shows a toast
 * instead.
 */
package com.example.wk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.example.wkevolve.act.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveViewTest {

	@Test
	public void leaveEndingBeforeItStartsIsRefused() {
		LeaveView view = new LeaveView(Robolectric.buildActivity(Activity.class).get(), null);
		view.setStart("2024.3.10");
		view.setEnd("2024.3.9");
		((EditText) view.findViewById(R.id.reasonEt)).setText("发烧");
		view.findViewById(R.id.sendBtn).performClick();
		// The dates differ by one day, 10 then 9 March. Idling the main looper lets the posted
		// toast show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
	}
}
