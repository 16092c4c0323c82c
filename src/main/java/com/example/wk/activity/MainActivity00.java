/*
 * Hosts the main screen as a two-page NoTouchViewPager: page 0 is LeftFragment and page 1 is
 * MainFragment0, which is shown first. onCreate reloads MainLogic's menu list from the stored
 * MenuBean rows. It also creates a Handler kept in a static field, so other classes can call
 * sendHandlerMessage to open LeftFragment's delete dialogs or switch pages while this activity
 * exists. onDestroy clears MainLogic's list, releases the handler through the base class and
 * unregisters the push-action receiver.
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
import android.view.ViewGroup;

import com.example.wk.activeandroid.query.Select;
import com.example.wk.bean.MenuBean;
import com.example.wk.fragment.LeftFragment;
import com.example.wk.fragment.MainFragment0;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.NoTouchViewPager;
import com.example.wkevolve.act.Manifest;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :主页面
 */
public class MainActivity00 extends BaseActivity {

    private Context context;
    private LeftFragment leftFragment;
    private MainFragment0 rightFragment;

    private NoTouchViewPager pager;
    private List<Fragment> viewlist;
    /**
     * Static so the static sendHandlerMessage can reach the live activity's handler; it is set in
     * initHandler.
     */
    private static Handler mHandler;
    /**
     * The handler this instance created, passed to releaseHandler together with the static field
     * when the activity is destroyed.
     */
    private Handler ownHandler;

    MyReceiver receiver;
    String title;

    /**
     * Message codes for mHandler. For the three delete codes, msg.obj is converted with toString
     * and passed to the matching LeftFragment dialog. For TO_PAGE it must be text that parses as a
     * page index, 0 or 1.
     */
    public static final int DELETE_NEWS = 1002;//删除新闻
    public static final int DELETE_NOTICE = 1003;//删除通知
    public static final int DELETE_ALBUM = 1004;//删除相簿
    public static final int TO_PAGE = 1005;//跳转分页

    private void register() {

        // The receiver is created only once, so a repeated call reuses the same instance.
        if (receiver == null) {
            receiver = new MyReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("tw.WKEvolve.receive.kaoqin");
        filter.addAction("tw.WKEvolve.receive.oa");
        filter.addAction("tw.WKEvolve.receive.qingjia");
        filter.addAction("tw.WKEvolve.receive.sixin");
        filter.addAction("tw.WKEvolve.receive.zuoye");
        // With a broadcast permission given, only senders holding JPUSH_MESSAGE can deliver these
        // five actions to this receiver.
        registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    private void unRegister() {
        unregisterReceiver(receiver);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        register();

        pager = (NoTouchViewPager) findViewById(R.id.viewpager);
        context = this;
        // Cleared before addAll, so the menu list holds exactly the stored MenuBean rows and no
        // leftovers from an earlier instance.
        MainLogic.getIns().getMenuList().clear();

        List<MenuBean> list = new Select().from(MenuBean.class).execute();

        MainLogic.getIns().getMenuList().addAll(list);

        initHandler();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        leftFragment = new LeftFragment();
        rightFragment = new MainFragment0();
        viewlist = new ArrayList<>();
        viewlist.add(leftFragment);
        viewlist.add(rightFragment);

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Opens on MainFragment0; LeftFragment is at index 0 and is reached through TO_PAGE
        // messages.
        pager.setCurrentItem(1);

    }

    @Override
    protected void onDestroy() {
        MainLogic.getIns().getSglist().clear();

        // The result of releaseHandler is stored back into the static field that
        // sendHandlerMessage checks for null.
        mHandler = releaseHandler(mHandler, ownHandler);

        unRegister();

        super.onDestroy();

    }

    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Both pages come from the fixed viewlist, so the adapter always reports two pages and
            // returns the same fragment instances.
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

        /**
         * Does not call the superclass, so the state adapter's own removal step is not run for
         * pages leaving the window; only the position is printed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            System.out.println("position Destory" + position);
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("tw.WKEvolve.receive.kaoqin".equals(intent.getAction())) {

            }else if ("tw.WKEvolve.receive.oa".equals(intent.getAction())) {

            }else if ("tw.WKEvolve.receive.qingjia".equals(intent.getAction())) {

            }else if ("tw.WKEvolve.receive.sixin".equals(intent.getAction())) {

            }else if ("tw.WKEvolve.receive.zuoye".equals(intent.getAction())) {

            }
        }

    }

    /**
     * Does nothing when no handler is set, i.e. before onCreate has run.
     */
    public static void sendHandlerMessage(int what, Object object) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, object);
            mHandler.sendMessage(msg);
        }
    }

    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DELETE_NEWS:
                        leftFragment.showDeleteNewsDialog(msg.obj.toString());
                        break;
                    case DELETE_NOTICE:
                        leftFragment.showDeleteNoticeDialog(msg.obj.toString());
                        break;
                    case DELETE_ALBUM:
                        leftFragment.showDeleteDialog(msg.obj.toString());
                        break;
                    case TO_PAGE:
                        // Throws NumberFormatException if msg.obj is not an integer string; e.g.
                        // "0" shows LeftFragment.
                        pager.setCurrentItem(Integer.parseInt(msg.obj.toString()));
                        break;
                }
            }
        };
        ownHandler = mHandler;
    }
}
