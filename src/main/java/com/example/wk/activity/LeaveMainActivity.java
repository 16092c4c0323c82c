/*
 * Hosts three sibling views in one layout: the leave form, a date picker and a records list. It
 * switches which view is visible in response to handler messages. The views reach the activity
 * through the static sendHandlerMessage, which posts to the handler of the current instance.
 * TO_DATE carries a picker type, and TO_START and TO_END carry a DateOfWK. Back navigation returns
 * from the picker or the records to the form, and closes the screen from the form.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.bean.DateOfWK;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.DateView;
import com.example.wk.view.LeaveRecordsView;
import com.example.wk.view.LeaveView;
import com.example.wkevolve.act.R;

public class LeaveMainActivity extends BaseActivity {

	private LeaveView leaveView;
	private DateView dateView;
	private LeaveRecordsView leaveRecordsView;
	public static final int TO_RECORDS = 1000, TO_DATE = 1001, TO_BACK = 1002, TO_START = 1003, TO_END = 1004;
	/**
	 * The handler is static so that other classes can post without an activity reference. It is
	 * set in initHandler and, in onDestroy, replaced by the result of releaseHandler(handler,
	 * ownHandler).
	 */
	private static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavemain);

		// The handler must exist before the intent and config checks below send messages to it.
		initHandler();
		initView();
		String title = getIntent().getStringExtra("TITLE");
		// A TITLE extra of "101" triggers leaveView.performclick. An is_graduate value of 0 (the
		// default is 1) switches straight to the records view.
		if (title != null && title.equals("101")) {
			leaveView.performclick();
		}
		if (ConfigApp.getConfig().getInt("is_graduate", 1) == 0) {
			sendHandlerMessage(TO_RECORDS, null);
		}
		
	}

	private void initView() {
		leaveView = (LeaveView) findViewById(R.id.leave);
		dateView = (DateView) findViewById(R.id.date);
		leaveRecordsView = (LeaveRecordsView) findViewById(R.id.leaverecords);
	}

	private void initHandler() {
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TO_RECORDS:
					leaveRecordsView.requestForLeaveRecords(1);
					leaveRecordsView.setVisibility(View.VISIBLE);
					leaveView.setVisibility(View.GONE);
					break;
				case TO_DATE:
					// For TO_DATE, msg.obj is read through toString as an integer type for the
					// date view.
					dateView.setType(Integer.valueOf(msg.obj.toString()));
					dateView.setVisibility(View.VISIBLE);
					leaveView.setVisibility(View.GONE);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_START:
					DateOfWK d = (DateOfWK) msg.obj;
					// The date is built as year.month.day without padding, so year 2020, month 3
					// and day 5 give "2020.3.5".
					leaveView.setStart(new StringBuilder(String.valueOf(d.getYear())).append(".").append(d.getMonth())
							.append(".").append(d.getDay()).toString());
					dateView.setVisibility(View.GONE);
					leaveView.setVisibility(View.VISIBLE);
					break;
				case TO_END:
					DateOfWK dd = (DateOfWK) msg.obj;
					leaveView.setEnd(new StringBuilder(String.valueOf(dd.getYear())).append(".").append(dd.getMonth())
							.append(".").append(dd.getDay()).toString());
					dateView.setVisibility(View.GONE);
					leaveView.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		handler = releaseHandler(handler, ownHandler);
		super.onDestroy();
	}

	public static void sendHandlerMessage(int what, Object object) {
		// Without a handler, the message is silently dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		// When is_graduate is 0, back always finishes the activity, because the records view is
		// the starting screen.
		if (leaveView.getVisibility() == View.VISIBLE || ConfigApp.getConfig().getInt("is_graduate", 1) == 0) {
			finish();
		} else {
			if (leaveRecordsView.getVisibility() == View.VISIBLE) {
				leaveRecordsView.setVisibility(View.GONE);
				leaveView.setVisibility(View.VISIBLE);
			} else if (dateView.getVisibility() == View.VISIBLE) {
				dateView.setVisibility(View.GONE);
				leaveView.setVisibility(View.VISIBLE);
			}
		}
	}
}
