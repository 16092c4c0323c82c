/*
 * Hosts two views, a discussion list and the comment list of one discussion, and switches between
 * them. Other code drives it through the static sendHandlerMessage. TO_COMMIT opens the comments
 * for a Discuss, TO_BACK acts like the back key, and the two picture codes open
 * PictureShowActivity with an item's images from MainLogic. Back from the comments reloads the
 * discussion list from page 1, and back from the list stops voice playback and closes.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.MyCommitView;
import com.example.wk.view.MyDiscussView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息主界面
 */
public class MyDiscussMainActivity extends BaseActivity {

	public static final int TO_BACK = 1002;
    public static final int TO_COMMIT = 1001;
    public static final int TO_PICTURE_SHOW_DISCUSS = 1003;
    public static final int TO_PICTURE_SHOW_COMMIT = 1004;
    /**
     * Static so the views can post without a reference to this activity; messages are dropped
     * while it is null.
     */
    private static Handler handler;
    private Handler ownHandler;
    private MyDiscussView discussView;
    private MyCommitView commitView;
    private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydiscussmain);
		initView();
		initHandler();
	}
	/**
	 * 初始化控件
	 */
    private void initView() {
    	discussView =(MyDiscussView)this.findViewById(R.id.discuss);
    	commitView =(MyCommitView)this.findViewById(R.id.commit);

    }
    /**
	 * 初始化Handler
	 */
    private void initHandler(){
    	// The same handler is kept in ownHandler so onDestroy can pass both to releaseHandler.
    	handler = ownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case TO_COMMIT:
					discussView.setVisibility(View.GONE);
					commitView.setVisibility(View.VISIBLE);
					commitView.requestForCommitList((Discuss)msg.obj);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_PICTURE_SHOW_DISCUSS:
					intent = new Intent(MyDiscussMainActivity.this, PictureShowActivity.class);
					// msg.obj holds the list index as text; for example "2" selects MainLogic's
					// third discussion. A non-numeric value throws NumberFormatException.
					int position = Integer.parseInt(msg.obj.toString());
					ImageEntity[] imageEntities = MainLogic.getIns().getDiscuss().get(position).getPicture();
				List<ImageEntity>  list = new ArrayList<ImageEntity>();
				for(int i = 0; i < imageEntities.length; i++){
					list.add(imageEntities[i]);
				}
				MainLogic.getIns().setBigImageEntites(list);
				startActivity(intent);
					break;
				case TO_PICTURE_SHOW_COMMIT:
					intent = new Intent(MyDiscussMainActivity.this, PictureShowActivity.class);
					int position1 = Integer.parseInt(msg.obj.toString());
					// Same as the discussion case, but indexes MainLogic's comment list.
					ImageEntity[] imageEntities1 = MainLogic.getIns().getCommit().get(position1).getPicture();
					List<ImageEntity>  list1 = new ArrayList<ImageEntity>();
					for(int i = 0; i < imageEntities1.length; i++){
						list1.add(imageEntities1[i]);
					}
					MainLogic.getIns().setBigImageEntites(list1);
					startActivity(intent);
					break;
				}
			}
    	};
    }
   public static void sendHandlerMessage(int what,Object object)
   {
	   if(handler != null)
	   {
		  Message msg = handler.obtainMessage(what,object);
		  handler.sendMessage(msg);
	   }
   }
	@Override
	public void onBackPressed() {
		if(commitView.getVisibility()==View.VISIBLE){
			commitView.setVisibility(View.GONE);
			discussView.setVisibility(View.VISIBLE);
			// Clears the comment view and resets the discussion list to page 1 before requesting
			// it again.
			commitView.clear();
			discussView.page=1;
			discussView.requestForDisscussList();
		}else{
			discussView.stopVoice();
			finish();
		}

	}
	@Override
	protected void onDestroy() {
		handler = releaseHandler(handler, ownHandler);
		super.onDestroy();
	}
}
