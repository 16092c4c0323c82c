/*
 * Holds a notice list view and a notice detail view in one screen and swaps between them through a
 * static Handler. Other code calls sendHandlerMessage with TO_DETAIL and an id object to hide the
 * list and load the detail. It sends TO_BACK to act like the back key. Back from the detail
 * returns to the list, and back from the list closes the activity.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.view.SystemNoticeDetailView;
import com.example.wk.view.SystemNoticeListView;
import com.example.wkevolve.act.R;

public class SystemNoticeMainActivity extends BaseActivity{
	
	private Context context;
	private SystemNoticeListView noticelistView;
	private SystemNoticeDetailView noticedetailView;
	public static final int TO_BACK = 0x3e8;
	public static final int TO_DETAIL = 0x3e9;
	/**
	 * Static so that sendHandlerMessage can reach the live instance without holding a reference to
	 * it. ownHandler records which handler this instance installed.
	 */
	private static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemnotice_main);
		context = this;
		initHandler();
		initView();
	}
	
	private void initView(){
		noticelistView = (SystemNoticeListView)findViewById(R.id.noticelist);
		
		noticedetailView = (SystemNoticeDetailView)findViewById(R.id.noticedetail);
	}
	
	
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TO_BACK:
					onBackPressed();
					break;
				case TO_DETAIL:
					noticelistView.setVisibility(View.GONE);
					noticedetailView.setVisibility(View.VISIBLE);
					// msg.obj is converted to a string and parsed as an int, so an object whose
					// text is not numeric throws NumberFormatException.
					noticedetailView.initData(Integer.parseInt(msg.obj.toString()));
					break;
				default:
					break;
				}
			}
		};
		ownHandler = handler;
	}
	
	public static void sendHandlerMessage(int what, Object object) {
		// Messages sent while no handler is set are dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(noticedetailView.getVisibility()==View.VISIBLE){
			noticedetailView.setVisibility(View.GONE);
			noticelistView.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Passes the static handler and this instance's own handler to releaseHandler and stores
		// the result back in the static field.
		handler = releaseHandler(handler, ownHandler);
		super.onDestroy();
	}

}
