/*
 * Plays the camera stream in a VideoView with playback controls, titled with the camera's
 * description, and shows a toast if the stream cannot play.
 */
package com.example.wk.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.wkevolve.act.R;

/**
 * 实时监控: plays the stream (extra view_url) the server gave for the camera (extras cma_id, cma_uid,
 * sca_des, sca_channel, position).
 */
public class CameraShowActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_show);
		((TextView) findViewById(R.id.wk)).setText(getIntent().getStringExtra("sca_des"));
		findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(CameraShowActivity.this, "视频无法播放", Toast.LENGTH_LONG).show();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not report completion.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("view_url")));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stops playback and releases the media player before the screen is destroyed.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
