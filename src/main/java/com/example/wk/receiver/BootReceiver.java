/*
 * Whatever broadcast reaches it, starts MessageWKService; the incoming intent's action is not
 * checked before the service start.
 */
package com.example.wk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.wk.service.MessageWKService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent messageIntent = new Intent(context,MessageWKService.class);
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(messageIntent);
		
	}
	
}
