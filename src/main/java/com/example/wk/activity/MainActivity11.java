/*
 * Hosts the app's main screen as a two-page pager, with a left fragment at index 0 and a main
 * fragment at index 1, and opens on the main page. On create it registers a receiver for five push
 * actions, reloads the shared menu list from a database query, installs a static handler and
 * broadcasts NEW_VERSION to the message service. On destroy it broadcasts the stop action,
 * unregisters the receiver and releases the handler. Other code reaches this screen through the
 * static sendHandlerMessage, whose TO_PAGE message switches pages, and incoming broadcasts show
 * unread dots on the main fragment.
 */
package com.example.wk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.wk.activeandroid.query.Select;
import com.example.wk.bean.MenuBean;
import com.example.wk.fragment.LeftFragment;
import com.example.wk.fragment.MainFragment1;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.MessageWKService;
import com.example.wk.view.NoTouchViewPager;
import com.example.wkevolve.act.Manifest;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity11 extends BaseActivity {
	private ImageView headImg;
	private ImageView bgPhoto;
	private MainFragment1 rightFragment;
	private LeftFragment leftFragment;
	String title;
	private List<Fragment> viewlist;
	boolean exit = false;
	private Intent intent;
	private Context context;
	private ImageView next;
	MyReceiver receiver;
	private NoTouchViewPager pager;
	/**
	 * Message code for the static handler; the message object must print as a page index, so 0
	 * shows the left fragment and 1 the main one.
	 */
	public static final int TO_PAGE = 1002;


	/**
	 * 注册广播
	 */
	private void register() {
		if (receiver == null) {
			receiver = new MyReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("tw.WKEvolve.receive.kaoqin");
		filter.addAction("tw.WKEvolve.receive.oa");
		filter.addAction("tw.WKEvolve.receive.qingjia");
		filter.addAction("tw.WKEvolve.receive.sixin");
		filter.addAction("tw.WKEvolve.receive.zuoye");
		// Passing the permission limits delivery to senders that hold it; the receiver is created
		// only when null, so repeated calls reuse one object.
		registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	/**
	 * 注销广播
	 */
	private void unRegister() {
		// Needs the registration made in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		unregisterReceiver(receiver);
	}


	/**
	 * Static so that sendHandlerMessage can reach whichever instance last ran initHandler;
	 * ownHandler keeps the handler this instance created for the release in onDestroy.
	 */
	private static Handler mHandler;
	private Handler ownHandler;
	public static void sendHandlerMessage(int what,Object object )
	{
		// Messages sent while no handler is installed are dropped without notice.
		if (mHandler!=null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	private void initHandler() {
		// Created without a Looper argument, so handleMessage runs on the thread that called
		// initHandler, which is the main thread from onCreate.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					case TO_PAGE:
						// Throws if obj is null or does not parse as an integer; an obj of 1 moves
						// back to the main fragment.
						pager.setCurrentItem(Integer.parseInt(msg.obj.toString()));
						break;
					default:
						break;
				}
			}
		};
		ownHandler = mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		exit = false;
		register();
		pager = (NoTouchViewPager) findViewById(R.id.viewpager);
		context=this;
		// Clearing before addAll keeps the shared menu list from holding the rows twice when the
		// activity is created again.
		MainLogic.getIns().getMenuList().clear();
		List<MenuBean> list = new Select().from(MenuBean.class).execute();
		initHandler();
		MainLogic.getIns().getMenuList().addAll(list);

		sendBroadcast(new Intent(MessageWKService.NEW_VERSION));

		initView();
	}

	private void initView(){
		leftFragment=new LeftFragment();//左fragment
		rightFragment=new MainFragment1();//右fragment
		viewlist = new ArrayList<Fragment>();
		viewlist.add(leftFragment);
		viewlist.add(rightFragment);
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		// The adapter reads viewlist on demand, so the list must be filled before setAdapter.
		pager.setAdapter(adapter);
		pager.setCurrentItem(1);
	}



	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent(MessageWKService.STOP_NEW_VERSION));
		unRegister();
		// The static field takes whatever releaseHandler returns, given both the current static
		// handler and the one this instance installed.
		mHandler = releaseHandler(mHandler, ownHandler);
		// The process is killed only after the receiver and handler have been released.
		if(exit){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}



	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 广播接收来处理新消息提示
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("tw.WKEvolve.receive.kaoqin".equals(intent.getAction())) {

			} else if ("tw.WKEvolve.receive.oa".equals(intent.getAction())) {
				// The receiver is registered before initView runs, so a broadcast can arrive while
				// the fragment is still null.
				if (rightFragment!=null) {
					rightFragment.dot_oa.setVisibility(View.VISIBLE);

				}
			} else if ("tw.WKEvolve.receive.qingjia".equals(intent.getAction())) {
				if (rightFragment!=null) {
					rightFragment.dot_qingjia.setVisibility(View.VISIBLE);
				}
			} else if ("tw.WKEvolve.receive.sixin".equals(intent.getAction())) {
				if (rightFragment!=null) {
					rightFragment.dot_sixin.setVisibility(View.VISIBLE);

				}
			} else if ("tw.WKEvolve.receive.zuoye".equals(intent.getAction())) {

			}

		}
	}

	private class MyAdapter extends FragmentStatePagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return viewlist.size();
		}

		@Override
		public Fragment getItem(int position) {
			return viewlist.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only prints the position; the superclass method is not called, so pages leaving the
			// pager are not removed from the fragment manager here.
			System.out.println("position Destory" + position);
		}
	}
}
