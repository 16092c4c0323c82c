/*
 * Hosts two stacked views, a contact list and a chat view, and switches between them in response
 * to messages posted through a static Handler. Other classes call sendHandlerMessage with one of
 * the TO_ or REFRESH_ codes, and the handler built in onCreate turns each code into a view swap, a
 * chat reload or a new activity. The handler and the isNoStudent flag are static, and onCreate
 * reassigns the handler, so only the most recently created instance receives messages.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.LinkMan;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.CommunicateChatView;
import com.example.wk.view.CommunicateMainView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class CommunicatActivity extends BaseActivity{
	private static Handler handler;
	private Handler ownHandler;
	public static final int TO_CHAT=1000;
	public static final int TO_BACK=1001;
	public static final int REFRESH_CHAT=1002;
	public static final int TO_PICTURE_SHOW=1003;
	public static final int TO_OTHER_VIEW=1004;
	private CommunicateMainView cmainView;
	private CommunicateChatView chatView;
	private Intent intent;
	/**
	 * Read from the launching intent in onCreate, and false when the extra is absent.
	 */
	public static boolean isNoStudent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicatemain);
		isNoStudent = getIntent().getBooleanExtra("isNoStudent", false);
		initView();
		initHandler();
	}
	private void initView(){
		cmainView = (CommunicateMainView)findViewById(R.id.communicateMainView);
		chatView = (CommunicateChatView)findViewById(R.id.communicateChatView);
	}
	/**
	 * The handler is kept both statically and in ownHandler so that onDestroy can pass both to
	 * releaseHandler.
	 */
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case TO_CHAT:
					// Page is reset to 1 before requestChat, so the chat loads from its first page
					// each time it is opened.
					chatView.page = 1;
					chatView.requestChat();
					cmainView.setVisibility(View.GONE);
					chatView.setVisibility(View.VISIBLE);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case REFRESH_CHAT:
					chatView.requestChat();
					break;
				case TO_PICTURE_SHOW:
					intent = new Intent(CommunicatActivity.this,PictureShowActivity.class);
					List<ImageEntity> list = new ArrayList<ImageEntity>();
					ImageEntity entity = new ImageEntity();
					entity.setImg(msg.obj.toString());
					list.add(entity);
					// The single image reaches the next activity through the shared MainLogic
					// instance, not through the intent, and is stored before the activity starts.
					MainLogic.getIns().setBigImageEntites(list);
					startActivity(intent);
					break;
				case TO_OTHER_VIEW:
					LinkMan link = (LinkMan)msg.obj;
					// Both branches open OtherActivity with the link's id under "usr_id".
					if(link.getType()==0)
					{
						intent = new Intent(CommunicatActivity.this,OtherActivity.class);
						intent.putExtra("usr_id", link.getId());
						startActivity(intent);
					}
					else
					{
						intent = new Intent(CommunicatActivity.this,OtherActivity.class);
						intent.putExtra("usr_id", link.getId());
						startActivity(intent);
					}
					break;
				}
			}
			
		};
		ownHandler = handler;
	}
	public static void sendHandlerMessage(int what,Object object)
	{
		// Messages sent while no handler is set are dropped without notice.
		if(handler!=null)
		{
			Message msg = handler.obtainMessage(what,object);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onBackPressed() {
		// From the contact list, the activity finishes only when doback returns true. From chat,
		// back returns to the list and reloads the contacts instead of leaving.
		if(cmainView.getVisibility()==View.VISIBLE)
		{
			if(cmainView.doback())
			{
				finish();
			}
		}
		else if(chatView.getVisibility()==View.VISIBLE)
		{
			chatView.setVisibility(View.GONE);
			cmainView.setVisibility(View.VISIBLE);
			cmainView.requestForLinkMan();
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the shared lm value and replaces the static handler with the result of
		// releaseHandler before teardown.
		MainLogic.getIns().setLm(null);
		handler = releaseHandler(handler, ownHandler);
		System.gc();
		super.onDestroy();
		
	}
	
}
