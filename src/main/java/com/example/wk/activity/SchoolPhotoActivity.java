/*
 * Shows the school album list in a SchoolPhotoView and handles the view's requests through a
 * Handler. A static handler reference lets other code post codes with sendHandlerMessage, which
 * opens an album, opens the new-album screen, shows the delete dialog, refreshes the list or goes
 * back. onResume reloads the list only while refresh is set. That happens on the first resume and
 * again after the new-album screen is opened. onDestroy releases the handler and empties
 * MainLogic's shared album list.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.SchoolPhotoView;
import com.example.wkevolve.act.R;

public class SchoolPhotoActivity extends BaseActivity {

	/**
	 * Shared by every caller of sendHandlerMessage; while it is null, messages are dropped.
	 */
	public static Handler mHandler;
	private Intent intent;
	private SchoolPhotoView schoolPhotoView;
	private Handler ownHandler;
	
	public static final int TO_ALBUM = 1000;
	public static final int TO_BACK = 1001;
	public static final int TO_ADD_PHOTO = 1002;
	public static final int TO_NEW_ALBUM = 1003;
	public static final int DELETE_ALBUM = 1004;
	public static final int REFRESH = 1005;
	
	/**
	 * Starts true so the first onResume loads the list; TO_NEW_ALBUM sets it again so the list
	 * reloads on return.
	 */
	private boolean refresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotomain);
		initView();
		initHandler();
	}

	public void initView() {
		schoolPhotoView = (SchoolPhotoView) findViewById(R.id.schoolPhotoView);
	}
	
	public static void sendHandlerMessage(int code,Object obj){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(code, obj);
			mHandler.sendMessage(msg);
		}
	}
	
	/**初始化Handler*/
	private void initHandler(){
		mHandler = ownHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case TO_ALBUM:
					//跳转到相册
					intent = new Intent(SchoolPhotoActivity.this, SchoolPhotoAlbumActivity2.class);
					intent.putExtra("mode", 0);
					// For TO_ALBUM and TO_NEW_ALBUM, msg.obj must be an AlbumBean; the cast fails
					// otherwise.
					intent.putExtra("albumName", ((AlbumBean)msg.obj).getName());
					intent.putExtra("albumId", ((AlbumBean)msg.obj).getId());
					startActivity(intent);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_NEW_ALBUM:
					//跳转到新建相册
					refresh = true;
					intent = new Intent(SchoolPhotoActivity.this, AddPhotoActivity2.class);
					intent.putExtra("type", AddPhotoActivity2.NEW_ALBUM);
					intent.putExtra("mode", 0);
					intent.putExtra("isNew", true);
					intent.putExtra("albumName", ((AlbumBean)msg.obj).getName());
					intent.putExtra("albumId", ((AlbumBean)msg.obj).getId());
					startActivity(intent);
					break;
				case DELETE_ALBUM:
					//弹出删除相册对话框
					schoolPhotoView.showDeleteDialog(msg.obj.toString());
					break;
				case REFRESH:
					//刷新相册列表
					schoolPhotoView.requestForPhotoList(false);
				default:
					break;
				}
			};

		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(refresh){
			refresh = false;
			//判断是否第一次加载
			if(MainLogic.getIns().getPhotoAlbumList().size() != 0){
				schoolPhotoView.requestForPhotoList(false);
			}else{
				schoolPhotoView.requestForPhotoList(true);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets mHandler to whatever releaseHandler returns for the static handler and this
		// activity's own handler. The shared album list is then cleared.
		mHandler = releaseHandler(mHandler, ownHandler);
		MainLogic.getIns().getPhotoAlbumList().clear();
	}
	
	
}
