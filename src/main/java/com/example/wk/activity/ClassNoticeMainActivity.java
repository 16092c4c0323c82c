/*
 * Hosts ClassNoticeView and turns messages posted through the static sendHandlerMessage into
 * navigation: adding a notice, opening the replies for a notice, or going back. The handler is
 * stored statically so that callers without a reference to the activity can post to it. Both child
 * screens start for result, and a result code of 3 reloads the first page of notices.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.StringUtil;
import com.example.wk.view.ClassNoticeView;
import com.example.wkevolve.act.R;

public class ClassNoticeMainActivity extends BaseActivity {
	
	private ClassNoticeView classNoticeView;
	private Context context;
	public static final int TO_ADD=1001 ;
	public static final int TO_BACK=1002 ;
	public static final int TO_REPLY=1004 ;
	private Intent intent;
	/**
	 * Shared across instances; set in onCreate and replaced in onDestroy by what releaseHandler
	 * returns.
	 */
	private static Handler handler;
	/**
	 * The handler this instance created, captured right after initHandler so onDestroy can pass it
	 * to releaseHandler.
	 */
	private Handler ownHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		this.setContentView(R.layout.classnoticemain);
		initHandler();
		ownHandler = handler;
		initView();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initView(){
		classNoticeView = (ClassNoticeView)this.findViewById(R.id.classnotice);
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TO_ADD:
					
					intent=new Intent(ClassNoticeMainActivity.this,AddClassNoticeActivity.class);
					startActivityForResult(intent,10005);
					
					break;
				case TO_REPLY:
					
					intent=new Intent(ClassNoticeMainActivity.this,ClassNoticeReplyActivity.class);
					// msg.obj carries a position in MainLogic's class notice list as text. isEdit
					// is true when the notice's top value is empty or equals the "gra_year" config
					// string.
					intent.putExtra("id", MainLogic.getIns().getClassNotice().get(Integer.parseInt(msg.obj.toString())).getId());
					intent.putExtra("isSelf", MainLogic.getIns().getClassNotice().get(Integer.parseInt(msg.obj.toString())).isSelfSend());
					intent.putExtra("isEdit", MainLogic.getIns().getClassNotice().get(Integer.parseInt(msg.obj.toString())).getTop().equals(ConfigApp.getConfig().getString("gra_year", ""))||StringUtil.isStringEmpty(MainLogic.getIns().getClassNotice().get(Integer.parseInt(msg.obj.toString())).getTop()) );
					
					startActivityForResult(intent,10005);
					
					break;
				case TO_BACK:
					
					onBackPressed();
					
					break;
				}
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==10005&&resultCode==3){
			classNoticeView.getListPageOne();
		}
	}

	/**
	 * Drops the message when no instance has created the handler yet.
	 */
	public static void sendHandlerMessage(int what,Object object){
		if(handler != null){
			Message msg = handler.obtainMessage(what,object);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onBackPressed() {
		// Back only finishes while the notice view is visible; otherwise it does nothing here.
		if(classNoticeView.getVisibility()==View.VISIBLE){
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = releaseHandler(handler, ownHandler);
		// Empties the notice and statistics lists kept in MainLogic once this screen is destroyed.
		MainLogic.getIns().getClassNotice().clear();
		MainLogic.getIns().getTongji().clear();
		System.gc();
	}
	
}
