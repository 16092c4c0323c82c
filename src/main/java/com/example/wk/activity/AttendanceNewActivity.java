/*
 * Hosts an attendance history view with a detail view laid over it, driven by messages posted
 * through the static handler. TO_DETAIL loads the detail view from msg.obj and shows it. Back, or
 * TO_BACK, hides that detail before leaving the page.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.view.AttendDetailNewView;
import com.example.wk.view.AttendHistoryNewView;
import com.example.wkevolve.act.R;

public class AttendanceNewActivity extends BaseActivity{
	private Context context;
	
	private AttendHistoryNewView attHisView;
	private AttendDetailNewView attDetailView;
	private boolean isSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		this.setContentView(R.layout.attendanenew);
		initHandler();
		initView();
	}

	private void initView() {
		attHisView = (AttendHistoryNewView) findViewById(R.id.attendHis);
		// isSelf defaults to false when the extra is absent.
		attHisView.setIsSelf(getIntent().getBooleanExtra("isSelf", false));
		attDetailView = (AttendDetailNewView) findViewById(R.id.attendDet);	
	}
	
	private static Handler mHandler;
	private Handler myHandler;
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	public static final int TO_BACK = 1000;
	/**
	 * Same value as AttendanceListActivity.TO_HISTROY, but each class keeps its own static
	 * handler, so the two codes do not clash.
	 */
	public static final int TO_DETAIL = 1001;
	private void initHandler() {
		mHandler = myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_BACK:
					onBackPressed();
					break;
				case TO_DETAIL:
					attDetailView.notifyData(msg.obj.toString());
					attDetailView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	public void onBackPressed() {
		if(attDetailView.getVisibility() == View.VISIBLE){
			attDetailView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}	
	@Override
	protected void onDestroy() {
		// Empties the shared history list in MainLogic so it does not keep this page's entries
		// after the page is gone.
		MainLogic.getIns().getAttendanceHistorys().clear();
		mHandler = releaseHandler(mHandler, myHandler);
		System.gc();
		super.onDestroy();
	}

}
