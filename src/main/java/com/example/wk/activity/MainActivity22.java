/*
 * Hosts the main screen as a two-page pager, with a left fragment and a second kind of main
 * fragment, and starts on the main page. Setup and teardown follow the same steps as
 * MainActivity11: receiver registration for five push actions, a reload of the shared menu list,
 * installation of a static handler and a broadcast to the message service, with each step undone
 * on destroy. Besides the TO_PAGE page switch, its static handler turns a payment result string
 * into a toast and, on success, a saved fee flag. A back press first closes the fragment's choose
 * view, and a result of 1 for request 10000 sends the user to the login screen.
 */
package com.example.wk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.wk.activeandroid.query.Select;
import com.example.wk.bean.MenuBean;
import com.example.wk.fragment.LeftFragment;
import com.example.wk.fragment.MainFragment2;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.MessageWKService;
import com.example.wk.service.MusicService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.LogUtil;
import com.example.wk.util.Result;
import com.example.wk.view.NoTouchViewPager;
import com.example.wkevolve.act.Manifest;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity22 extends BaseActivity {
	private MainFragment2 rightFragment;
	private LeftFragment leftFragment;
	private List<Fragment> viewlist;
	boolean exit = false;
	private Intent intent;
	private Context context;
	MyReceiver receiver;
	private NoTouchViewPager pager;
	/**
	 * Handler code whose message object must be a payment result string that Result can parse.
	 */
	private static final int SDK_PAY_FLAG = 1;


	public static final int TO_PAGE = 1002;
	public static final int GO_TO_PAY = 1001;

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
		// Only senders holding this permission can deliver the five actions; the receiver object
		// is created once and reused.
		registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	/**
	 * 注销广播
	 */
	private void unRegister() {
		unregisterReceiver(receiver);
	}
	private static Handler mHandler;
	private Handler ownHandler;
	public static void sendHandlerMessage(int what,Object object )
	{
		// Copied to a local so that a concurrent reassignment of the static field cannot clear it
		// between the null check and the send.
		Handler handler = mHandler;
		if (handler!=null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}
	private void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					//支付结果
					case SDK_PAY_FLAG: {
						// The object is logged and then cast to String; any other type throws
						// ClassCastException at the cast.
						LogUtil.e("result",msg.obj.toString());
						Result resultObj = new Result((String) msg.obj);
						String resultStatus = resultObj.resultStatus;

						// resultStatus 为“9000”则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							// context is assigned in onCreate before initHandler runs, so it is
							// already set when any of these toasts is shown.
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							// Only the success branch writes the flag; commit writes it
							// synchronously before the handler returns.
							ConfigApp.getConfig().edit().putString("uac_fee_stt","0").commit();
						} else {
							// “8000”代表支付结果确认中
							if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

							} else {
								// 其他值判断为支付失败
								Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

							}
						}
						break;
					}
					case TO_PAGE:
						// obj must print as a page index, for example 0 for the left fragment;
						// null or non-numeric values throw.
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
		MainLogic.getIns().getMenuList().clear();
		List<MenuBean> list = new Select().from(MenuBean.class).execute();
		MainLogic.getIns().getMenuList().addAll(list);
		initHandler();
		sendBroadcast(new Intent(MessageWKService.NEW_VERSION));
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView(){
		leftFragment=new LeftFragment();//左fragment
		rightFragment=new MainFragment2();//右fragment
		viewlist = new ArrayList<Fragment>();
		viewlist.add(leftFragment);
		viewlist.add(rightFragment);
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Index 1 is the main fragment, so the screen opens on it rather than on the left page.
		pager.setCurrentItem(1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both values must match; any other request and result pair is handled only by the
		// superclass.
		if(requestCode == 10000 && resultCode == 1){
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// finish only requests the close and does not leave this method, so the music service
			// still receives the stop message.
			finish();
			MusicService.sendHandlerMessage(MusicService.STOP_PLAY,null);
		}
	}

	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent(MessageWKService.STOP_NEW_VERSION));
		unRegister();
		mHandler = releaseHandler(mHandler, ownHandler);
		if(exit){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Each link is null-checked, so a back press before the fragment has built its choose view
		// falls through to the normal back action.
		if (rightFragment != null && rightFragment.chooseview != null && rightFragment.chooseview.getVisibility() == View.VISIBLE) {
			rightFragment.chooseview.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * 广播接收来处理新消息提示
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("tw.WKEvolve.receive.kaoqin".equals(intent.getAction())) {
				// The receiver is registered before initView, so broadcasts can arrive while
				// rightFragment is still null.
				if (rightFragment != null) {
					rightFragment.dot_kaoqin.setVisibility(View.VISIBLE);
				}

			} else if ("tw.WKEvolve.receive.oa".equals(intent.getAction())) {
			} else if ("tw.WKEvolve.receive.qingjia".equals(intent.getAction())) {
				if (rightFragment != null && rightFragment.dot_qingjia!=null) {
					rightFragment.dot_qingjia.setVisibility(View.VISIBLE);
				}
			} else if ("tw.WKEvolve.receive.sixin".equals(intent.getAction())) {
				if (rightFragment!=null && rightFragment.dot_sixin!=null) {
					rightFragment.dot_sixin.setVisibility(View.VISIBLE);

				}
			} else if ("tw.WKEvolve.receive.zuoye".equals(intent.getAction())) {
				if (rightFragment!=null && rightFragment.dot_tongzhi!=null) {
					rightFragment.dot_tongzhi.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * 检查app是否安装
	 * @param packageName
	 * @return
	 */
	public boolean checkPackage(String packageName){
		// A null or empty name returns false without querying the package manager.
		if (packageName==null||"".equals(packageName)) {
			return false;
		}
		try {
			// The flag also matches apps that were uninstalled but kept their data; only
			// NameNotFoundException reports the package as absent.
			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class MyAdapter extends FragmentStatePagerAdapter {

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
			// Only logs the position; without the superclass call, the fragment is not removed
			// when its page leaves the pager.
			System.out.println("position Destory" + position);
		}
	}

}
