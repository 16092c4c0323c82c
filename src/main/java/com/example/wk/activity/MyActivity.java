package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 家长的个人主页: MyActivityHead's profile, and the screen AddVoiceView sends its codes to
 * (1000 from its help button; 1011 from its left button).
 */
public class MyActivity extends MyActivityHead {

	private static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1000) {
					startActivity(new Intent(MyActivity.this, HelpActivity.class));
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler == ownHandler) {
			handler = null;
		}
	}

	public static void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, object));
		}
	}
}
