/*
 * Hosts SchoolImageGridFragment as the whole screen and relays messages to it through a static
 * Handler. Other code can call sendHandlerMessage to refresh the grid or to show and hide its
 * progress bar. The fragment gets the album extras, a Volley queue owned and stopped here, and a
 * callback whose onfinish closes the screen. Photos are requested once, on the first onResume.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.fragment.SchoolImageGridFragment;

/**
 * 学校相册的照片 (extras albumId, albumName), hosting SchoolImageGridFragment.
 */
public class SchoolPhotoAlbumActivity2 extends BaseActivity {

	/**
	 * Static so that sendHandlerMessage can reach the live screen; ownHandler keeps this screen's
	 * own handler to pass to releaseHandler together with the static one.
	 */
	private static Handler handler;
	private Handler ownHandler;
	private RequestQueue mrq;
	private SchoolImageGridFragment fragment;
	private boolean first = true;
	public static final int REFRESH = 1000;
	public static final int SHOW_PB = 1001;
	public static final int HIDE_PB = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		Intent intent = getIntent();
		fragment = new SchoolImageGridFragment(intent.getStringExtra("albumId"), intent.getStringExtra("albumName"),
				mrq = Volley.newRequestQueue(this), new SchoolImageGridFragment.CallBack() {
					@Override
					public void onfinish() {
						finish();
					}

					@Override
					public void onselectPhoto() {
					}
				}, this);
		// android.R.id.content places the fragment as the whole content view, with no layout of
		// this activity's own.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		handler = releaseHandler(handler, ownHandler);
		mrq.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later changes arrive as REFRESH (uploads) or are made by the fragment itself.
		if (first) {
			first = false;
			fragment.requestForPhotos();
		}
	}

	private void initHandler() {
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH:
					fragment.refresh();
					break;
				case SHOW_PB:
					fragment.showPb();
					break;
				case HIDE_PB:
					fragment.hidepb();
					break;
				}
			}
		};
	}

	/**
	 * Does nothing when no screen has set the handler; messages are handled on the thread whose
	 * looper the handler was created with.
	 */
	public static void sendHandlerMessage(int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
