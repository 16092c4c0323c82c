/*
 * Re-broadcasts whatever intent it receives under the action MessageWKService.PUSHMESSAGE, copying
 * the JPush message, title and extras strings across under the plain keys "MESSAGE", "TITLE" and
 * "EXTRA".
 */
package com.example.wk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.service.MessageWKService;

/** Hands a custom message from JPush (MESSAGE_RECEIVED) on to MessageWKService's push broadcast. */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent push = new Intent(MessageWKService.PUSHMESSAGE);
		// An absent extra is copied as null, so listeners of PUSHMESSAGE may get null for any of
		// the three keys.
		push.putExtra("MESSAGE", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		push.putExtra("TITLE", intent.getStringExtra(JPushInterface.EXTRA_TITLE));
		push.putExtra("EXTRA", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		context.sendBroadcast(push);
	}
}
