/*
 * Home screen fragment that shows the school name, user name and class stored in ConfigApp
 * preferences, along with a rounded head image, a background image, badge dots and a grid of
 * feature entries. onCreateView wires the views, fetches the school's enabled modules from the
 * server, and then acts on a TITLE extra by simulating a click on the matching entry. Every entry
 * goes through the single onClick switch. Most entries check for a non-empty classId, showing a
 * dialog otherwise, and for MenuBean.isEnable(id), showing a toast otherwise, before starting an
 * activity. onResume refreshes the badges and images, and the images are cached in the MainLogic
 * singleton.
 */
package com.example.wk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activity.AttendanceListActivity;
import com.example.wk.activity.CameraActivity;
import com.example.wk.activity.ClassNoticeMainActivity;
import com.example.wk.activity.ClassPhotoActivity;
import com.example.wk.activity.CommunicatActivity;
import com.example.wk.activity.CourseNewActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.DishNewActivity;
import com.example.wk.activity.HeadClassPhotoActivity;
import com.example.wk.activity.LeaveManageActivity;
import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.MainActivity11;
import com.example.wk.activity.MyActivityHead;
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.activity.PhoneListNewActivity;
import com.example.wk.activity.RecreationMenuActivity;
import com.example.wk.activity.SchoolPhotoActivity;
import com.example.wk.activity.ScoreMainActivity;
import com.example.wk.activity.StudentListActivity;
import com.example.wk.activity.SystemNoticeMainActivity;
import com.example.wk.activity.WeiKeTangMainActivity;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.SchoolClassBean;
import com.example.wk.bean.SchoolGradeBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.BitmapCuter;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MenuFactory;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wk.view.ChengZhangChooseDialogView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves every clickable view in the layout, and onClick dispatches on the
 * view id.
 */
