/*
 * A compound view that records a voice clip while the record button is held, converts it to mp3,
 * and plays back either that local mp3 or a downloaded voice. The type field selects one of three
 * states, and initType swaps the visible buttons and prompt to match. Holding the button calls
 * startRecording, which writes raw audio through AudioWriter and starts a timer that advances the
 * seek bar. Releasing the button, or reaching the time limit, calls forceStopRecord, which
 * converts the file on a worker thread and switches to TYPE_UPLOAD. Recording and playback share
 * the isplaying flag and the timer and player fields.
 */
package com.example.wk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.MyActivity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AudioWriter;
import com.example.wk.util.FileUtil;
import com.example.wk.util.Md5Encode;
import com.example.wk.util.MediaReader;
import com.example.wk.util.Send;
import com.example.wk.util.Static;
import com.example.wkevolve.act.R;
import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AddVoiceView extends RelativeLayout implements View.OnClickListener{

	
	private LinearLayout btnlayout;
	private ImageView helpBtn;
	private ImageView playBtn;
	private SeekBar bar;
	private TextView leftBtn;
	private TextView rightBtn;
	private ImageView recordBtn;
	private RelativeLayout bg;
	private Context context;
	private TextView playTv;
	
	/** 最大录音时间 */
	private static final int MAX_RECORD_TIME = 3000;
	private Calendar calendar;
	/**
	 * Start of the current recording in milliseconds. The timer task reads it to fill the bar, and
	 * finishRecord reads it to work out the clip length.
	 */
	long startTime;
	private Timer timer;
	MediaPlayer player;
	private boolean isplaying = false;
	AudioWriter audioWriter;
	private MediaReader mediaReader;
	/**
	 * The raw file of the latest recording. It is set by startRecording and must exist before
	 * finishRecord reports its path.
	 */
	File fileTemp;
	String userName;
	String timename;
	/**
	 * Bound to the thread that constructs the view, so work posted from the conversion and
	 * download threads runs there.
	 */
	Handler handler = new Handler();
	/** 增加语音 */
	public static final int TYPE_NEW = 2000;
	/** 语音已录制  */
	public static final int TYPE_RECORED = 2001;
	/** 语音已上传 */
	public static final int TYPE_UPLOAD = 2002;
	/**
	 * Starts in the new state; initView applies it through initType.
	 */
	private int type = TYPE_NEW;
	
	public AddVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.addvoice_layout, this);
		initView();
		initTouch();
	}
	
	private Handler volumeHandler;
	/**
	 * Must run after initView, because it attaches the touch listener to the recordBtn that
	 * initView looks up.
	 */
	private void initTouch() {
		audioWriter = AudioWriter.getins();
		volumeHandler = new ShowVolumeHandler();
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the new state do nothing. Returning true still consumes every
				// touch, so the button keeps receiving the gesture up to ACTION_UP.
				if(type == TYPE_NEW) {
					calendar = Calendar.getInstance();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startRecording();
						calendar.getTimeInMillis();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// 抬起
						forceStopRecord();
					}
				}
				return true;
			}
		});
	}

	private void initView() {
		bar = (SeekBar) findViewById(R.id.bar);
		bar.setEnabled(false);
		bar.setFocusable(false);
		bar.setFocusableInTouchMode(false);
		
		playBtn = (ImageView) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		helpBtn = (ImageView) findViewById(R.id.help);
		helpBtn.setOnClickListener(this);
		playTv = (TextView) findViewById(R.id.belowtv);
		
		bg = (RelativeLayout) findViewById(R.id.bg);
		bg.setOnClickListener(this);
		
		btnlayout = (LinearLayout) findViewById(R.id.btnlayout);
		
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		
		recordBtn = (ImageView) findViewById(R.id.recordBtn);
		
		initType(type);
	}

	/**
	 * TYPE_NEW 录音
	 * TYPE_RECORED 已录制
	 * TYPE_UPLOAD 已上传
	 * 
	 */
	public void initType(int type){
		this.type = type;
		switch (type) {
		case TYPE_NEW:
			btnlayout.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			playTv.setText("请长按录音");
			break;
		case TYPE_RECORED:
			// The recorded and uploaded states differ only in leftBtn. Both reset the bar and swap
			// the record button for the play button.
			bar.setProgress(0);
			btnlayout.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			recordBtn.setVisibility(View.GONE);
			leftBtn.setVisibility(View.GONE);
			playTv.setText("点击播放");
			break;
		case TYPE_UPLOAD:
			bar.setProgress(0);
			btnlayout.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			recordBtn.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			playTv.setText("点击播放");
			break;

		// Any other value is still stored in type but leaves the views unchanged.
		default:
			break;
		}
	}
	
	
	/**
	 * Writes to Static.url + "RAW/", creating the folder if it is missing, in a file named
	 * "1_<current millis>.raw". startTime is taken after writing begins.
	 */
	public void startRecording(){
		String path = Static.url;
		userName = "RAW";
		timename = "1_"+System.currentTimeMillis();				
		File file = new File(path + userName + "/");
		if (!file.exists()) {
			file.mkdirs();
		}
		fileTemp = new File(file.getAbsoluteFile() + "/" + timename + ".raw");				
		audioWriter.startBufferedWrite(fileTemp);
		startTime = System.currentTimeMillis();
		startTimer();
	}
	
	
	
	/**
	 * Reuses an existing timer. Every 50 ms it sets the bar to elapsed ms divided by 30, so 1500
	 * ms shows 50 and the 3000 ms limit reaches 100.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 时间显示刷新
				long spaceTime = System.currentTimeMillis() - startTime;
				bar.setProgress((int)spaceTime/30);
				// After MAX_RECORD_TIME the task stops the recording itself. forceStopRecord
				// cancels this timer, and its view work is posted to volumeHandler.
				if (spaceTime >= MAX_RECORD_TIME) {
					forceStopRecord();
				}
			}
		}, 0, 50);

	}
	/**
	 * Reached both from a finger release and from the time limit. It stops the writer and timer,
	 * then on volumeHandler's thread runs finishRecord and moves to TYPE_UPLOAD. Any exception
	 * thrown here is discarded.
	 */
	private void forceStopRecord() {
		try {
			stopRecording();
			volumeHandler.post(new Runnable() {
				@Override
				public void run() {
					finishRecord(new Send() {
						@Override
						public void onFinish(String pathName, boolean b, int voiceLen) {
							final File file1 = new File(pathName);
							if(file1.exists()){
								// isplaying stays true during the conversion, so the play button
								// waits until the mp3 exists.
								isplaying = true;
								new Thread(){
									@Override
									public void run() {
										FLameUtils fLameUtils = new FLameUtils(1, 16000, 96);
										// The output path is fixed, so each new recording
										// overwrites the mp3 that the play button reads.
										fLameUtils.raw2mp3(pathName, Static.url+"/rawtomp3.mp3");
										handler.post(new Runnable() {
											@Override
											public void run() {
												isplaying = false;
											}
										});
									}
								}.start();
							}
						}
					});
					Toast.makeText(context, "录音完成", Toast.LENGTH_SHORT).show();
					type = TYPE_UPLOAD;
					initType(type);
				}
			});

		} catch (Exception e) {
		}
	}
	
	/** 自定义Handler */
	class ShowVolumeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Adds nothing to Handler. It only serves as the thread-bound queue that
			// forceStopRecord posts to.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 停止录音
	 * 
	 */
	private void stopRecording() {
		audioWriter.stop();
		stopTimer();
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and the next
	 * start creates a fresh timer.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 完成录音
	 * 
	 * @param send
	 */
	public void finishRecord(Send send) {
		// Repeated here so a direct call also halts the writer and timer. Length is whole seconds,
		// truncated: 2.7 s gives 2. A result of 0 becomes 1, and 31 becomes 30.
		stopRecording();
		int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (time == 31) {
			time = 30;
		}
		if (time == 0) {
			time = 1;
		}
		send.onFinish(fileTemp.getAbsolutePath(), true, time);
	}
	
	/**
	 * leftBtn and help only send message codes to MyActivity. rightBtn stops playback and returns
	 * to recording, and playBtn plays audio according to the state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			MyActivity.sendHandlerMessage(1011, null);
			break;
		case R.id.rightBtn:
			if (player != null && player.isPlaying()) {
				player.stop();
				isplaying = false;
				// Playback uses the same timer field as recording, so this stops the playback
				// progress updates.
				stopTimer();
			}
			type = TYPE_NEW;
			initType(type);			
			break;
		case R.id.help:
			MyActivity.sendHandlerMessage(1000, null);
			break;
		case R.id.playBtn:

			// isplaying keeps a second MediaPlayer from starting and is also held while the mp3 is
			// converted or the voice downloads; the listeners, a failed start or that work clear it.
			if (type == TYPE_UPLOAD && !isplaying) {
				isplaying = true;
				
				// The mp3 written by forceStopRecord's conversion.
				String path = Static.url+"/rawtomp3.mp3";
				// The previous player is released before it is replaced, freeing its resources.
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isplaying = false;
						player.reset();
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				});
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						isplaying = false;
						player.reset();
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener.
						return true;
					}
				});
				try {
					player.setDataSource(path);
					// prepare blocks until the file is ready, so getDuration is valid when the
					// timer task first reads it.
					player.prepare();
					if (timer == null) {
						timer = new Timer();
					}
					final long starttime = System.currentTimeMillis();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// The percent of the duration elapsed: 1500 ms into a 3000 ms clip
							// gives 50. Once the end is passed, the bar is held at 100.
							int per = (int) (System.currentTimeMillis() - starttime)
									* 100 / player.getDuration();
							if (per < 100) {
								bar.setProgress((int) (System.currentTimeMillis() - starttime)
										* 100 / player.getDuration());
							} else {
								bar.setProgress(100);
							}
						}
					}, 0, 100);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
					player.reset();
					isplaying = false;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}
			// In the recorded state the voice comes from MainLogic's URL and plays from the cache,
			// or after a download.
			if(type == TYPE_RECORED && !isplaying){
				String msgVoiceUrl = MainLogic.getIns().getVoiceUrl();
				playUrl(msgVoiceUrl);
			}

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * A null path means a download has started and will call play itself when it finishes.
	 */
	private void playUrl(final String voiceUrl) {
		String path = getMp3Path(voiceUrl);
		if (path != null) {
			play(path);
		}
	}
	
	/**
	 * The cache key is the MD5 of the URL under APP_ROOT_PATH/mp3Voice/. On a miss it sets
	 * isplaying, starts the download and returns null.
	 */
	public String getMp3Path(String voiceUrl) {
		File voiceFile = new File(FileUtil.APP_ROOT_PATH + "/mp3Voice/"
				+ Md5Encode.MD5Encode(voiceUrl) + ".mp3");
		if (voiceFile.exists()) {
			return voiceFile.getAbsolutePath();
		}
		isplaying = true;
		donewLoadMp3(voiceUrl);
		return null;
	}
	
	
	/**
	 * Runs the network fetch off the calling thread. On success play is posted to handler; on
	 * failure isplaying is cleared there, so the button works again.
	 */
	private void donewLoadMp3(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File resultFile = downFile(url, FileUtil.APP_ROOT_PATH+"/mp3Voice/", Md5Encode.MD5Encode(url)+".mp3");
				if(resultFile != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							play(resultFile.getAbsolutePath());
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							isplaying = false;
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Returns null when no stream could be opened; otherwise returns whatever writeToSDfromInput
	 * gives back for the cache file.
	 */
	public File downFile(String urlstr,String path,String fileName){
		FileUtil fileUtils = new FileUtil();
		InputStream inputStream = getInputStreamFormUrl(urlstr);
		if(inputStream == null){
			return null;
		}else{
			File resultFile = fileUtils.writeToSDfromInput(path, fileName, inputStream);
			return resultFile;			
		}
	}
	
	/**
	 * Opens a plain HttpURLConnection and returns its stream. Malformed URLs and I/O errors are
	 * printed and yield null.
	 */
	public InputStream getInputStreamFormUrl(String urlstr){
		URL url;
		InputStream is = null;
		try {
			url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Same setup as the local playBtn branch. isplaying is set first and cleared by completion, by
	 * error or by a failed start.
	 */
	private void play(String path){
		isplaying = true;
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isplaying = false;
				player.reset();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isplaying = false;
				player.reset();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				return true;
			}
		});
		
		try {
			player.setDataSource(path);
			player.prepare();
			if (timer == null) {
				timer = new Timer();
			}
			final long starttime = System.currentTimeMillis();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					int per = (int) (System.currentTimeMillis() - starttime)
							* 100 / player.getDuration();
					if (per < 100) {
						bar.setProgress((int) (System.currentTimeMillis() - starttime)
								* 100 / player.getDuration());
					} else {
						bar.setProgress(100);
					}
				}
			}, 0, 100);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.reset();
			isplaying = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		
	}

}
