package com.selvenex.ipcam.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wkevolve.act.R;
import com.selvenex.ipcam.AlarmConfig;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IpCamScreensTest {

	@Test
	public void liveListShowsCamerasAndOpensOnlineOne() {
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("教室", ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("cam1.ipcam.example", ((VideoInfo) live.getSerializableExtra("vi")).getDdnsname());
	}

	/** The alarm records of the camera in the given row of the cameras list. */
	static AlarmListActivity alarms(int row) {
		VideoListActivity cameras = Robolectric.buildActivity(VideoListActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		shadowOf((ListView) cameras.findViewById(R.id.list)).performItemClick(row);
		return Robolectric.buildActivity(AlarmListActivity.class,
				shadowOf(cameras).getNextStartedActivity()).setup().get();
	}

	@Test
	public void alarmListShowsTheCamerasRecords() {
		AlarmListActivity alarms = alarms(0);
		ListView rows = (ListView) alarms.findViewById(R.id.list);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("2015-06-01 08:00 教室 移动侦测报警", ((TextView) first.findViewById(R.id.textTitle)).getText().toString());
	}

	@Test
	public void refreshOnALaterPageAfterTheRecordsWentKeepsToTheLastPage() {
		AlarmListActivity alarms = alarms(1);
		TextView page = (TextView) alarms.findViewById(R.id.textPrompt);
		alarms.findViewById(R.id.buttonNext).performClick();
		assertEquals("2/2", page.getText().toString());
		Util.clearAlarmList("", "cam2.ipcam.example");
		alarms.findViewById(R.id.ButtonRefresh).performClick();
		assertEquals("1/1", page.getText().toString());
	}

	@Test
	public void alarmScheduleIsSavedOnlyOnSet() {
		VideoInfo vi = (VideoInfo) Util.getVideoList("", "", "").get(0).get("vi");
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
				new Intent().putExtra("vi", vi)).setup().get();
		activity.findViewById(R.id.button2).performClick();
		ListView days = (ListView) activity.findViewById(R.id.list);
		shadowOf(days).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.view08).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View monday = days.getAdapter().getView(0, null, days);
		assertEquals("星期一", ((TextView) monday.findViewById(R.id.textView1)).getText().toString());
		assertEquals("已选择1小时的时间段", ((TextView) monday.findViewById(R.id.textTitle)).getText().toString());
		assertEquals(-1, Util.getAlarmConfig("", "", vi.getDdnsname()).getStatus());
		activity.findViewById(R.id.buttonSet).performClick();
		assertEquals("设置成功...", ShadowToast.getTextOfLatestToast());
		AlarmConfig saved = Util.getAlarmConfig("", "", vi.getDdnsname());
		assertEquals(1, saved.getStatus());
		assertTrue(saved.isScheduled(0, 8));
	}
}