public class MainFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Shared by every launch in onClick and the request callbacks, so it holds whichever intent
     * was started most recently.
     */
    private Intent intent;
    private LinearLayout menu0;
    private LinearLayout menu1;
    private LinearLayout menu2;
    private LinearLayout menu3;
    /**
     * Only item4, item5, item6 and item8 to item11 are stored. item4 and item5 are needed for
     * performClick in intentToClass, and item10 and item11 for the visibility toggles in
     * reqForMenu.
     */
    private RelativeLayout item0, item1, item2, item3, item4, item5, item6, item7,item8, item9, item10, item11;
    private ImageView headImg;
    private TextView nameTv, classTv;
    private ImageView next;
    private Context context;
    private TextView chengzhangTv;
    private TextView chengzhangTv2;
    TextView wk;

    private ImageView bgPhoto;
    /**
     * One loader serves both the head image and the background image requests in onResume.
     */
    private AsyncBitmapLoader2 abl;
    /**
     * These badge containers are shown or hidden by changeDots, based on the counts stored under
     * "qingjia", "oa" and "sixin".
     */
    public LinearLayout dot_qingjia;
    public LinearLayout dot_oa;
    public LinearLayout dot_sixin;
    boolean exit = false;
    public ChengZhangChooseDialogView chooseview;
    private TextView jifen,hideTv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached as the Context for toasts, dialogs and intents, so the
        // fragment must already be attached when onCreate runs.
        context = getActivity();
        // Created once per fragment instance and reused on every onResume.
        abl = new AsyncBitmapLoader2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so layout params declared on the XML root are
        // not applied, and the view is not attached here.
        View view = inflater.inflate(R.layout.t_head, null);
        // initView must run first, because reqForMenu's callback and intentToClass both use fields
        // that initView assigns (menu1, item4, item5, item10, item11, chengzhangTv).
        initView(view);
        // The module request is sent on every view creation. Its result changes texts and
        // visibility in this view and replaces the shared menu list.
        reqForMenu();
        // This runs after the listeners are set, because it works by calling performClick on views
        // wired in initView.
        intentToClass();
        return view;
    }

    private void initView(View view) {
        dot_qingjia = (LinearLayout) view.findViewById(R.id.dot_qingija);
        dot_oa = (LinearLayout) view.findViewById(R.id.dot_oa);
        dot_sixin = (LinearLayout) view.findViewById(R.id.dot_sixin);

        wk = (TextView) view.findViewById(R.id.topTv);
        // A missing preference gives an empty string, so the header shows blank text rather than
        // failing.
        wk.setText(ConfigApp.getConfig().getString("schoolName", ""));
        nameTv = (TextView) view.findViewById(R.id.nameTv);
        nameTv.setText(ConfigApp.getConfig().getString("Name", ""));
        classTv = (TextView) view.findViewById(R.id.classTv);
        classTv.setText(ConfigApp.getConfig().getString("className", ""));
        // item0 to item3 and menu0, menu2 and menu3 are registered without keeping a reference,
        // because nothing else in the fragment touches them.
        view.findViewById(R.id.item0).setOnClickListener(this);
        view.findViewById(R.id.item1).setOnClickListener(this);
        view.findViewById(R.id.item2).setOnClickListener(this);
        view.findViewById(R.id.item3).setOnClickListener(this);
        item4 = (RelativeLayout) view.findViewById(R.id.item4);
        item4.setOnClickListener(this);
        item5 = (RelativeLayout) view.findViewById(R.id.item5);
        item5.setOnClickListener(this);
        item6 = (RelativeLayout) view.findViewById(R.id.item6);
        item6.setOnClickListener(this);
        item8 = (RelativeLayout) view.findViewById(R.id.item8);
        item8.setOnClickListener(this);
        item9 = (RelativeLayout) view.findViewById(R.id.item9);
        item9.setOnClickListener(this);
        item10 = (RelativeLayout) view.findViewById(R.id.item10);
        item10.setOnClickListener(this);
        item11 = (RelativeLayout) view.findViewById(R.id.item11);
        item11.setOnClickListener(this);
        view.findViewById(R.id.menu0).setOnClickListener(this);
        menu1 = (LinearLayout) view.findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        view.findViewById(R.id.menu2).setOnClickListener(this);
        view.findViewById(R.id.menu3).setOnClickListener(this);
        headImg = (ImageView) view.findViewById(R.id.headphoto);
        headImg.setOnClickListener(this);
        bgPhoto = (ImageView) view.findViewById(R.id.bgphoto);
        view.findViewById(R.id.rightBtn).setOnClickListener(this);
        chengzhangTv = (TextView) view.findViewById(R.id.chengzhangTv);
        chengzhangTv2 = (TextView) view.findViewById(R.id.chengzhangTv2);
        jifen = (TextView)view.findViewById(R.id.jifen);
        jifen.setOnClickListener(this);
        hideTv = (TextView)view.findViewById(R.id.hideTv);
        // The points label and its companion view are shown only when the "show_jifen" flag is
        // true. Otherwise both are GONE and take no space.
        if(ConfigApp.getConfig().getBoolean("show_jifen",false)){
            jifen.setVisibility(View.VISIBLE);
            hideTv.setVisibility(View.VISIBLE);
            // An empty or missing stored value is shown as 0. For example, "" gives 积分：0分, and
            // "35" gives 积分：35分.
            String s= StringUtil.isStringEmpty(ConfigApp.getConfig().getString("jifen", ""))?"0":ConfigApp.getConfig().getString("jifen", "");
            jifen.setText("积分：" + s + "分");
        }else {
            jifen.setVisibility(View.GONE);
            hideTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
       // The badges are recomputed on every resume, so a count that onClick reset to "0" hides its
       // dot when the user comes back from the launched screen.
       changeDots();
        // Once a head bitmap has been stored through setHead, later resumes reuse it and skip the
        // loader entirely.
        if (MainLogic.getIns().getHead() != null) {
            // The cached bitmap is drawn with a corner radius of 20, the same radius used on every
            // other path in this method.
            Bitmap c = BitmapCuter.toRoundCorner(MainLogic.getIns().getHead(), 20);
            headImg.setImageBitmap(c);
        } else {
            // The loader can hand back a bitmap directly and can also report through imageLoad.
            // Both outcomes are handled below, and each one caches a real bitmap in MainLogic.
            Bitmap bitmap = abl.loadBitmap(headImg, ConfigApp.getConfig().getString("avatar", ""), new AsyncBitmapLoader2.ImageCallBack() {

                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    // When the callback gets a bitmap, it stores it for later resumes and draws it
                    // with rounded corners on the view the loader passes back.
                    if (bitmap != null) {
                        MainLogic.getIns().setHead(bitmap);
                        Bitmap mbit = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
                        Bitmap c = BitmapCuter.toRoundCorner(bitmap, 20);
                        imageView.setImageBitmap(c);
                    } else {
                        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading);
                        Bitmap mbit = Bitmap.createScaledBitmap(bit, 250, 250, true);
                        Bitmap c = BitmapCuter.toRoundCorner(mbit, 20);
                        imageView.setImageBitmap(c);
                    }

                }
            });
            // A non-null direct result is cached and shown at once, in the same way as the
            // callback path.
            if (bitmap != null) {
                MainLogic.getIns().setHead(bitmap);
                Bitmap mbit = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
                Bitmap c = BitmapCuter.toRoundCorner(bitmap, 20);
                headImg.setImageBitmap(c);
            } else {
                Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading);
                Bitmap mbit = Bitmap.createScaledBitmap(bit, 250, 250, true);
                Bitmap c = BitmapCuter.toRoundCorner(mbit, 20);
                headImg.setImageBitmap(c);
            }
        }
        // The background follows the same caching scheme as the head, but without rounding or
        // scaling.
        if (MainLogic.getIns().getBg() != null) {
            bgPhoto.setImageBitmap(MainLogic.getIns().getBg());
        } else {
            Bitmap bitmap2 = abl.loadBitmap(bgPhoto, ConfigApp.getConfig().getString("background", ""), new AsyncBitmapLoader2.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    if (bitmap != null) {
                        MainLogic.getIns().setBg(bitmap);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // The ld_bg1 fallback is applied only from the callback. A null direct
                        // result leaves bgPhoto with whatever it showed before.
                        imageView.setImageResource(R.drawable.ld_bg1);
                    }
                }
            });
            if (bitmap2 != null) {
                MainLogic.getIns().setBg(bitmap2);
                bgPhoto.setImageBitmap(bitmap2);
            }
        }

    }
    String title;
    /**
     * Reads a TITLE extra from the host activity's intent and opens the matching feature. Clicks
     * are simulated through performClick, so the same classId and isEnable checks in onClick still
     * apply.
     */
    private void intentToClass(){
       Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("TITLE");
        // The extra is removed right after reading it, so a later view re-creation on the same
        // activity intent does not open the feature a second time.
        intent.removeExtra("TITLE");
        // A missing extra gives null and nothing happens. Values other than the four handled ones
        // are also ignored.
        if(title!=null){
            if(title.equals("101")){
                menu1.performClick();
            }
            else if(title.equals("102")){
                item4.performClick();
            }else if(title.equals("103")){
                item5.performClick();
            }else if (title.equals("106")) {
                // Unlike the other three values, "106" starts its activity directly, without going
                // through onClick or any permission check.
                this.intent = new Intent(context, SystemNoticeMainActivity.class);
                startActivity(this.intent);
            }
        }
    }
    /**
     * Each badge is visible when its stored count parses to 1 or more. For example, "3" shows the
     * dot, and "0" or a missing key (default "0") hides it.
     */
    public void changeDots() {

        // Integer.valueOf throws NumberFormatException if a stored value is not a decimal integer
        // string, so these keys must always hold numbers.
        if (Integer.valueOf(ConfigApp.getConfig().getString("oa", "0")) >= 1) {
            dot_oa.setVisibility(View.VISIBLE);
        } else {
            dot_oa.setVisibility(View.GONE);
        }
        if (Integer.valueOf(ConfigApp.getConfig().getString("qingjia", "0")) >= 1) {
            dot_qingjia.setVisibility(View.VISIBLE);
        } else {
            dot_qingjia.setVisibility(View.GONE);
        }
        if (Integer.valueOf(ConfigApp.getConfig().getString("sixin", "0")) >= 1) {
            dot_sixin.setVisibility(View.VISIBLE);
        } else {
            dot_sixin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn: {
                intent = new Intent(getActivity(), MyActivityHead.class);
                // Request code 0 is what onActivityResult matches to decide whether to return to
                // the login screen.
                startActivityForResult(intent, 0);
            }

            break;
            case R.id.photo:{
                intent = new Intent(getActivity(), SchoolPhotoActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.item6:{
                // This is the common gate. Without a stored classId, the no-permission dialog is
                // shown. With one, the module must also be enabled in the MenuBean data, or a
                // toast is shown instead.
                if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))) {
                    if (MenuBean.isEnable(15)) {
                        intent = new Intent(getActivity(), AttendanceListActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else {
                    showClassDialog();
                }

            }
                break;
            case R.id.item0:{
                if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))) {
                    if (MenuBean.isEnable(14)) {
                        intent = new Intent(getActivity(), ClassNoticeMainActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else{
                    showClassDialog();
                }

            }
                break;
            case R.id.item1: {
                if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))) {
                    if (MenuBean.isEnable(10)) {
                        intent = new Intent(context, ClassPhotoActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else {
                    showClassDialog();
                }
            }

                break;
            case R.id.item2: {
                if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))) {
                    // The entry always opens the student list. The module 16 flag only decides the
                    // isChengzhang extra, matching the labels that reqForMenu sets from the same
                    // flag.
                    if (MenuBean.isEnable(16)) {
                        intent = new Intent(getActivity(), StudentListActivity.class);
                        intent.putExtra("isChengzhang", true);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), StudentListActivity.class);
                        intent.putExtra("isChengzhang", false);
                        startActivity(intent);
                    }
                }else {
                    showClassDialog();
                }


            }
                break;
            case R.id.item4: {
                // Only the classId is checked here, with no isEnable check.
                if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))) {
                    intent = new Intent(getActivity(), CommunicatActivity.class);
                    startActivity(intent);
                    // The unread count is reset after the launch, and commit writes it
                    // synchronously, so changeDots hides the dot on the next resume.
                    ConfigApp.getConfig().edit().putString("sixin", "0").commit();
                }else{
                    showClassDialog();
                }

            }
                break;
            case R.id.item5: {
                // This entry checks only the module flag, not the classId, and it clears the "oa"
                // badge count when opened.
                if (MenuBean.isEnable(19)) {
                    intent = new Intent(getActivity(), OAForTeacherMainActivity.class);
                    startActivity(intent);
                    ConfigApp.getConfig().edit().putString("oa", "0").commit();
                }else {
                    Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.headphoto: {
                intent = new Intent(getActivity(), MyActivityHead.class);
                startActivityForResult(intent, 0);
            }
                break;
            case R.id.menu0: {
                    // This entry checks only the module flag, so it works even without a class.
                    if (MenuBean.isEnable(33)) {
                        intent = new Intent(getActivity(), DishNewActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
            }
            break;
            case R.id.menu1: {

                if(!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))){
                    if (MenuBean.isEnable(11)) {
                        intent = new Intent(getActivity(), LeaveManageActivity.class);
                        startActivity(intent);
                        // The leave badge count is reset only when the screen actually opens, not
                        // when access is refused.
                        ConfigApp.getConfig().edit().putString("qingjia", "0").commit();
                    } else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else{
                    showClassDialog();
                }

            }
            break;
            case R.id.menu2: {
                // Only the module flag gates this entry.
                if (MenuBean.isEnable(12)) {
                    intent = new Intent(getActivity(), PhoneListNewActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.menu3: {
                if(!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))){
                    if (MenuBean.isEnable(13)) {
                        intent = new Intent(getActivity(), CourseNewActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else{
                    showClassDialog();
                }

            }
            break;
            case R.id.item3: {
                if(!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))){
                    if (MenuBean.isEnable(17)) {
                        intent = new Intent(getActivity(), DiscussMainActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else{
                    showClassDialog();
                }
            }
                break;
            case R.id.item8: {
                // Instead of starting an activity, this entry sends MainActivity11 a TO_PAGE
                // message with argument 0 through its static handler helper.
                MainActivity11.sendHandlerMessage(MainActivity11.TO_PAGE,0);
            }
                break;
            case R.id.item11: {
                // item10 and item11 are also hidden or shown by reqForMenu using the same module
                // ids, 37 and 40. The check here still guards them in case they are visible.
                if (MenuBean.isEnable(40)) {
                    intent = new Intent(getActivity(), WeiKeTangMainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.item10: {
                if (MenuBean.isEnable(37)) {
                    intent = new Intent(context, CameraActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.jifen:{
                // The points screen opens without any class or module check.
                intent = new Intent(getActivity(), ScoreMainActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.item9: {
                if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("classId", ""))) {
                    if (MenuBean.isEnable(35)) {
                        intent = new Intent(getActivity(), RecreationMenuActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
                    }
                }else {
                    showClassDialog();
                }
            }
            break;
        }
    }

    //展示家长并没有班级选择的dialog
    private void showClassDialog() {
        // This dialog is shown whenever a class-bound entry is tapped while classId is empty. Its
        // single confirm button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.meiyouquanxian);
        builder.setMessage(getString(R.string.meiyouquanxian_label));
        builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();

    }

    //获取可用的功能列表
    private void reqForMenu() {
        // Builds a JSON envelope of the form {biz, data:{sch_id, ame_role, gra_id}} and posts it
        // as one "params" form field. The reply replaces both the saved MenuBean rows for this
        // school and MainLogic's in-memory menu list.
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
            // The role sent is the stored "root" value plus one. For example, a root of 0 sends 1,
            // and a missing root (default -1) sends 0.
            data.put("ame_role", ConfigApp.getConfig().getInt("root", -1) + 1);
            data.put("gra_id", "");
            param.put("biz", "com.api.v2.app.module.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        // The progress indicator opened here is closed in both onHandlerPost and onError, so every
        // completed request closes it.
        HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
        HttpUtil.httpExecute("http://server.example/api", npList, "post", new HttpResultCallback<String>() {

            @Override
            public String onResult(String result) {
                // The raw response string is passed unchanged to onHandlerPost, which does all the
                // parsing.
                return result;
            }

            @Override
            public void onHandlerPost(String object) {
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    // Any code other than "0", or a reply without a data object, leaves the saved
                    // rows, the menu list and the view as they were.
                    if (returnCode.equals("0")) {

                        if (data != null) {
                            // The school's existing rows are deleted before the new ones are
                            // saved, so the stored set matches the latest reply instead of piling
                            // up duplicates.
                            new Delete().from(MenuBean.class).where("schoolId = ?", ConfigApp.getConfig().getString("schoolId", "")).execute();
                            List<MenuBean> list1 = new ArrayList<MenuBean>();
                            JSONArray items = data.optJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.length(); i++) {
                                    MenuBean mb = new MenuBean();
                                    JSONObject obj = items.optJSONObject(i);
                                    // Each item maps ame_id, ame_order and isSam onto the bean.
                                    // optInt gives 0 for a missing field, so an item without isSam
                                    // counts as not enabled by the == 1 tests below.
                                    mb.itemId = obj.optInt("ame_id");
                                    mb.position = obj.optInt("ame_order");
                                    mb.enable = obj.optInt("isSam");
                                    // The role is fixed at 1 for every saved row, whatever
                                    // ame_role was sent.
                                    mb.role = 1;
                                    mb.schoolId = ConfigApp.getConfig().getString("schoolId", "");
                                    list1.add(mb);
                                    // Each bean is saved as soon as it is built, so a
                                    // JSONException partway through leaves only the items
                                    // processed before it stored.
                                    mb.save();
                                    // Module 16 switches the student-list card between two titles
                                    // and subtitles, matching the isChengzhang extra chosen in
                                    // onClick.
                                    if(mb.itemId==16){
                                        if(mb.enable==1){
                                            chengzhangTv.setText("成长档案");
                                            chengzhangTv2.setText("学生的个人主页和成长档案");
                                        }else{
                                            chengzhangTv.setText("学生信息");
                                            chengzhangTv2.setText("学生的个人主页");
                                        }
                                    }
                                    // The camera and lesson cards are shown only when their
                                    // modules, 37 and 40, are enabled. If a module id is absent
                                    // from the reply, its card keeps its current visibility.
                                    if (mb.itemId == 37) {
                                        if (mb.enable == 1) {
                                            item10.setVisibility(View.VISIBLE);
                                        } else {
                                            item10.setVisibility(View.GONE);
                                        }
                                    }

                                    if (mb.itemId == 40) {
                                        if (mb.enable == 1) {
                                            item11.setVisibility(View.VISIBLE);
                                        } else {
                                            item11.setVisibility(View.GONE);
                                        }
                                    }

                                }
                                // MenuFactory reorders the list before it is published. This step
                                // is skipped when items is null.
                                list1 = MenuFactory.orderMenu(list1);
                            }
                            // The shared list is cleared and refilled in place rather than
                            // replaced, so holders of the same list object see the new contents.
                            // With a null items array it ends up empty.
                            MainLogic.getIns().getMenuList().clear();
                            MainLogic.getIns().getMenuList().addAll(list1);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }

            @Override
            public void onError(String error, Exception exception) {
                // Transport failures close the progress indicator and show the network error
                // toast.
                HttpUtil.disProgress();
                exception.printStackTrace();
                HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
            }
        });
    }

    // 班级选择
    private void reqForSchoolClass() {
        HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai));
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
            // The user token travels inside the params JSON, which is why the URL logging below
            // strips the query string.
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
            param.put("biz", "com.api.v1.get.class.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        HttpUtil.httpExecute("http://server.example/api", npList, "post", new HttpResultCallback<String>() {

            @Override
            public String onResult(String result) {
                return result;
            }

            @Override
            public void onHandlerPost(String object) {
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")) {
                        if (data != null) {
                            // Each grade becomes a SchoolGradeBean holding its own list of class
                            // beans. A grade without cls_items gets an empty class list rather
                            // than null.
                            JSONArray gradeItems = data.optJSONArray("items");
                            List<SchoolGradeBean> list = new ArrayList<SchoolGradeBean>();
                            if (gradeItems != null) {
                                for (int i = 0; i < gradeItems.length(); i++) {
                                    JSONObject gobj = gradeItems.optJSONObject(i);
                                    SchoolGradeBean sgb = new SchoolGradeBean();
                                    sgb.setName(gobj.optString("gra_name"));
                                    JSONArray classItems = gobj.optJSONArray("cls_items");
                                    List<SchoolClassBean> sclist = new ArrayList<SchoolClassBean>();
                                    if (classItems != null) {
                                        for (int j = 0; j < classItems.length(); j++) {
                                            JSONObject cobj = classItems.optJSONObject(j);
                                            SchoolClassBean scb = new SchoolClassBean();
                                            scb.setClassName(cobj.optString("cls_name"));
                                            scb.setClassId(cobj.optString("cls_id"));
                                            sclist.add(scb);
                                        }
                                    }
                                    sgb.setClassList(sclist);
                                    list.add(sgb);
                                }
                                // After the real grades, one more entry named with
                                // R.string.quanxiao is appended. No class list is set on it.
                                SchoolGradeBean sb = new SchoolGradeBean();
                                sb.setName(getString(R.string.quanxiao));
                                list.add(sb);
                                // The list must be stored in MainLogic before the activity starts,
                                // because it is published only here and only when the items array
                                // is present.
                                MainLogic.getIns().setSglist(list);
                                intent = new Intent(getActivity(), HeadClassPhotoActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // A non-zero code shows the server's own message as a toast.
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, Exception exception) {

            }
        });
        // This Volley request carries the same params as a URL query string. Its error listener
        // turns failures into toasts and closes the progress indicator.
        MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://server.example/api" + "?params=" + param.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                HttpUtil.disProgress();
                {
                    // A TimeoutError gets the timeout text. NetworkError and AuthFailureError both
                    // get the network error text, and the final else gives every other error the
                    // generic text.
                    if (error instanceof TimeoutError) {
                        HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
                    }
                    if (error instanceof NetworkError) {
                        HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
                    } else if (error instanceof AuthFailureError) {
                        HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
                    } else {
                        HttpUtil.showToast(context, getResources().getString(R.string.othererror));
                    }
                }

            }
        });
        // Only the part of the URL before '?' is logged. If there is no '?', the whole URL is
        // logged.
        String url = jr.getUrl();
        // 参数中含有用户令牌，日志只记录地址部分
        int query = url.indexOf('?');
        LogUtil.e("url", query >= 0 ? url.substring(0, query) : url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The non-short-circuit & still needs both conditions to be true. Result code 1 sends the
        // user to the login screen and finishes the host activity, so the back button does not
        // return to this fragment.
        if (requestCode == 0 & resultCode == 1) {
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

}
