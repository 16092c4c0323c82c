/*
 * Shows a download-progress notification whose tap opens LoginActivity. The constructor builds it
 * and posts it at 0% immediately. update reposts it with a new percent, and cancel removes it. All
 * three use id 0, so each post replaces the last one. FLAG_NO_CLEAR stops the user from swiping it
 * away, and FLAG_ONLY_ALERT_ONCE keeps repeated updates from alerting again. update does nothing
 * if the notification was never built, and cancel checks the manager the same way.
 */
package com.example.wk.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.wk.activity.LoginActivity;
import com.example.wkevolve.act.R;

public class MyNotification {
	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	private Notification messagenotification = null;
	private NotificationManager messagenotificatiomanager = null;
	
	public MyNotification(Context context){
		messagenotification = new Notification();
		messagenotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
		messagenotification.icon = R.drawable.ic_launcher;
		messagenotification.tickerText = "正在下载，当前进度为:0%";
		messagenotificatiomanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		messageintent = new Intent(context,
				LoginActivity.class);
		messagependingintent = PendingIntent.getActivity(context, 0, messageintent, 0);
		messagenotification.setLatestEventInfo(context, "提示", "正在下载，当前进度为:0%", messagependingintent);
		messagenotificatiomanager.notify(0, messagenotification);
	}
	
	public void update(int count, Context context){
		if (messagenotification != null) {
			// count is shown directly as a percent; for example, 45 becomes "45%".
			messagenotification.setLatestEventInfo(context, "提示", "正在下载，当前进度为: "+count+"%", messagependingintent);
			messagenotificatiomanager.notify(0, messagenotification);
		}
	}
	
	public void cancel(){
		if (messagenotificatiomanager != null) {
			messagenotificatiomanager.cancel(0);
		}
	}
	
}
