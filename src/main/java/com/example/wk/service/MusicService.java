/*
 * Plays audio through one static MediaPlayer and keeps a custom notification with a play/pause
 * button in step with it. Screens send what-codes through the static sendHandlerMessage to a
 * handler created in onCreate. The service reports back through RecreationPlayActivity and
 * ThumbActivity with seekbar, completion, failure and button-state codes. A timer runs once a
 * second and pushes the playback position while a track is playing and isNew is false; completion
 * sets isNew back to true. The notification button sends a broadcast that this service's receiver
 * uses to toggle between pause and start.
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
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.example.wk.activity.RecreationPlayActivity;
import com.example.wk.activity.ThumbActivity;
import com.example.wk.bean.MusicBean;
import com.example.wk.bean.RecreationStoryBean;
import com.example.wk.bean.ThumbBean;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 音乐播放服务
 */
public class MusicService extends Service {
	/**
	 * ins is assigned only by getIns, which builds a MusicService with new when none is held.
	 */
	private static MusicService ins = null;
	// 音乐播放对象
	private static MediaPlayer mp = new MediaPlayer();

	public static MusicService getIns() {
		if (ins == null)
			ins = new MusicService();
		return ins;
	}

	/**
	 * The current track, replaced on each START_PLAY; the notification reads its name and author.
	 */
	private MusicBean mb = new MusicBean();
	public int index11 = -1;
	public int index12 = -1;
	public int index2 = -1;
	private List<RecreationStoryBean> recreationplaylist = new ArrayList<RecreationStoryBean>();
	private List<ThumbBean> thumblist = new ArrayList<ThumbBean>();
	private static NotificationManager mNotificationManager;
	private static final int NOTIFY_ID = 99;//通知的ID，可以是自定义的  
    Notification mNotification;//通知对象
    protected static final String MUSIC_PLAY_CLICK_ACTION = "com.wkEcolve.action";//广播所要传递的Action  
    /**
     * Static so that sendHandlerMessage can reach it; until onCreate runs initHandler it is null,
     * and messages sent before then are dropped.
     */
    private static Handler handler;

