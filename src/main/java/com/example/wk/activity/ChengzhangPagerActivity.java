/*
 * Shows a growth-record book as a swipeable pager of fragment pages, with a table-of-contents
 * overlay and a bottom button bar. When created, it asks the server which sections are enabled for
 * the chosen school, term and grade. The reply callback turns the enabled item ids into an ordered
 * fragment list and menu entries that point at page indexes in that list, then refreshes both
 * adapters. Fragments talk back through a static handler via sendHandlerMessage to hide or show
 * the bottom controls, lock paging or show a last-page toast. On a real destroy, not a
 * configuration change, it clears the shared growth data held in MainLogic.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ChengZhangMenuAdapter2;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ChengZhangTermBean;
import com.example.wk.bean.ChengzhangMenuBean;
import com.example.wk.bean.TermGoalBean;
import com.example.wk.fragment.chengzhang.ChengzhangBaseFragment;
import com.example.wk.fragment.chengzhang.ChengzhangF0;
import com.example.wk.fragment.chengzhang.ChengzhangF1;
import com.example.wk.fragment.chengzhang.ChengzhangF10;
import com.example.wk.fragment.chengzhang.ChengzhangF11;
import com.example.wk.fragment.chengzhang.ChengzhangF12;
import com.example.wk.fragment.chengzhang.ChengzhangF13;
import com.example.wk.fragment.chengzhang.ChengzhangF14;
import com.example.wk.fragment.chengzhang.ChengzhangF15;
import com.example.wk.fragment.chengzhang.ChengzhangF16;
import com.example.wk.fragment.chengzhang.ChengzhangF17;
import com.example.wk.fragment.chengzhang.ChengzhangF18;
import com.example.wk.fragment.chengzhang.ChengzhangF19;
import com.example.wk.fragment.chengzhang.ChengzhangF2;
import com.example.wk.fragment.chengzhang.ChengzhangF20;
import com.example.wk.fragment.chengzhang.ChengzhangF21;
import com.example.wk.fragment.chengzhang.ChengzhangF3;
import com.example.wk.fragment.chengzhang.ChengzhangF4;
import com.example.wk.fragment.chengzhang.ChengzhangF5;
import com.example.wk.fragment.chengzhang.ChengzhangF7;
import com.example.wk.fragment.chengzhang.ChengzhangF9;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.view.MyViewPager;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengzhangPagerActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LinearLayout menuLayout;
    private RelativeLayout bt1;
    private TextView bt2;
    private TextView bt3;
    private TextView bt4;
    private TextView bt5;

    private ImageView show;//菜单被拉上去后显示的按钮
    /**
     * True while the full bottom menu is the active control and false while only the small show
     * button stands in for it. Every handler message reads it to decide which of the two views to
     * hide or show, so each toggle must update it.
     */
    private boolean visiable = true;
    private MyViewPager pager;
    /**
     * The order of this list fixes pager positions. MyAdapter reads it directly, so any change
     * must be followed by notifyDataSetChanged.
     */
    private List<ChengzhangBaseFragment> fragments = new ArrayList<ChengzhangBaseFragment>();//用于展示数据的fragment集合
    /**
     * Each entry's third argument is an index into fragments for the first page of a section. A
     * section may add two or four pages but only one or two menu entries.
     */
    private List<ChengzhangMenuBean> menus = new ArrayList<ChengzhangMenuBean>();
    private MyAdapter adapter;//viewpager的数据适配器
    private ChengZhangMenuAdapter2 adapter2;//生成目录的适配器
    private RelativeLayout dialogLayout;
    private ListView listView;
    private Toast toast;
    /**
     * The two BOTTOM codes only hide or show the bottom control. ENABLETOUCH and DISABLETOUCH also
     * unlock or lock swiping.
     */
    public static final int DISMISS_BOTTOM = 10000;
    public static final int SHOW_BOTTOM = 10001;
    public static final int IS_LAST = 10002;
    public static final int ENABLETOUCH = 2000;//事件
    public static final int DISABLETOUCH = 2001;//事件

    /**
     * The static reference lets fragments post messages without holding the activity. It is set in
     * initHandler and passed with myHandler to releaseHandler in onDestroy.
     */
    private static Handler handler;
    private Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chengzhangpagerlayout);
        HttpUtil.disProgress();
        context = this;
        AppApplication.getIns().setHead(false);
        // The handler is created before the view and the menu request, so pages built later can
        // already post messages.
        initHandler();
        initView();
    }

    private void initView() {
        pager = (MyViewPager) findViewById(R.id.viewPager);
        bt1 = (RelativeLayout) findViewById(R.id.bt1);
        bt1.setOnClickListener(this);
        bt2 = (TextView) findViewById(R.id.bt2);
        bt2.setOnClickListener(this);
        bt3 = (TextView) findViewById(R.id.bt3);
        bt3.setOnClickListener(this);
        bt4 = (TextView) findViewById(R.id.bt4);
        bt4.setOnClickListener(this);
        bt5 = (TextView) findViewById(R.id.bt5);
        bt5.setOnClickListener(this);
        menuLayout = (LinearLayout) findViewById(R.id.menulayout);
        show = (ImageView)findViewById(R.id.show);
        show.setOnClickListener(this);
        adapter = new MyAdapter(getSupportFragmentManager());
        // The adapter starts with an empty list; pages appear only after the menu request's
        // callback fills fragments.
        pager.setAdapter(adapter);
        adapter2 = new ChengZhangMenuAdapter2(context, menus);
        dialogLayout = (RelativeLayout) findViewById(R.id.dialogLayout);
        dialogLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogLayout.setVisibility(View.GONE);
                // Closes the overlay and jumps to the page index stored in the tapped entry, which
                // is the first page of that section.
                pager.setCurrentItem(menus.get(position).getPage());
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The request runs last because its callback calls initPage, which needs both adapters to
        // exist already.
        reqForMenuBean();
    }

    /**
     * @param list 根据网络请求返回得到的结果返回对应的页
     */
    private void initPage(List<Integer> list){
        // Each number in list switches on one section. The order of these checks, not the order of
        // the ids, fixes page order. For example, list [11, 2, 1] gives F0 at 0, F1 at 1, F2 at 2
        // and F19 at 3, with menus 封面→0, 我的幼儿园→1 and 封底→3, and last_index 3.
        if (list.contains(1)) {//封面
            ChengzhangF0 fragment = new ChengzhangF0();
            fragments.add(fragment);
            // Reading fragments.size() - 1 right after the add gives the index of the page just
            // added.
            menus.add(new ChengzhangMenuBean(0, "封面", fragments.size() - 1));
        }
        if (list.contains(2)) {//我的幼儿园
            ChengzhangF1 fragment1 = new ChengzhangF1();
            fragments.add(fragment1);
            menus.add(new ChengzhangMenuBean(0, "我的幼儿园", fragments.size() - 1));

            // This is the section's second page; it gets no menu entry, so the contents list jumps
            // only to F1.
            ChengzhangF2 fragment2 = new ChengzhangF2();
            fragments.add(fragment2);

        }
        if (list.contains(3)) {//园长寄语+我的老师
            ChengzhangF3 fragment3 = new ChengzhangF3();
            fragments.add(fragment3);
            menus.add(new ChengzhangMenuBean(0, "园长寄语", fragments.size() - 1));


            ChengzhangF4 fragment4 = new ChengzhangF4();
            fragments.add(fragment4);
            menus.add(new ChengzhangMenuBean(0, "我的老师", fragments.size() - 1));

        }
        if (list.contains(4)) {//我的班级+班级相册

            // One fragment class built with 1 and 2 gives two pages; only the first is listed in
            // the menu.
            ChengzhangF5 fragment5 = new ChengzhangF5(1);
            fragments.add(fragment5);
            menus.add(new ChengzhangMenuBean(0, "我的班级相册", fragments.size() - 1));

            ChengzhangF5 fragment6 = new ChengzhangF5(2);
            fragments.add(fragment6);
        }
        if (list.contains(5)) {//我的同学录
            ChengzhangF7 fragment7 =  new ChengzhangF7(1);
            fragments.add(fragment7);
            menus.add(new ChengzhangMenuBean(0, "我的同学录", fragments.size() - 1));
        }
        if (list.contains(6)) {//温馨全家福
            ChengzhangF9 fragment9 = new ChengzhangF9();
            fragments.add(fragment9);
            menus.add(new ChengzhangMenuBean(0, "温馨全家福", fragments.size() - 1));

            ChengzhangF10 fragment10 = new ChengzhangF10();
            fragments.add(fragment10);

        }
        // The per-issue sections repeat gtm_number times for the chosen term, and a value of 0
        // adds none. Pages are grouped by issue, not by section. With 12, 7 and 8 enabled and
        // gtm_number 2, the order is F20, F21, F11–F14 for issue 0, then the same six for issue 1.
        for (int i = 0; i < MainLogic.getIns().getChooseTerm().gtm_number; i++) {
            if (list.contains(12)) {
                // both pages of an issue save the whole goal, so they share one copy of it
                TermGoalBean goal = new TermGoalBean();
                fragments.add(new ChengzhangF20(i, goal));
                menus.add(new ChengzhangMenuBean(0, "每期主题：第" + (i + 1) + "期", fragments.size() - 1));
                fragments.add(new ChengzhangF21(i, goal));
            }
            // Both ids 7 and 8 must be present; either one alone adds none of these four pages.
            if (list.contains(8) && list.contains(7)) {//我在学校
                fragments.add(new ChengzhangF11(i));
                menus.add(new ChengzhangMenuBean(0, "我在学校：第" + (i + 1) + "期", fragments.size() - 1));
                fragments.add(new ChengzhangF12(i));
                fragments.add(new ChengzhangF13(i));
                menus.add(new ChengzhangMenuBean(0, "我在家里：第" + (i + 1) + "期", fragments.size() - 1));
                fragments.add(new ChengzhangF14(i));
            }
        }
        if (list.contains(9)) {//健康档案
            fragments.add(new ChengzhangF15());
            menus.add(new ChengzhangMenuBean(0, "健康档案", fragments.size() - 1));
            fragments.add(new ChengzhangF16());
        }
        if (list.contains(10)) {//假期嘱咐与假期安排
            fragments.add(new ChengzhangF17());
            menus.add(new ChengzhangMenuBean(0, "假期嘱咐与假期安排", fragments.size() - 1));
            fragments.add(new ChengzhangF18());
        }
        // last_index is set only when the back cover is enabled; otherwise it keeps 0.
        if (list.contains(11)) {
            fragments.add(new ChengzhangF19());
            menus.add(new ChengzhangMenuBean(0, "封底", fragments.size() - 1));
            last_index = fragments.size() - 1;
        }
        // Both adapters are refreshed once, after the whole list is built.
        adapter.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
    }
    private int first_index = 0;//第一项的位置
    private int last_index = 0;//最后一项的位置

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is released before the configuration check, so this runs on rotation as well
        // as on a final destroy.
        handler = releaseHandler(handler, myHandler);
        // On a configuration change the shared MainLogic state is kept for the recreated activity.
        if (isChangingConfigurations()) {
            return;
        }
        MainLogic.getIns().setGrowthCurStudent(null);
        MainLogic.getIns().setGrowthFamilyInfo(null);
        // The chosen term is replaced with an empty bean rather than null, so later
        // getChooseTerm() calls still get an object.
        MainLogic.getIns().setChooseTerm(new ChengZhangTermBean());
        MainLogic.getIns().getGrowthStudents().clear();
        MainLogic.getIns().getGrowthTeachers().clear();
        MainLogic.getIns().setAtHomeList(null);
        MainLogic.getIns().setAtSchoolList(null);
        MainLogic.getIns().setGrowthHealth(null);
        MainLogic.getIns().setGrowthHoliday(null);
        MainLogic.getIns().setGrowthHolidayPlan(null);
        MainLogic.getIns().setGrowthHolidayWish(null);
        MainLogic.getIns().setGrowthSign(null);
        MainLogic.getIns().setGrowthCurStudent(null);
        MainLogic.getIns().setGrowthSchoolInfo(null);
        fragments.clear();
        menus.clear();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.bt1:
                finish();
                break;
            case R.id.bt2:
                pager.setCurrentItem(0);
                break;
            case R.id.bt3:
                dialogLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.bt4:
                // Goes to the last built page, which is the back cover when id 11 was enabled.
                pager.setCurrentItem(fragments.size() - 1);
                break;
            case R.id.bt5:
                // Slides the menu right by its own width. Only when the slide ends is it hidden
                // and the show button faded in.
                if(menuLayout.getVisibility() == View.VISIBLE){
                    AlphaAnimation showShow = new AlphaAnimation(0, 1);
                    showShow.setDuration(100);
                    TranslateAnimation mShowAction = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    mShowAction.setDuration(300);
                    mShowAction.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            menuLayout.setVisibility(View.GONE);
                            show.setVisibility(View.VISIBLE);
                            show.setAnimation(showShow);
                        }
                    });
                    mShowAction.setDuration(300);
                    menuLayout.startAnimation(mShowAction);
                    // visiable turns false at the start of the slide, so handler messages that
                    // arrive mid-animation already act on the show button.
                    visiable = false;
                }

                break;
            case R.id.show:
                // Slides the menu back in from the right. It is made visible right after the
                // animation starts so the slide can be seen.
                if(menuLayout.getVisibility() == View.GONE){
                    TranslateAnimation mShowAction = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    mShowAction.setDuration(300);
                    mShowAction.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                        }
                    });
                    menuLayout.startAnimation(mShowAction);
                    menuLayout.setVisibility(View.VISIBLE);
                    show.setVisibility(View.GONE);
                    visiable = true;
                }
                break;
            case R.id.dialogLayout:
                dialogLayout.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 向页面的handler发送事件消息
     * @param event 事件类型
     * @param direct 随消息附带的对象
     */
    public static void sendHandlerMessage(int event,Object direct){
        // The reference is null before any instance sets it or after it is released; messages sent
        // then are dropped without notice.
        if(handler !=null){
            Message msg = handler.obtainMessage(event, direct);
            handler.sendMessage(msg);
        }
    }
    private void initHandler(){
        // The same handler goes to the static field, for senders, and to the instance field, for
        // release in onDestroy.
        handler = myHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    // Restores whichever bottom control visiable selects and unlocks swiping.
                    // DISABLETOUCH is its exact inverse.
                    case ENABLETOUCH://允许移动viewpager
                        if(visiable){
                            menuLayout.setVisibility(View.VISIBLE);
                        }else{
                            show.setVisibility(View.VISIBLE);
                        }
                        pager.setScrollble(true);
                        break;
                    case DISABLETOUCH://不允许移动viewpager
                        if(visiable){
                            menuLayout.setVisibility(View.GONE);
                        }else{
                            show.setVisibility(View.GONE);
                        }
                        pager.setScrollble(false);
                        break;
                    case DISMISS_BOTTOM:
                        if(visiable){
                            menuLayout.setVisibility(View.GONE);
                        }else{
                            show.setVisibility(View.GONE);
                        }
                        break;
                    case SHOW_BOTTOM:
                        if(visiable){
                            menuLayout.setVisibility(View.VISIBLE);
                        }else{
                            show.setVisibility(View.VISIBLE);
                        }
                        break;
                    case IS_LAST:
                        // The toast is created once and reused, so repeated last-page messages
                        // reshow one toast instead of queuing many.
                        if(toast == null){
                            toast = Toast.makeText(context, "已经是最后一页了！", Toast.LENGTH_LONG);
                        }
                        toast.show();
                        break;
                }
            }
        };
    }
    /**
     * A state pager adapter that hands out the stored fragment instances from fragments rather
     * than creating new ones per position.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    //获取每一个页面的标题目录
    private void reqForMenuBean() {
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // A root value of 0 takes the school id from the current school in MainLogic. Any
            // other value, including the -1 default when unset, uses the saved schoolId string.
            int type = ConfigApp.getConfig().getInt("root", -1);
            switch (type) {
                case 0:
                    data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
                    break;
                default:
                    data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
                    break;
            }
            // Term and grade both come from the term chosen in MainLogic.
            data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
            data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
            param.put("biz", "com.api.v2.grow.item.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        HttpUtil.httpExecute("http://admin.growth-api.example/api", npList, "post", new HttpResultCallback<String>() {

            @Override
            public String onResult(String result) {
                // The raw response string is passed through unchanged to onHandlerPost.
                return result;
            }

            @Override
            public void onHandlerPost(String object) {
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    // Only code "0" counts as success. A success with no data object builds no
                    // pages and leaves the pager empty.
                    if (returnCode.equals("0")) {// 查询成功
                        if (data != null) {
                            JSONArray array = data.optJSONArray("items");
                            List<Integer> list = new ArrayList<Integer>();
                            for(int i = 0;i < array.length();i++){
                                JSONObject jobj = array.optJSONObject(i);
                                // An item is enabled only when its sgi_stt is 0, and its gim_id is
                                // collected. For example, items {gim_id 1, sgi_stt 0} and {gim_id
                                // 9, sgi_stt 1} give list [1], so only the cover is built.
                                if(jobj.optInt("sgi_stt") == 0){
                                    list.add(jobj.optInt("gim_id"));
                                }
                            }
                            initPage(list);
                        }
                    } else {// 查询失败
                        // On failure the server's own message is shown and no pages are built.
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String object, Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                // An exact match on this error text selects the network-error string; any other
                // error text gets the generic one.
                if (object.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }
        });
    }
}
