/*
 * Shows a school notice list, a notice detail and a send form as three views in one screen, and
 * switches between them by changing which one is visible. Other code drives the screen through the
 * static sendHandlerMessage, which posts a message code to this activity's handler. That handler
 * shows the detail view for the notice id in the message, opens a cleared send form, starts the
 * picture screen, or acts as back. Back returns from detail or send to the list, reloading the
 * list from page 1 after the send form, and otherwise closes the activity.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.view.SchoolNoticeDetailView;
import com.example.wk.view.SchoolNoticeListView;
import com.example.wk.view.SchoolNoticeSendView;
import com.example.wkevolve.act.R;

public class SchoolNoticeActivity extends BaseActivity {
	/**
	 * Message codes used as msg.what: 1000 to 1003, one per action in handleMessage.
	 */
	public static final int TO_BACK = 1000;
	public static final int TO_DETAIL = TO_BACK + 1;
	public static final int TO_SEND = TO_BACK + 2;
	public static final int SHOW_IMAGE = TO_BACK + 3;
	private SchoolNoticeListView schoolnoticelist;
	private SchoolNoticeDetailView schoolnoticedetail;
	private SchoolNoticeSendView schoolnoticesend;
	/**
	 * Static so that sendHandlerMessage can reach it without an instance; ownHandler keeps this
	 * activity's own handler for the release call in onDestroy.
	 */
	private static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolnotice_main);
		initHandler();
		initView();
	}

	private void initView() {
		schoolnoticelist = (SchoolNoticeListView) findViewById(R.id.schoolnoticelist);
		schoolnoticedetail = (SchoolNoticeDetailView) findViewById(R.id.schoolnoticedetail);
		schoolnoticesend = (SchoolNoticeSendView) findViewById(R.id.schoolnoticesend);
	}

	@Override
	public void onBackPressed() {
		if (schoolnoticedetail.getVisibility() == View.VISIBLE) {
			schoolnoticedetail.setVisibility(View.GONE);
			schoolnoticelist.setVisibility(View.VISIBLE);
		} else if (schoolnoticesend.getVisibility() == View.VISIBLE) {
			schoolnoticesend.setVisibility(View.GONE);
			schoolnoticelist.setVisibility(View.VISIBLE);
			// Resets paging before the request so the list reloads from its first page rather than
			// continuing from the last page loaded.
			schoolnoticelist.page=1;
			schoolnoticelist.requestForSchoolNotice();
			hideKeyboard(schoolnoticesend);
		} else {
			finish();
		}
	}

	private void initHandler() {
		// The same handler object goes into both fields.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TO_BACK:
					onBackPressed();
					break;
				case TO_SEND:
					schoolnoticesend.clear();
					schoolnoticelist.setVisibility(View.GONE);
					schoolnoticesend.setVisibility(View.VISIBLE);
					break;
				case TO_DETAIL:
					schoolnoticelist.setVisibility(View.GONE);
					schoolnoticedetail.setVisibility(View.VISIBLE);
					// obj must be non-null; its toString() is the notice id, so a null obj throws
					// NullPointerException here.
					schoolnoticedetail.reqForNoticeDetail(msg.obj.toString());
					break;
				case SHOW_IMAGE:
					Intent intent = new Intent(SchoolNoticeActivity.this,
							PictureShowActivity.class);
					SchoolNoticeActivity.this.startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
	}

	public static void sendHandlerMessage(int msgType, Object obj) {
		// With no handler set, the message is dropped silently; otherwise it is queued and handled
		// later, not during this call.
		if (handler != null) {
			Message msg = handler
					.obtainMessage(msgType, obj);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = releaseHandler(handler, ownHandler);
		// Clears the shared notice data held by MainLogic when the screen is destroyed.
		MainLogic.getIns().getSnb().clear();
		System.gc();
	}
}
