/*
 * Delivers two pushed messages to JPushReceiver and checks that each reaches MessageWKService and
 * becomes its own notification. The test then checks the stored "sixin" flag, the last broadcast
 * action, and that each notification's pending intent kept its own TITLE extra.
 */
package com.example.wk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.service.MessageWKService;
import com.example.wk.util.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	@Test
	public void pushedMessageReachesMessageServiceAndItsNotificationKeepsItsTitle() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stores user id u1 under "Id" before the service is set up and any push arrives.
		ConfigApp.getConfig().edit().putString("Id", "u1").commit();
		Robolectric.setupService(MessageWKService.class);
		PendingIntent first = null;
		for (String title : new String[] {"100", "102"}) {
			Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
			push.putExtra(JPushInterface.EXTRA_MESSAGE, "您有一条新消息");
			push.putExtra(JPushInterface.EXTRA_TITLE, title);
			new JPushReceiver().onReceive(app, push);
			// Runs the work the receiver and service posted to the main looper before
			// notifications are read.
			shadowOf(Looper.getMainLooper()).idle();
			if (first == null)
				first = shadowOf(nm).getNotification(1000).contentIntent;
		}
		// After the pushes, the "sixin" preference reads "1" instead of the default "0".
		assertEquals("1", ConfigApp.getConfig().getString("sixin", "0"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(MessageWKService.ACTION_SIXIN, sent.get(sent.size() - 1).getAction());
		// A later push leaves an earlier notification's screen as it was.
		assertEquals("100", shadowOf(first).getSavedIntent().getStringExtra("TITLE"));
		assertEquals("102", shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent().getStringExtra("TITLE"));
	}
}