    /**
     * These codes are shared with the playing screens. The handler acts on START_PLAY, STOP_PLAY,
     * PAUSE_PLAY, CONTINUE_PLAY, SEEK_TO, COMPLETE, FINISH and FAIL; every other code falls to
     * default and does nothing here.
     */
    public static final int START_PLAY = 2000;// 播放
    public static final int STOP_PLAY = 2001;// 停止音乐
    public static final int PAUSE_PLAY = 2002;// 暂停音乐
    public static final int CONTINUE_PLAY = 2003;// 继续播放音乐
    public static final int REFRESH_SEEKBAR = 2004;
    public static final int INIT_SEEKBAR = 2005;
    public static final int SEEK_TO = 2006;
    public static final int MOVE = 2007;
    public static final int NEXT = 2008;
    public static final int PRE = 2009;
    public static final int COMPLETE = 2010;
    public static final int FINISH = 2011;
    public static final int FAIL = 2012;
    public static final int BTN_TO_PLAY = 2013;
    public static final int BTN_TO_PAUSE = 2014;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so handled messages run there.
		initHandler();
		registerReceiver();
		mNotificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);		
		
		Timer t = new Timer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

			}
		});
		// Once a source is prepared, its total length in milliseconds goes to both screens so they
		// can size their seekbars.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				RecreationPlayActivity.sendHandlerMessage(INIT_SEEKBAR,
						mp.getDuration());// 准备好后，设置seekbar总长度
				ThumbActivity.sendHandlerMessage(INIT_SEEKBAR,
						mp.getDuration());
			}
		});
		// On completion, both screens are told, the notification is cleared through this service's
		// own handler, and isNew=true stops the timer's progress updates.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					 
			@Override
			public void onCompletion(MediaPlayer mp) {
				RecreationPlayActivity.sendHandlerMessage(COMPLETE, null);
				ThumbActivity.sendHandlerMessage(COMPLETE, null);
				sendHandlerMessage(COMPLETE, null);
				isNew = true;

			}
		});

		// Runs on the Timer's own thread, every 1000 ms starting at once. Example: at 12.5 s into
		// a playing track, each tick sends 12500 to both screens.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isNew) {
					if (mp.isPlaying() == true) {// 正在播放的话
						RecreationPlayActivity.sendHandlerMessage(
								REFRESH_SEEKBAR, mp.getCurrentPosition());// 告诉主UI刷新seekbar也顺便传个当前进度值
						ThumbActivity.sendHandlerMessage(REFRESH_SEEKBAR,
								mp.getCurrentPosition());
					}

				}
			}
		}, 0, 1000);
	}
	public void registerReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(MusicService.MUSIC_PLAY_CLICK_ACTION);
		// Registered without a permission, so any sender of this action reaches onClickReceiver.
		registerReceiver(onClickReceiver, filter);
	}
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj must be a MusicBean. Reset, prepare and start run on a new thread so
				// that a blocking prepare() does not stall the main thread; any exception reports
				// FAIL to both screens.
				case START_PLAY:
					// 开始播放音乐
					mb=(MusicBean) msg.obj;
					Runnable r=new Runnable() {
						@Override
						public void run() {
							try {
								// reset() returns the reused player to the idle state, which
								// setDataSource requires for each new track.
								mp.reset();
								mp.setDataSource(mb.getVoice());
								mp.prepare();
								mp.start();
								setUpNotification(true);
							} catch (Exception e) {
								e.printStackTrace();
								RecreationPlayActivity.sendHandlerMessage(FAIL,
										null);
								ThumbActivity.sendHandlerMessage(FAIL, null);
							}
						}
					};
					new Thread(r).start();
					break;
				case STOP_PLAY:
					// 停止播放音乐
					mp.stop();
					setUpNotificationOver();
					break;
				case PAUSE_PLAY:
					// 暂停播放音乐
					mp.pause();
					setUpNotification(false);
					break;
				case CONTINUE_PLAY:
					// 继续播放音乐
					mp.start();
					setUpNotification(true);
					break;
				case SEEK_TO:
					// The position is parsed from msg.obj.toString(), so an Integer or a String
					// both work: "30000" seeks to 30 s, and playback then resumes.
					mp.seekTo(Integer.parseInt(msg.obj.toString()));// 设置当前的播放位置
					mp.start();
					setUpNotification(true);
					break;
				case COMPLETE:
					setUpNotification(false);
					setUpNotificationOver();
					break;
				// Stops playback, drops the notification and ends the service itself.
				case FINISH:
					mp.stop();
					setUpNotification(false);
					setUpNotificationOver();
					stopSelf();
					break;
				case FAIL:
					setUpNotification(false);
					setUpNotificationOver();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Static entry point for screens; messages sent while handler is null are silently discarded.
	 */
	public static void sendHandlerMessage(int what, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	public static boolean isPlaying() {
		return mp.isPlaying();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * True while no track is in progress; it gates the timer's seekbar updates and is cleared from
	 * outside through setNew.
	 */
	private static boolean isNew = true;

	public static boolean isNew() {
		return isNew;
	}

	public static void setNew(boolean isNew) {
		MusicService.isNew = isNew;
	}
	 /**
	  * Rebuilds the notification on every call. flag=true means playing: it shows the pause image
	  * and cannot be cleared. false shows the play image and can be dismissed.
	  */
	 public void setUpNotification(boolean flag) {		  
	        //通知栏显示内容  
	       CharSequence tickerText = "正在播放:"+mb.getName();
	        //通知显示时间  
	        long when = System.currentTimeMillis();
	        //实例化通知栏  
	       mNotification = new Notification(R.drawable.ic_launcher,tickerText,when);
	          
	        RemoteViews rem = new RemoteViews( getPackageName(), R.layout.music_notification_layout);//自定义通知栏布局  
	        // Below Honeycomb, the button view is hidden.
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {//美化适配  
	            rem.setViewVisibility(R.id.box, View.GONE);  
	        }
	        rem.setImageViewResource(R.id.image, R.drawable.ic_launcher);
	        if(flag){
	        	rem.setImageViewResource(R.id.box, R.drawable.bt_pasue);
	        	mNotification.flags=Notification.FLAG_ONLY_ALERT_ONCE|Notification.FLAG_NO_CLEAR;//不允许删除通知
	        }else{
	        	rem.setImageViewResource(R.id.box, R.drawable.bt_play);
	        	mNotification.flags=Notification.FLAG_ONLY_ALERT_ONCE|Notification.FLAG_AUTO_CANCEL;//可以删除通知 
	        }
	        // Tapping the button sends MUSIC_PLAY_CLICK_ACTION, which onClickReceiver handles.
	        rem.setOnClickPendingIntent(R.id.box, getButtonInetnt(MUSIC_PLAY_CLICK_ACTION));
	        rem.setTextViewText(R.id.name, mb.getName());  
	        rem.setTextViewText(R.id.text, "作者：" + mb.getAuthor());  
	        mNotification.contentView = rem;  
	          
	     Intent intent =new Intent();
	        // The content intent wraps an empty Intent for a service, with request code 1.
	        PendingIntent p =PendingIntent.getService(MusicService.this, 1, intent, 0);  
	        mNotification.contentIntent = p;    
	        // Posted only when the track has a non-null author; otherwise no new notification
	        // appears.
	        if(mb.getAuthor()!=null)
	        	mNotificationManager.notify(NOTIFY_ID, mNotification);  
	    }  	    
	    //cannel掉通知  
	    public void setUpNotificationOver() {  
	    	mNotificationManager.cancel(NOTIFY_ID);  
	    }  
	    
	    //为PendingIntent 设置行为  
	    private PendingIntent getButtonInetnt(String action) {  
	        // The broadcast goes out with request code 0 and no flags.
	        Intent buttonIntent = new Intent(action);  
	        //PendingIntent的方式启动BroadcastReceiver  
	        PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);  
	        return pendButtonIntent;  
	    }  
	    /**
	     * Toggles playback from the notification: if playing, it pauses, shows the play image and
	     * tells both screens BTN_TO_PAUSE; otherwise it starts, shows the pause image and sends
	     * BTN_TO_PLAY.
	     */
	    BroadcastReceiver onClickReceiver=new BroadcastReceiver() {  		  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	            if(intent.getAction().equals(MUSIC_PLAY_CLICK_ACTION)){  
	            	//处理逻辑  
	            	if(mp.isPlaying()){ 
	            		mp.pause();
	            		setUpNotification(false);
	            		ThumbActivity.sendHandlerMessage(BTN_TO_PAUSE, null);
	            		RecreationPlayActivity.sendHandlerMessage(BTN_TO_PAUSE, null);
	            	}else{
	            		mp.start();
	            		setUpNotification(true);
	            		ThumbActivity.sendHandlerMessage(BTN_TO_PLAY, null);
	            		RecreationPlayActivity.sendHandlerMessage(BTN_TO_PLAY, null);
	            	}
	            	
	            }  
	        }  
	    };

	public List<RecreationStoryBean> getRecreationplaylist() {
		return recreationplaylist;
	}

	public void setRecreationplaylist(
			List<RecreationStoryBean> recreationplaylist) {
		this.recreationplaylist = recreationplaylist;
	}

	public List<ThumbBean> getThumblist() {
		return thumblist;
	}

	public void setThumblist(List<ThumbBean> thumblist) {
		this.thumblist = thumblist;
	}

	/**
	 * Returns the current source's duration in milliseconds, as given by MediaPlayer.getDuration.
	 */
	public int getMax() {
		return (mp != null) ? mp.getDuration() : 0;
	}
	

}
