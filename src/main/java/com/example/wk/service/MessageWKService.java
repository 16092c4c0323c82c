/*
 * Turns app-internal broadcasts into status-bar notifications, version checks and push-alias
 * registration. onCreate builds the Volley queue, registers a receiver that only accepts senders
 * holding the JPush message permission, and prepares one shared Notification object. For a push
 * broadcast, the receiver stores message, title and extra in fields, rebuilds the pending intent,
 * and then showNotify posts the notification and clears the message. A version broadcast posts a
 * lookup request whose result goes to UpdateManager. A set-alias broadcast sets the JPush alias to
 * the saved user Id and, once that succeeds, posts a device-binding request. onDestroy unregisters
 * the receiver, stops the queue and starts the service again.
 */
package com.example.wk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.LoginActivity;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.VersionEntity;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.UpdateManager;
import com.example.wkevolve.act.Manifest;
import com.example.wkevolve.act.R;

import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageWKService extends Service {
	public static String PUSHMESSAGE = "tw.WKEvolve.receive.pushmessage";
	public static String NEW_VERSION = "tw.WKEvolve.receive.newversion";
	public static String STOP_NEW_VERSION = "tw.WKEvolve.receive.stopnewversion";
	public static String LOGIN = "tw.WKEvolve.receive.login";
	public static String LOGOUT = "tw.WKEvolve.receive.logout";
	/**
	 * These five actions are broadcast by getByTitleTitle to tell other screens that a counter
	 * changed; the receiver below does not listen for them.
	 */
	public static final String ACTION_ZUOYE = "tw.WKEvolve.receive.zuoye";
	public static final String ACTION_QINGJIA = "tw.WKEvolve.receive.qingjia";
	public static final String ACTION_SIXIN = "tw.WKEvolve.receive.sixin";
	public static final String ACTION_OA = "tw.WKEvolve.receive.oa";
	public static final String ACTION_KAOQIN = "tw.WKEvolve.receive.kaoqin";
	public static final String ACTION_SETALIAS = "tw.WKEvolve.receive.setAlias";
	
	
	
	
	
	
	
	
	
	/**
	 * These fields hold the latest push, written by the receiver and read by showNotify; because
	 * message is reset to "" after posting, a call to showNotify without a new push posts nothing.
	 */
	String message,title,extra;
	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	/**
	 * The id starts at 1000 and rises by one after each posted notification, so each push gets its
	 * own status-bar entry instead of replacing the last; changeIntent also uses it as the
	 * pending-intent request code.
	 */
	private int messagenotificationid = 1000;
	private Notification messagenotification = null;
	private NotificationManager messagenotificatiomanager = null;
	private RequestQueue mrq;
	private Timer t;
	MyReceiver receiver;
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println(">>  onstartcommand() ");
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent itself is ignored, since all work is driven by the receiver.
		return START_STICKY;

	}

	/**
	 * Builds the shared notification lazily, only once; while messagenotification is non-null,
	 * later calls do nothing.
	 */
	private void startPushProcess() {
		if (messagenotification == null) {
			messagenotification = new Notification();
			messagenotification.flags = Notification.FLAG_AUTO_CANCEL;
			messagenotification.icon = R.drawable.ic_launcher;
			messagenotification.tickerText = "新消息";
			// The sound is an android.resource URI into this app's own package, addressed by
			// resource id.
			messagenotification.sound=Uri.parse("android.resource://" + getPackageName() + "/2131034112");
			
			messagenotificatiomanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			messageintent = new Intent(this, LoginActivity.class);
			messageintent.addCategory(Intent.CATEGORY_LAUNCHER);
			messageintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// This default pending intent carries no title; changeIntent replaces it before every
			// display.
			messagependingintent = PendingIntent.getActivity(this, 0, messageintent,0);
		}
		
	}
	/**
	 * Uses the current notification id as the request code together with FLAG_UPDATE_CURRENT, so
	 * each notification keeps its own TITLE extra instead of sharing one: the first push gets code
	 * 1000, the next 1001.
	 */
	public void changeIntent(String title){
		messagenotificatiomanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		messageintent = new Intent(this, LoginActivity.class);
		messageintent.addCategory(Intent.CATEGORY_LAUNCHER);
		messageintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		messageintent.putExtra("TITLE", title);
		messagependingintent = PendingIntent.getActivity(this, messagenotificationid, messageintent,PendingIntent.FLAG_UPDATE_CURRENT);
	}
	/**
	 * Posts only when a non-null, non-empty message is pending, using the mapped title as both
	 * ticker and content title.
	 */
	private void showNotify() {
		String messageinfo = getServerMessage();
		if(messageinfo!=null&&!"".equals(messageinfo)){
			System.out.println("   getServerMessage() " + getServerMessage());
			messagenotification.tickerText = title;
			messagenotification.setLatestEventInfo(MessageWKService.this, title,
					messageinfo, messagependingintent);
			// The flag is set again on each call because the same Notification object is reused
			// for every push.
			messagenotification.flags = Notification.FLAG_AUTO_CANCEL;
			messagenotificatiomanager.notify(messagenotificationid, messagenotification); // 通知一下才会生效哦
			// The id is raised after notify, so the entry just posted keeps its id and the next
			// push adds a new one.
			messagenotificationid++;
			System.out.println("<>   " + AppApplication.getIns() + "   "
					+ getApplicationContext());
			message = "";
		}
	}

	public String getServerMessage() {
		return message;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("MessageService onCreate() ");
		super.onCreate();
		// The queue is created before the receiver is registered, so version and binding requests
		// triggered by early broadcasts find mrq ready.
		mrq = Volley.newRequestQueue(MessageWKService.this);
		register();
		if (messagenotification == null) 
			startPushProcess();
		
		System.out.println("messagenotificationid " + messagenotificationid
				+ " messagenotification " + messagenotification);
		
	}

	@Override
	public void onDestroy() {
		// The restart intent is built first but only sent after the receiver is unregistered and
		// the queue stopped, so the new instance's onCreate can register cleanly.
		Intent service = new Intent(this, MessageWKService.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		unregisterReceiver(receiver);
		cancleTime();
		mrq.stop();
		startService(service);
		super.onDestroy();
	}
	private void cancleTime(){
		if(t!=null){
			t.cancel();
			t=null;
		}
	}

	
	private void register() {
		if(receiver==null)
			receiver  = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PUSHMESSAGE);
		filter.addAction(NEW_VERSION);
		filter.addAction(STOP_NEW_VERSION);
		filter.addAction(ACTION_SETALIAS);
		filter.addAction(LOGIN);
		filter.addAction(LOGOUT);
		// Passing the permission means only senders holding JPUSH_MESSAGE can deliver these
		// actions to this receiver.
		registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast, whatever its action, stamps the shared notification's time first;
			// this relies on onCreate having built the notification.
			messagenotification.when = System.currentTimeMillis();
			if(PUSHMESSAGE.equals(intent.getAction())){
				// Pushes are handled only while a non-empty user Id is stored; otherwise the
				// broadcast is dropped silently.
				if(!ConfigApp.getConfig().getString("Id", "").equals("")){
					extra = intent.getStringExtra("EXTRA");
					message = intent.getStringExtra("MESSAGE");
					String ti = intent.getStringExtra("TITLE");
					// Mapping the title also bumps a stored counter and sends a broadcast (see
					// getByTitleTitle), so this runs once per push.
					title = getByTitleTitle(ti);
					startPushProcess();
					if (messagenotification != null) {
						// The raw title code, not the mapped label, goes into the LoginActivity
						// intent.
						changeIntent(ti);
						showNotify();
					}
				}				
			}else if(NEW_VERSION.equals(intent.getAction())){
				getNewVersion();
			}else if(STOP_NEW_VERSION.equals(intent.getAction())){
				cancleTime();
			}else if(ACTION_SETALIAS.equals(intent.getAction())){
				setAlias();
			}else if(LOGIN.equals(intent.getAction())){
				
			}else if(LOGOUT.equals(intent.getAction())){
				
			}
			
		}
	}
	/**
	 * Maps a title code to a display label. For codes 100, 101, 102, 103 and 105, it raises the
	 * counter stored under the matching key and broadcasts the matching action. Null or any other
	 * code, such as "104", returns the default label and changes nothing. Example: with "zuoye"
	 * stored as "2", code "100" stores "3" and sends ACTION_ZUOYE. Counters are stored as strings,
	 * so a non-numeric value makes Integer.valueOf throw.
	 */
	private String getByTitleTitle(String title){
		if(title!=null){
			if(title.equals("100")){
				int count=Integer.valueOf(ConfigApp.getConfig().getString("zuoye", "0"));
				count++;
				ConfigApp.getConfig().edit().putString("zuoye", count+"").commit();
				sendBroadcast(new Intent(MessageWKService.ACTION_ZUOYE));
				return "老师通知";
			}else if (title.equals("101")){
				int count=Integer.valueOf(ConfigApp.getConfig().getString("qingjia", "0"));
				count++;
				ConfigApp.getConfig().edit().putString("qingjia", count+"").commit();
				sendBroadcast(new Intent(MessageWKService.ACTION_QINGJIA));
				return "请假";
			}else if(title.equals("102")){
				int count=Integer.valueOf(ConfigApp.getConfig().getString("sixin", "0"));
				count++;
				ConfigApp.getConfig().edit().putString("sixin", count+"").commit();
				sendBroadcast(new Intent(MessageWKService.ACTION_SIXIN));
				return "私信";
			}else if(title.equals("103")){
				int count=Integer.valueOf(ConfigApp.getConfig().getString("oa", "0"));
				count++;
				ConfigApp.getConfig().edit().putString("oa", count+"").commit();
				sendBroadcast(new Intent(MessageWKService.ACTION_OA));
				return "校内OA";
			}else if(title.equals("105")){
				int count=Integer.valueOf(ConfigApp.getConfig().getString("kaoqin", "0"));
				count++;
				ConfigApp.getConfig().edit().putString("kaoqin", count+"").commit();
				sendBroadcast(new Intent(MessageWKService.ACTION_KAOQIN));
				return "考勤";
			}
		}
		return "新消息";
	}
	private void getNewVersion() {

		reqForNewVersion();
	}
	/**
	 * Sends the request JSON in the query string of a POST with no body, e.g.
	 * params={"biz":"com.api.v1.version.find","data":{"avn_device_type":"0"}}.
	 */
	private void reqForNewVersion() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("avn_device_type", "0");
			param.put("biz", "com.api.v1.version.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "http://admin.school.example/api"
				+ "?params=" + param.toString(), (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String message = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Code "0" means success. avn_version is parsed as a double so
						// UpdateManager can compare versions numerically; a missing or non-numeric
						// value makes parseDouble throw.
						if (returnCode.equals("0")) {
							double newVersion = Double.parseDouble(data
									.optString("avn_version"));
							String url = data.optString("avn_url");
							VersionEntity versionEntity = new VersionEntity();
							versionEntity.setVersion(newVersion);
							versionEntity.setUrl(url);
							versionEntity.setContent(data
									.optString("avn_version_inf"));

							UpdateManager.getIns(MessageWKService.this)
									.checkUpdate(versionEntity, false);
						}
						// The timer is cancelled on both success and error, so a single reply ends
						// any pending check.
						cancleTime();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancleTime();
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	
	/*
	 * JPUSH 设置别名
	 */
	private void setAlias(){
		// The alias is the saved user Id; with no Id stored, nothing is sent to JPush.
		final  String alia = ConfigApp.getConfig().getString("Id", "");
		 if(!alia.equals("")){
			 // Push is resumed before the alias is set, in case it was stopped earlier.
			 JPushInterface.resumePush(this);
			 JPushInterface.setAlias(this, alia, new TagAliasCallback() {
				
				@Override
				public void gotResult(int returnCode, String alias, Set<String> tags) {
					LogUtil.e("returnCode",returnCode+"");
					// Code 0 leads to the server binding; any other code calls setAlias again,
					// repeating until JPush reports success or the Id is cleared.
					if(returnCode==0){
						//提交给服务器 设置成功
						reqForBinding();
					}else{
						setAlias();
					}
					
				}
			});
		 }
		
	}
	/**
	 * 服务器绑定设备信息
	 */
	private void reqForBinding(){
		// The outer catch swallows any exception from building or queuing the request, so binding
		// failures never reach the receiver.
		try{
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				// The binding payload combines the stored Id, newId and userToken with device type
				// 0 and the device's ANDROID_ID.
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("scl_acc_id", ConfigApp.getConfig().getString("newId", ""));
				data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
				data.put("scl_device_type", 0);
				String deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
				data.put("scl_device_code",deviceid);
				param.put("biz", "com.api.v2.user.session.control.create");
				param.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
					"http://admin.school.example/api" + "?params=" + param.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String message = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							// A successful reply is only logged above; no state changes either
							// way.
							if (returnCode.equals("0")) {
								
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			LogUtil.e("url", jr.getUrl());
			mrq.add(jr);
			mrq.start();
		}catch(Exception e){
			
		}
		
	}
}
