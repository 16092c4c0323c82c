/*
 * Records a voice clip through the AudioWriter singleton into a new .raw file while a centred
 * dialog shows an indicator image. initDialogAndStartRecord must run first: it stores the start
 * time, opens the file, and starts a polling thread and a one-second timer that stops recording
 * once 30 seconds have passed. finishRecord stops recording and closes the dialog, then deletes
 * clips shorter than 500 ms or hands the file path and a length of 1 to 30 seconds to the given
 * Send. Dismissing the dialog also stops recording, so stopRecording can run more than once per
 * clip.
 */
package com.example.wk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.wk.util.AudioWriter;
import com.example.wk.util.Send;
import com.example.wk.util.Static;
import com.example.wkevolve.act.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BaseTalkView implements Send{
	AudioWriter audioWriter = AudioWriter.getins();
	/**
	 * Created when this object is built, so its posts run on that thread's Looper.
	 */
	private Handler volumeHandler = new ShowVolumeHandler();
	Dialog recordIndicator;
	ImageView view;
	Context mcontext;
	long startTime;
	ObtainDecibelThread thread;
	private Timer timer;
	/**
	 * Recording limit in milliseconds, used both for the timer's cutoff and to cap the reported
	 * seconds.
	 */
	private static final int MAX_RECORD_TIME = 30000;
	String userName;
	String timename;
	File fileTemp;
	
	public BaseTalkView(Context context) {
		this.mcontext = context;
		// stopTimer sets timer to null, so startTimer makes a new one for each later recording.
		timer = new Timer();
	}

	public void initDialogAndStartRecord() {
		recordIndicator = new Dialog(mcontext,R.style.like_toast_dialog_style);
		recordIndicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			//监听dialog消失的事件
			@Override
			public void onDismiss(DialogInterface dialog) {
				// However the dialog closes, the writer, the thread and the timer are stopped.
				stopRecording();
			}
		});
		view = new ImageView(mcontext);
		view.setImageResource(R.drawable.yuying_addd_10);
		recordIndicator.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Taken before recording begins; both finishRecord and the timer measure from this time.
		startTime = System.currentTimeMillis();
		startRecording();
		recordIndicator.show();
	}

	public void finishRecord(Send send) {
		stopRecording();
		// Dismissing fires the dismiss listener, which calls stopRecording a second time.
		recordIndicator.dismiss();
		// Examples: 450 ms is rejected and the file deleted; 12800 ms reports 12 s; 31500 ms gives
		// 31, capped to 30; 500 to 999 ms gives 0, which is raised to 1.
		long interval = System.currentTimeMillis() - startTime;
		if (interval < 500)
		{
			Toast.makeText(mcontext, "时间太短！", Toast.LENGTH_SHORT).show();
			fileTemp.delete();
			return;
		}else{
			int time = (int) (interval / 1000);
			if (time > MAX_RECORD_TIME / 1000){
				time = 30;
			}
			if (time==0){
				time=1;
			}
			send.onFinish(fileTemp.getAbsolutePath(), true, time);
		}
	}

	private void stopRecording() {
		// The thread and the timer are null-checked, so repeated calls skip the parts already
		// stopped.
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		audioWriter.stop();
		stopTimer();
		
	}
	
	
	public void onRelease() {
		audioWriter.release();
	}

	public void startRecording() {
		// The clip goes under Static.url in a "RAW" folder, made if missing, and is named "1_"
		// plus the current milliseconds with ".raw" added.
		String sdPath  = Static.url;
		
		userName = "RAW";
		timename = "1_"+System.currentTimeMillis();
		File dir = new File(sdPath + userName + "/");
		if (!dir.exists()){
				dir.mkdirs();
		}
		fileTemp = new File(dir.getAbsoluteFile() + "/" + timename
				+ ".raw");
		audioWriter.startBufferedWrite(fileTemp);
		thread = new ObtainDecibelThread();
		thread.start();
		startTimer();
	}
	
	private class ObtainDecibelThread extends Thread {

		/**
		 * volatile so a call to exit() from another thread is seen by the loop, which checks the
		 * flag every 200 ms.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Does nothing here; the result goes to the Send passed to finishRecord.
	 */
	public void onFinish(String localPath, boolean flag, int secondsLong) {

	}
	
	/**
	 * Posted through volumeHandler so the image change runs on that handler's thread; nothing
	 * changes if the dialog was never built.
	 */
	public void showCancle()
	{
		if (view != null){
			volumeHandler.post(new Runnable() {
				@Override
				public void run() {
					view.setImageResource(R.drawable.yuying_addd_13);
				}
			});
		}
	}
	
	public void showSure()
	{
		if (view != null){
			volumeHandler.post(new Runnable() {
				@Override
				public void run() {
					view.setImageResource(R.drawable.yuying_addd_10);
				}
			});
		}
	}
	
	// 开启计时器
	public void startTimer() {
		// 开启任务
		if (timer == null) {
			timer = new Timer();
		}
		// The first check runs after one second and then every second, so the cutoff fires within
		// about a second after 30 s.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long length = System.currentTimeMillis() - startTime;
				if ( length >= MAX_RECORD_TIME){
					forceStopRecord();
				}
			}
		}, 1000, 1000);
	}

	// 停止计时器
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Runs on the timer thread: it stops recording but leaves the dialog open, posts the toast to
	 * the handler, and ignores any exception.
	 */
	private void forceStopRecord(){
		try{
			stopRecording();
			volumeHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mcontext, "录音时间超出30s,停止录音!", Toast.LENGTH_SHORT).show();
				}
			});
		}catch(Exception e){
		}
	}
	
}
