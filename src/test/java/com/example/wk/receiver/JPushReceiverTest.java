package com.example.wk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
	public void pushedMessageReachesMessageService() {
		Application app = RuntimeEnvironment.getApplication();
		ConfigApp.getConfig().edit().putString("Id", "u1").commit();
		Robolectric.setupService(MessageWKService.class);
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "您有一条新私信");
		push.putExtra(JPushInterface.EXTRA_TITLE, "102");
		new JPushReceiver().onReceive(app, push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ConfigApp.getConfig().getString("sixin", "0"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(MessageWKService.ACTION_SIXIN, sent.get(sent.size() - 1).getAction());
	}
}
