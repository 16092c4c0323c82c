/*
 * Hosts the class album view, which loads the album list once on the first onResume. The request
 * flag is true only when MainLogic holds no cached albums. Other classes drive the screen through
 * the static mHandler via sendHandlerMessage: TO_ALBUM opens GrowthClassPhotoAlbumActivity for the
 * given AlbumBean, and TO_BACK closes the screen. A result code of 3 from that album screen is
 * forwarded, with its "path", to whoever started this one.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.GrowthClassPhotoView;
import com.example.wkevolve.act.R;

/**
 * 班级相册
 *
 */
public class GrowthClassPhotoActivity extends BaseActivity {
	public static final int TO_ALBUM = 1000, TO_BACK = 1001;
	public static Handler mHandler;
	private GrowthClassPhotoView classPhotoView;
	private Intent intent;
	/**
	 * Set to false after the first load, so later resumes, such as returning from an album, do not
	 * reload the list.
	 */
	private boolean refresh=true;
	private Handler ownHandler;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_classphotomain);
		initView();
		initHandler();
	}

	protected void onResume() {
		super.onResume();
		if (refresh) {
			refresh=false;
			// Passes false when albums are already cached and true when the cached list is empty.
			if (MainLogic.getIns().getPhotoAlbumList().size()!=0) {
				classPhotoView.requestForPhotoList(false);
			}else {
				classPhotoView.requestForPhotoList(true);
			}
		}
	};
	/**
	 * 初始化View
	 */
	public void initView() {
		classPhotoView=(GrowthClassPhotoView)findViewById(R.id.classPhotoView);
	}

	/**
	 * 其他activity通过handler发送消息
	 */
	public static void sendHandlerMessage(int what, Object object) {
		// Messages sent while no instance has set up the handler are dropped silently.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_ALBUM:
					intent = new Intent(GrowthClassPhotoActivity.this,GrowthClassPhotoAlbumActivity.class);
					// For TO_ALBUM, msg.obj must be an AlbumBean, or the cast throws.
					intent.putExtra("albumName", ((AlbumBean)msg.obj).getName());
					intent.putExtra("albumId", ((AlbumBean)msg.obj).getId());
					startActivityForResult(intent, 1004);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				}
			}
		};
		// Remembered so onDestroy can hand both this instance's handler and the current static one
		// to releaseHandler, whose return value becomes the static field.
		ownHandler = mHandler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = releaseHandler(mHandler, ownHandler);
	}
	
	public void onBackPressed(){
		finish();
	};
	/**
	 * 处理其他activity的返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 3 comes from the album screen's FINISH path, which always supplies "path"; other
		// results, such as the 1 from its onfinish callback, only return here.
		if (requestCode==1004&&resultCode==3) {
			Intent intent = new Intent();
			intent.putExtra("path", data.getStringExtra("path"));
			setResult(resultCode,intent);
			GrowthClassPhotoActivity.this.finish();
		}
	}
}
