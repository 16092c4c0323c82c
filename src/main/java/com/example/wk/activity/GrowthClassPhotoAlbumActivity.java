/*
 * Puts a GrowthClassImageGridFragment into the content root, giving it this activity's Volley
 * queue and the album id and name from the intent. The photo list is requested again on every
 * resume. Other classes reach the screen through the static handler: REFRESH and SHOW_PB are
 * forwarded to the fragment. FINISH returns the chosen image's path with result code 3, which
 * GrowthClassPhotoActivity passes on. The fragment's onfinish callback instead finishes with
 * result 1.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.fragment.GrowthClassImageGridFragment;
import com.example.wk.logic.MainLogic;

/**
 * 班级相册具体相片的activity
 * 
 */

public class GrowthClassPhotoAlbumActivity extends FragmentActivity {
	
	public ProgressDialog pd;
	static private Handler handler;
	private Handler ownHandler;
	private GrowthClassImageGridFragment fragment;
	private RequestQueue mrq;
	public static final int REFRESH=1000;
	public static final int SHOW_PB=1001;
	public static final int HIDE_PB=1002;
	public static final int FINISH=1003;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up before the fragment is built; messages run later on the main looper, by which
		// point fragment is assigned.
		initHandler();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Intent intent = getIntent();
		mrq=Volley.newRequestQueue(this);
		fragment = new GrowthClassImageGridFragment(mrq,intent.getStringExtra("albumId"),this,intent.getStringExtra("albumName"),new GrowthClassImageGridFragment.CallBack() {
			@Override
			public void onselectPhoto() {
			}
			
			@Override
			public void onfinish() {
				GrowthClassPhotoAlbumActivity.this.setResult(1);
				GrowthClassPhotoAlbumActivity.this.finish();
			}
		});
		transaction.replace(android.R.id.content, fragment);
		transaction.commit();
	}
	
	protected void onResume() {
		// Called before super.onResume, so the fragment's request goes out on every return to this
		// screen, not just the first.
		fragment.requestForPhotos();
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		if (mrq != null) {
			mrq.stop();
		}
		// BaseActivity.releaseHandler gets both the static and this instance's handler, and its
		// return value becomes the static field.
		handler = BaseActivity.releaseHandler(handler, ownHandler);
		super.onDestroy();
	}

	private void initHandler() {
		ownHandler = handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH:
					fragment.refresh();
					break;
				case SHOW_PB:
					fragment.showPb();
					break;
				case FINISH:
					Intent intent = new Intent();
					// msg.obj's string form is an index into MainLogic's image list. For example,
					// obj 2 returns the third image's getImg(); a non-numeric value throws
					// NumberFormatException.
					intent.putExtra("path", MainLogic.getIns().getImageList()
							.get(Integer.parseInt(msg.obj.toString())).getImg());
					GrowthClassPhotoAlbumActivity.this.setResult(3, intent);
					GrowthClassPhotoAlbumActivity.this.finish();	
					break;
				}
			}
		};
	}

	public static void sendHandlerMessage(int what, Object obj) {
		// As in GrowthClassPhotoActivity, messages are dropped when no handler is registered.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}
}
