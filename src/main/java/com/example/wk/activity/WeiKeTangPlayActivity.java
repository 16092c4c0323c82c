/*
 * Plays a video named by the launching intent's "url" extra in a VideoView, preferring a finished
 * copy under the external-storage wk/videoCache folder and otherwise streaming the remote address.
 * On Wi-Fi, onCreate runs init and then playvideo2 at once; on any other network state, including
 * none, a confirmation dialog runs the same pair only when the user accepts. init must come first
 * because it resolves remoteUrl, may start a background download and installs the prepare,
 * completion and error listeners. mHandler, the cache counters and the error flag share state for
 * a cache/progress label and for reloading from the "cache" path after an error.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wkevolve.act.R;

import java.io.File;
import java.util.Timer;

public class WeiKeTangPlayActivity extends BaseActivity {

	private VideoView mVideoView;
	private Context context;
	private ProgressDialog progressDialog = null;
	/**
	 * Loading overlay, looked up only when a URL is present and hidden once the player is
	 * prepared.
	 */
	private RelativeLayout prolayout;
	/**
	 * Path from the "cache" extra; only the handler's cache messages load it, and it may be null.
	 */
	private String localUrl;
	private boolean isready = false;
	/**
	 * Set by the error listener and cleared by the handler after it reloads localUrl, so one error
	 * causes at most one reload.
	 */
	private boolean iserror = false;
	private int errorCnt = 0;
	/**
	 * Playback offset in milliseconds, refreshed by the status tick, restored by seekTo in
	 * onPrepared and reset to 0 on completion.
	 */
	private int curPosition = 0;
	/**
	 * mediaLength and readSize give the cached percentage shown by the status tick.
	 */
	private long mediaLength = 0;
	private long readSize = 0;
	private static final int VIDEO_STATE_UPDATE = 0;
	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	private static final int READY_BUFF = 2048000;
	private static final int CACHE_BUFF = 512000;
	private TextView tvcache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);

		context = this;

		findViews();

		// Code 1 means Wi-Fi; every other code, including 0 for no network, goes through the
		// dialog first.
		if (getNetState() == 1) {
			init();
			playvideo2();
		} else {
			showNetWorkDialog2();
		}

	}

	/**
	 * Starts as the "url" extra and becomes the local file's absolute path when a complete cached
	 * copy exists.
	 */
	private String remoteUrl;
	private Timer t;

	private void findViews() {
		mVideoView = (VideoView) findViewById(R.id.bbvideoview);
		tvcache = (TextView) findViewById(R.id.tvcache);
	}

	private void init() {

		Intent intent = getIntent();
		remoteUrl = intent.getStringExtra("url");

		if (remoteUrl != null) {
			// The cache file name is the last '/'-separated segment, e.g. ".../v/a.mp4" gives
			// "a.mp4"; split drops trailing empty strings, so a URL ending in '/' uses the segment
			// before it.
			String[] s = remoteUrl.split("/");

			String path = s[s.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/wk/videoCache/" + path);
			File fileTmp = new File(Environment.getExternalStorageDirectory()
					+ "/wk/videoCache/" + path + ".tmp");

			// When only the .tmp file exists, no new download starts and the remote URL is still
			// streamed.
			if (file.exists()) {
				remoteUrl = file.getAbsolutePath();
			} else if (!fileTmp.exists()) {
				// "isdown" counts as true when the setting is absent.
				if (ConfigApp.getLocalConfig().getBoolean("isdown", true)) {

					HttpUtil.downLoadVideo(remoteUrl, path);
				}
			}
		}

		// Without a URL the activity shows a toast and finishes; playvideo2 then returns early on
		// the same null check.
		if (remoteUrl == null) {

			Toast.makeText(this, context.getString(R.string.action_settings),
					Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			prolayout = (RelativeLayout) findViewById(R.id.prolayout);

			localUrl = intent.getStringExtra("cache");

			// 设置视频控制器
			mVideoView.setMediaController(new MediaController(this));

			// 准备完成回调
			mVideoView
					.setOnPreparedListener(new MyPlayerOnPreparedListener());

			// 播放完成回调
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					curPosition = 0;
					mVideoView.pause();
					finish();
				}
			});
			// 设置播放错误监听器
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error handled, so MediaPlayer does not also call
					// the completion listener.
					iserror = true;
					errorCnt++;
					mVideoView.pause();
					Toast.makeText(context,
							getString(R.string.shipinwufabofang), Toast.LENGTH_LONG)
							.show();
					onBackPressed();

					return true;
				}
			});
		}
	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case VIDEO_STATE_UPDATE:
				// Example: readSize 1024000 of mediaLength 2048000 gives 50.00%; a zero
				// mediaLength yields a non-finite double rather than an exception.
				double cachepercent = readSize * 100.0 / mediaLength * 1.0;
				String s = String.format("已缓存: [%.2f%%]", cachepercent);

				if (mVideoView.isPlaying()) {
					curPosition = mVideoView.getCurrentPosition();
					int totalTime = mVideoView.getDuration();

					// A zero duration is replaced by 1 so the play percentage stays a finite
					// number.
					if (totalTime == 0) {
						totalTime = 1;
					}

					double playpercent = curPosition * 100.0 / totalTime * 1.0;
					// h is whole seconds; 3725000 ms gives 3725 s, shown as 01:02:05.
					int h = curPosition / 1000;
					int hour = h / 3600;
					int minute = (h / 60) % 60;
					int second = h % 60;
					s += String.format(" 播放: %02d:%02d:%02d [%.2f%%]", hour,
							minute, second, playpercent);
				}

				tvcache.setText(s);
				// Re-posts itself each second, so a single VIDEO_STATE_UPDATE message keeps the
				// label refreshing.
				mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);

				break;

			// Switches playback to the local cache path and marks it ready.
			case CACHE_VIDEO_READY:
				isready = true;
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				break;

			case CACHE_VIDEO_UPDATE:
				// Update and end messages reload only when an error is pending; clearing the flag
				// stops later messages from reloading again.
				if (iserror) {
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					iserror = false;
				}
				break;

			case CACHE_VIDEO_END:
				if (iserror) {
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					iserror = false;
				}
				break;

			default:
				break;

			}
			super.handleMessage(msg);

		}

	};

	/** 视频准备完成回调 */
	class MyPlayerOnPreparedListener implements MediaPlayer.OnPreparedListener {

		/**
		 * Runs after every prepare, so a reload after an error resumes at curPosition; autoplay
		 * depends on "isplay", true when unset.
		 */
		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
			dismissProgressDialog();

			mVideoView.seekTo(curPosition);

			if (ConfigApp.getLocalConfig().getBoolean("isplay", true)) {

				mediaplayer.start();
			}

		}
	}

	/**
	 * Only hides the overlay; prolayout is assigned in init's URL branch.
	 */
	private void dismissProgressDialog() {
		prolayout.setVisibility(View.GONE);
	}

	/**
	 * Prepares whatever init left in remoteUrl, local path or remote URL, and starts it unless
	 * "isplay" is false.
	 */
	private void playvideo2() {

		if (remoteUrl == null) {
			return;
		}
		mVideoView.setVideoURI(Uri.parse(remoteUrl));
		if (ConfigApp.getLocalConfig().getBoolean("isplay", true)) {

			mVideoView.start();
		}
	}

	/**
	 * Kept in dlg so onDestroy can close it; confirming runs the same init and playvideo2 pair as
	 * the Wi-Fi path, cancelling finishes.
	 */
	private void showNetWorkDialog2() {
		dlg = new AlertDialog.Builder(WeiKeTangPlayActivity.this)
				.setMessage("您现在处于非WIFI网络下，播放视频将消耗大量流量，是否确认播放？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								init();
								playvideo2();

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create();
		dlg.show();

	}

	private AlertDialog dlg;

	/**
	 * Closes a still-showing dialog so it is not left attached to the destroyed activity's window.
	 */
	@Override
	protected void onDestroy() {

		if (t != null) {
			t.cancel();
		}

		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}

		System.gc();

		super.onDestroy();
	}

	/**
	 * Returns 0 with no active network, 1 for Wi-Fi, 2 for GPRS, EDGE or CDMA subtypes and 3 for
	 * any other subtype.
	 */
	@Override
	public int getNetState() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if (networkInfo == null) {
			return 0;// 当前网络异常
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			// 当前是wifi网络
			return 1;
		}

		int netType = networkInfo.getSubtype();

		switch (netType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
			// 当前是2G网络
			return 2;
		default:
			// 其他移动网络
			return 3;
		}
	}

	/**
	 * Ends the activity; the error listener also routes through here after showing its toast.
	 */
	@Override
	public void onBackPressed() {
		finish();
		System.gc();
		super.onBackPressed();
	}

}
