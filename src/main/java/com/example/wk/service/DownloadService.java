/*
 * Downloads an APK from the start intent's "url" extra into the app's files directory, shows
 * progress in a custom notification and then opens the package installer. onStart sets a temp file
 * path containing "Temp", and startDownLoad either installs an existing file already named for the
 * requested version or starts a worker thread. The worker streams into the temp file and posts
 * handler messages: 1 for progress, 0 for finished, 2 for failure. The handler runs on the main
 * thread, updates the notification, renames the temp file to a versioned name and starts the
 * installer. The static isCancled flag is shared by the worker loop, the notification's cancel
 * button and getIsDowLoading.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.wkevolve.act.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {

	/**
	 * Action of the notification button's broadcast; onClickReceiver turns it into message 2,
	 * which cancels the download.
	 */
	protected static final String STATUS_BAR_COVER_CLICK_ACTION = "com.wkEcolve.action";
	public String APKDOWURL;
	/** 下载的保存目录 */
	private String savePath;
	private static final int NOTIFY_ID = 1363343445;
	private static NotificationManager mNotificationManager;
	private int progress;
	private double version = 1.0f;
	/**
	 * Static and volatile so the worker thread sees writes made on the main thread; true means no
	 * download is running.
	 */
	private static volatile boolean isCancled = true;
	private Thread downLoadThread;
	/**
	 * Placeholder in the temp file name; getInstallFile swaps it for a version string.
	 */
	private String changeKey = "Temp";
	private String saveFilePath = "";
	private String installFilePath = "";
	Notification mNotification;
	private Context mContext = this;
	/**
	 * When true, a file already saved for the requested version is installed without downloading
	 * again.
	 */
	private boolean installCache = true;
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// the app's own folder, where no other app can swap the package before it is installed
		savePath = getFilesDir().getAbsolutePath() + "/";
		registerReceiver();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try{
			saveFilePath = savePath + getResources().getString(R.string.appname) +changeKey+ ".apk";
			installFilePath = saveFilePath;
			APKDOWURL = intent.getStringExtra("url");
			// Defaults to 0 when the extra is absent. The double becomes text such as "2.0", which
			// is used in the versioned file name.
			version = intent.getDoubleExtra("version", 0);
			startDownLoad(APKDOWURL,version);
			
		}catch(Exception e){
			
			// Any exception while reading the intent or starting the download stops the service.
			this.stopSelf();
		}
		
	}
	/**
	 * @Title: startDownLoad
	 * @Description: 开始下载文件
	 * */

	private void startDownLoad(String dowloadUrl,double version){
		// Resets the progress throttle so a new download reports again from 0%.
		lastRate = 0;
		if(installCache){
			File file = getInstallFile(version+"");
			if(file.exists()){
				isCancled = true;
	    		// stopSelf only asks for the stop; the install intent on the next line is still
	    		// sent.
	    		setUpNotificationOver();
	    		this.stopSelf();
				installApk(version+"");
				return;
			}
		}
		// A second start while the worker is alive only shows a toast and leaves the running
		// download alone.
		if(downLoadThread != null && downLoadThread.isAlive()){
			Toast.makeText(mContext, mContext.getString(R.string.soft_updating), Toast.LENGTH_SHORT).show();
		}else{
			progress = 0;
			setUpNotification();
			downLoadThread =  new Thread(mdownApkRunnable);
			downLoadThread.start();
		}
	}
	/***
	 * 删除临时文件
	 */
	private void deleteTempApk(){

		File file = new File(saveFilePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	
	/**
	 *修改临时文件名称 
	 */
	
	private void changeTempApkName(String version){
		File file = new File(saveFilePath);
		if(file.exists()){
			file.renameTo(getInstallFile(version));
		}
	}
	
	/**
	 * 获取APK文件
	 * */
	
	private File getInstallFile(String version){
		// Also updates installFilePath as a side effect; for example, ".../<appname>Temp.apk" with
		// "2.0" becomes ".../<appname>2.0.apk".
		installFilePath = saveFilePath.replace(changeKey, version);
		File file = new File(installFilePath);
		return file;
	}
	

	/**
	 * 下载安装包
	 * */
	

	private Runnable mdownApkRunnable = new Runnable() {
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				
				// Cleared before connecting, so getIsDowLoading reports true at once and the loop
				// runs until it is set again.
				isCancled = false;
				URL url = new URL(APKDOWURL);

				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Taken from Content-Length; it is -1 when the server does not send one.
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// 输出的文件流
				String apkFile = saveFilePath;
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);
				// Made readable by all, since the installer reads the file through a file URI.
				ApkFile.setReadable(true, false); // the installer reads it from here

				int count = 0;
				// 进度情况
				
				byte buf[] = new byte[1024];
				// 写入到文件中
				do {
					
					int numread = is.read(buf);
					count += numread;
					
					// 计算进度条的当前位置
					progress = (int) (((float) count / length) * 100);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					// Throttles updates to at most one per whole percent. For example, 500000 of
					// 2000000 bytes gives 25, which is sent only if lastRate is 24 or less.
					if(progress>=(lastRate+1)){
						mHandler.sendMessage(msg);
						lastRate = progress;
					}
					
					// A read of -1 marks the end of the stream, and message 0 starts the install
					// on the main thread.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(0);
						isCancled = true;
						
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!isCancled);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.obtainMessage(2, 1, 0).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.obtainMessage(2, 1, 0).sendToTarget();
			} finally {
				// Closes the streams on the exception paths that skipped the explicit close calls
				// above.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};
	/**
	 * Last percent sent to the handler, used by the throttle in the worker loop.
	 */
	private int lastRate = 0;

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 处理下载进度的handler
	 */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler was created without a looper while the service was created, so these
			// cases run on the main thread.
			switch (msg.what) {
			case 1:
				int rate = msg.arg1;
				RemoteViews contentview = mNotification.contentView;
				// At 100% the text and bar are left alone; the completion message cancels the
				// notification anyway.
				if (rate < 100) {
					contentview.setTextViewText(R.id.tv_progress, rate + "%");
					contentview.setProgressBar(R.id.progressbar, 100, rate, false);
				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			case 2:
				if (msg.arg1 == 1) {
					Toast.makeText(mContext, mContext.getString(R.string.netwrokerror), Toast.LENGTH_SHORT).show();
				}
				isCancled = true;
				deleteTempApk();
				// 取消通知
				mNotificationManager.cancel(NOTIFY_ID);
				stopSelf();
				break;
			case 0:
				isCancled = true;
				setUpNotificationOver();
				// install renames the temp file to its versioned name first, so the delete that
				// follows finds nothing when the rename succeeded.
				install();
				deleteTempApk();
				stopSelf();
				break;
			case 3:
				install();
				mNotificationManager.cancel(NOTIFY_ID);
				break;
			default :
				break;
			}
		}

		private void install() {
			// Prefers the versionName read from the downloaded archive and falls back to the
			// version from the intent when it returns -1. For example, a versionName of "2.1"
			// names the file "<appname>2.1.apk".
			double dowLoadApkVersion = getInstallApkVersion(saveFilePath);
			if(dowLoadApkVersion != -1){
    			changeTempApkName(dowLoadApkVersion+"");
    			installApk(dowLoadApkVersion+"");
    		}else{
    			changeTempApkName(version+"");
    			installApk(version+"");
    		}
		};
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Setting the flag ends the worker loop at its next chunk; the receiver registered in
		// onCreate is released here.
		isCancled = true;
		mNotificationManager.cancel(NOTIFY_ID);
		unregisterReceiver(onClickReceiver);
	}
	

	/**
	 * 获取Apk版本
	 * @param archiveFilePath
	 * @return
	 */
	public double getInstallApkVersion(String archiveFilePath) {
		// Returns -1 when the archive cannot be parsed or when versionName is not a single number,
		// for example "1.2.3".
		PackageInfo info = getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			try{
				String version =  info.versionName;
				double round = Double.valueOf(version);
				return round;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return -1;
	}
	


	BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
				mHandler.sendEmptyMessage(2);
			}

		}
	};

	String appName = "";
	
	
	public int getPackageIcon() {
		int icon = 0;
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo appinfo = pm.getPackageInfo(getPackageName(), 0).applicationInfo;
			icon = appinfo.icon;
		} catch (Exception e) {
			// Falls back to 0 when the package lookup fails.
			return icon;
		}
		return icon;
	}

	/**
	 * 注册系统通知栏事件
	 */

	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
		intentFilter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
		registerReceiver(onClickReceiver, intentFilter);
	}

	/**
	 * Builds a custom progress view with the app icon and a cancel button that sends
	 * STATUS_BAR_COVER_CLICK_ACTION. The button is hidden below API 11 (Honeycomb), and the
	 * notification is posted under NOTIFY_ID.
	 */
	public void setUpNotification() {
		int icon = getPackageIcon();
		CharSequence tickerText = getString(R.string.kaishixiazai);
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pendButtonIntent = getButtonInetnt(STATUS_BAR_COVER_CLICK_ACTION);
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setOnClickPendingIntent(R.id.button1, pendButtonIntent);
		contentView.setImageViewResource(R.id.image, icon);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			contentView.setViewVisibility(R.id.button1, View.VISIBLE);
		} else {
			contentView.setViewVisibility(R.id.button1, View.INVISIBLE);
		}
		contentView.setTextViewText(R.id.name, appName + getString(R.string.zhengzaixiazai));
		mNotification.contentView = contentView;
		PendingIntent p = PendingIntent.getService(this, 1, new Intent(), 0);
		mNotification.contentIntent = p;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	public void setUpNotificationOver() {
		mNotificationManager.cancel(NOTIFY_ID);

	}

	private PendingIntent getButtonInetnt(String action) {
		Intent buttonIntent = new Intent(action);
		// Request code 0 with no flags; the broadcast carries only the action.
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);
		return pendButtonIntent;
	}

	 private void installApk(String version) {
		// Does nothing when no file exists under the versioned name for this version.
		File apkfile = getInstallFile(version);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		
		
        mContext.startActivity(i);
        
    }
	 
	 public static boolean getIsDowLoading(){
		 // True from the worker's start until the download finishes, fails or is cancelled.
		 return !isCancled;
	 }
}
