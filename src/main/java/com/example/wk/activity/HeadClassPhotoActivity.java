/*
 * Shows class photo albums through HeadClassPhotoView and reacts to commands that other code posts
 * with the static sendHandlerMessage. TO_ALBUM opens one album, TO_MY_CLASS opens
 * ClassPhotoActivity for a result, and TO_BACK leaves. When that activity returns result 3 for
 * request 10005, the album view reloads from page 1. Every exit clears the shared album list in
 * MainLogic.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.HeadClassPhotoView;
import com.example.wkevolve.act.R;

public class HeadClassPhotoActivity extends BaseActivity{
	
	private HeadClassPhotoView classPhotoView;
	private Intent intent;
	public static Handler mHandler;
	private Handler ownHandler;
	public final static int TO_ALBUM=1000;
	public final static int TO_BACK=1001;
	public final static int TO_MY_CLASS=1002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.headclassphotomain);
		initView();
		initHandler();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = releaseHandler(mHandler, ownHandler);
	}
	
	public void initView(){
		classPhotoView = (HeadClassPhotoView)this.findViewById(R.id.classPhotoView);
	}
	
	public static void sendHandlerMessage(int type,Object msg){
		if (mHandler != null)
        {
        	Message tempMsg = mHandler.obtainMessage(type, msg);	
        	mHandler.sendMessage(tempMsg);
        }
	}
	
	private void initHandler(){
		// For TO_ALBUM the payload must be an AlbumBean. Its name, id and class id are passed on
		// as the extras albumName, albumId and class.
		mHandler = ownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_ALBUM:
					intent = new Intent(HeadClassPhotoActivity.this, ClassPhotoAlbumActivity2.class);
					intent.putExtra("albumName", ((AlbumBean)msg.obj).getName());
					intent.putExtra("albumId", ((AlbumBean)msg.obj).getId());
					intent.putExtra("class", ((AlbumBean)msg.obj).getClassId());
					startActivity(intent);
					
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_MY_CLASS:
					intent=new Intent(HeadClassPhotoActivity.this,ClassPhotoActivity.class);
					// Request code 10005 links this launch to the check in onActivityResult.
					startActivityForResult(intent, 10005);
					break;
				}
				
			}
		};
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10005){
			if(resultCode == 3){
				// The page is reset before the request, so the list is fetched again from its
				// first page, for example after the view had reached page 4.
				classPhotoView.page = 1;
				classPhotoView.requestForNewPhotoList();
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		// Both the back key and TO_BACK come through here, so the album list in MainLogic is
		// emptied on either path.
		MainLogic.getIns().getPhotoAlbumList().clear();
		finish();
	}
	
	

}
