/*
 * Shows and edits one numbered term goal as a pager page: the title and content go in two text
 * fields over decoded background bitmaps. onCreateView builds the views, hides or wires the edit
 * button by the stored role, then calls reqForData, which fetches the goal and copies it into the
 * shared tgb bean and the fields. The edit button switches between view and edit mode, using
 * cancelBtn's visibility as the mode flag, and tells ChengzhangPagerActivity to block or allow
 * paging. Saving posts the field text and updates tgb only on success. Failure or cancel puts
 * tgb's values back into the fields.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.TermGoalBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本学期总目标
 */
public class ChengzhangF20 extends ChengzhangBaseFragment implements View.OnClickListener {

    /**
     * Decoded page background; onCreateView creates it and onDestroy recycles it.
     */
    Bitmap bg20;
    RelativeLayout r_bg20;

    /**
     * Backgrounds for the two goal fields and the title image, loaded in onCreateView and released
     * in onDestroy.
     */
    Bitmap tv1bg;
    Bitmap tv2bg;
    Bitmap text20;

    ImageView title;

    private EditText tv1;
    private EditText tv2;

    private Button editBtn;
    private Button cancelBtn;

    private TextView tv0;

    private Context context;

    /**
     * Zero-based index; the label and the requests use position + 1.
     */
    private int position;// 第几期

    /**
     * The framework uses this constructor when it recreates the fragment, so tgb starts empty and
     * position is read back from the arguments in onCreate.
     */
    public ChengzhangF20() {
        this.tgb = new TermGoalBean();
    }

    /**
     * Putting position into the arguments bundle lets it survive recreation; onCreate reads it
     * back from there, not from the field.
     */
    public ChengzhangF20(int position, TermGoalBean tgb) {
        this.tgb = tgb;

        this.position = position;
        setArguments(new Bundle());
        getArguments().putInt("position", position);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments also restores position after the no-argument constructor was
        // used.
        position = getArguments().getInt("position");
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The drawable is detached before recycle so the layout never draws a recycled bitmap.
        r_bg20.setBackgroundDrawable(null);

        if (bg20 != null && !bg20.isRecycled()) {

            bg20.recycle();
            bg20 = null;

        }

        tv1.setBackgroundDrawable(null);

        if (tv1bg != null && !tv1bg.isRecycled()) {
            tv1bg.recycle();
            tv1bg = null;
        }

        if (tv2bg != null && !tv2bg.isRecycled()) {
            tv2bg.recycle();
            tv2bg = null;
        }

        // Clears the image before text20 is recycled, for the same reason as the background.
        title.setImageBitmap(null);
        if (text20 != null && !text20.isRecycled()) {
            text20.recycle();
            text20 = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView must run before the background calls below because it is what assigns tv1 and
        // tv2.
        View view = inflater.inflate(R.layout.czp20, null);

        initView(view);

        r_bg20 = (RelativeLayout) view.findViewById(R.id.r_bg20);

        // Each image is decoded through BitmapUtil, sized by the screen size, and kept in a field
        // so onDestroy can recycle it.
        bg20 = BitmapUtil.getBitmapById(context, R.drawable.bg20, -1,
                WindowUtil.getScreenSize(getActivity()));
        r_bg20.setBackgroundDrawable(new BitmapDrawable(bg20));

        tv1bg = BitmapUtil.getBitmapById(context, R.drawable.text1_zt1, -1,
                WindowUtil.getScreenSize(getActivity()));
        tv1.setBackgroundDrawable(new BitmapDrawable(tv1bg));

        tv2bg = BitmapUtil.getBitmapById(context, R.drawable.text2_zt1, -1,
                WindowUtil.getScreenSize(getActivity()));
        tv2.setBackgroundDrawable(new BitmapDrawable(tv2bg));

        title = (ImageView) view.findViewById(R.id.title);
        text20 = BitmapUtil.getBitmapById(context, R.drawable.text_top20, -1,
                WindowUtil.getScreenSize(getActivity()));
        title.setImageBitmap(text20);

        // The fetch starts once all views exist, because its callback writes into tv1, tv2 and
        // editBtn.
        reqForData();

        return view;
    }

    private TermGoalBean tgb;

    private void initView(View view) {
        // Converts the zero-based position to the shown number, e.g. position 1 shows period 2.
        int count = position + 1;
        tv1 = (EditText) view.findViewById(R.id.tv1);
        tv2 = (EditText) view.findViewById(R.id.tv2);
        tv0 = (TextView) view.findViewById(R.id.tv0);// 第几期
        tv0.setText("第    " + count + "    期");

        editBtn = (Button) view.findViewById(R.id.editBtn);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

        // The role comes from the stored "root" value. Only role 1 gets click listeners, so for
        // any other role, or a missing value (-1), the buttons do nothing.
        int role = ConfigApp.getConfig().getInt("root", -1);
        switch (role) {
            case 0:
                // 园长
                editBtn.setVisibility(View.GONE);
                tv1.setHint("还没有内容哦");
                tv2.setHint("还没有内容哦");
                break;
            case 1:
                // 教师
                editBtn.setOnClickListener(this);
                cancelBtn.setOnClickListener(this);
                tv1.setHint("点击编辑后输入");
                tv2.setHint("点击编辑后输入");
                break;
            case 2:
                // 家长
                editBtn.setVisibility(View.GONE);
                tv1.setHint("还没有内容哦");
                tv2.setHint("还没有内容哦");
                break;
            default:
                break;
        }
        // A nonzero is_now on the chosen term hides the edit button for every role, making the
        // page read-only.
        if (MainLogic.getIns().getChooseTerm().is_now != 0) {
            editBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editBtn:

                // A visible cancel button means the page is in edit mode, so this click is the
                // save path.
                if (cancelBtn.getVisibility() == View.VISIBLE) {
                    cancelBtn.setVisibility(View.GONE);
                    editBtn.setText(R.string.bianji);
                    // 发送修改请求
                    reqForModifyHolidayPlan();
                    // 通知 ChengzhangPagerActivity 结束编辑
                    ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);

                    // 设置不可编辑
                    setEnable(tv1, false, "");
                    setEnable(tv2, false, "");

                    // Returns here so the save path never reaches the edit-entry branch.
                    return;

                } else {
                    // Entering edit mode shows cancel and relabels the button; paging is disabled
                    // so a swipe cannot leave the page mid-edit.
                    cancelBtn.setVisibility(View.VISIBLE);
                    editBtn.setText(R.string.wancheng);
                    // 设置可编辑
                    setEnable(tv1, true, "");
                    setEnable(tv2, true, "");
                    // 通知 ChengzhangPagerActivity 开始编辑
                    ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
                }

                break;

            case R.id.cancelBtn:
                // 对话框 ，提示是否确定取消本次编辑，确定按钮则复原，否则继续编辑

                showCancelDialog(context, new CancelCallback() {

                    @Override
                    public void callback() {
                        cancelBtn.setVisibility(View.GONE);
                        editBtn.setText(R.string.bianji);

                        // 设置不可编辑
                        setEnable(tv1, false, "");
                        setEnable(tv2, false, "");
                        // 还原数据

                        tv1.setText(tgb.getG_title());
                        tv2.setText(tgb.getG_content());

                        // 通知 ChengzhangPagerActivity 结束编辑
                        ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);

                    }

                });

                break;

        }
    }

    /**
     * Public entry point for loading; currently it only issues the goal request.
     */
    public void reqForData() {
        reqForGoal();
    }

    /**
     * 请求学期目标
     */
    private void reqForGoal() {

        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            // The school id comes from the current school object for role 0 and from stored config
            // for roles 1 and 2. Any other role sends neither sch_id nor cls_id.
            int role = ConfigApp.getConfig().getInt("root", -1);
            switch (role) {
                case 0:
                    // 园长
                    data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
                    data.put("sch_id", MainLogic.getIns().getCurSchool().getId());

                    break;
                case 1:
                    // 教师
                    data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
                    data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);

                    break;
                case 2:
                    // 家长
                    data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
                    data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);

                    break;
                default:
                    break;
            }

            data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
            // gtg_number is the one-based goal number, matching the label.
            data.put("gtg_number", position + 1);

            param.put("biz", "com.api.v1.grow.term.goal.find");
            param.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        // The whole JSON envelope with biz and data is sent as a single form field named "params".
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);

        HttpResultCallback<String> httpCallback = new HttpResultCallback<String>() {

            @Override
            public String onResult(String result) {
                // Passes the raw body through unchanged; onHandlerPost does the parsing.
                return result;
            }

            @Override
            public void onHandlerPost(String result) {

                try {

                    JSONObject response = new JSONObject(result);
                    LogUtil.e("response", response.toString());

                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");

                    // Only the string code "0" counts as success; any other code shows the
                    // server's message as a toast.
                    if (returnCode.equals("0")) {
                        // success : 0 data : 获取数据成功

                        if (data != null) {
                            JSONArray array = data.optJSONArray("items");
                            ArrayList<TermGoalBean> tgbs = new ArrayList<TermGoalBean>();
                            if (array != null && array.length() > 0) {

                                // Each item overwrites the same tgb and both fields, so with
                                // several items the last one is what is shown and later restored.
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject obj = array.optJSONObject(i);

                                    tgb.setId(obj.optString("gtg_id"));
                                    tgb.setG_content(obj.optString("g_content"));
                                    tgb.setG_title(obj.optString("g_title"));
                                    tgb.setC_content(obj.optString("c_content"));
                                    tgb.setC_title(obj.optString("c_title"));

                                    tv1.setText(tgb.getG_title());
                                    tv2.setText(tgb.getG_content());

                                }
                            }

                            // Enabled only on a successful reply with a data object, even if items
                            // is empty. Error replies leave the button's state unchanged.
                            editBtn.setEnabled(true);
                        }

                    } else {
                        // success : 0 data : 获取数据错误
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }

            }

            @Override
            public void onError(String error, Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                // The exact error text is compared to choose the network-error toast; any other
                // text gets the generic error toast.
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }
        };

        HttpUtil.httpExecute("http://admin.example/api", npList, "post", httpCallback);

    }

    /**
     * Sends the edited title and content for this goal. It reads tv1 and tv2 when called, so it
     * must run before the fields are changed.
     */
    private void reqForModifyHolidayPlan() {

        JSONObject param = new JSONObject(); // biz及data的父级封装
        JSONObject data = new JSONObject(); // 请求参数集合

        try {
            // cls_id is put twice; the later put on the same key replaces this one, so the chosen
            // term's cls_id is what is sent.
            data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));// 班级
            data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);// 年级
            data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));// 学校
            data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);// 班级

            data.put("student", ConfigApp.getConfig().getString("Id", ""));//孩子

            data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);// 学期
            data.put("number", position + 1);// 目标序号,比如通过 第二个按钮进入，则 number就是2
            // Sends the id kept from the last fetch, so the goal being modified is the one loaded
            // into tgb.
            data.put("gtg_id", tgb.getId());// 目标id

            data.put("g_title", tv1.getText().toString());// 标题
            data.put("g_content", tv2.getText().toString());// 内容

            // 详细的就设置成 原来的，并不让修改
            data.put("c_title", tgb.getC_title());// 标题
            data.put("c_content", tgb.getC_content());// 内容

            param.put("biz", "com.api.v1.grow.term.goal.modify"); // 接口地址
            param.put("data", data); // 封装数据

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求参数列表
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);

        HttpResultCallback<String> httpCallback = new HttpResultCallback<String>() {

            @Override
            public String onResult(String result) {

                return result;
            }

            @Override
            public void onHandlerPost(String result) {
                // 解析服务器返回数据

                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(result); // 创建JSONObject对象
                    LogUtil.e("response", response.toString());

                    // 接口返回编码 0为成功
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    response.optJSONObject("data");
                    if (returnCode.equals("0")) {
                        // success : 0 data : 获取数据成功

                        tgb.setG_title(tv1.getText().toString());
                        tgb.setG_content(tv2.getText().toString());

                    } else {
                        // success : 0 data : 获取数据错误
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                        // On a rejected save the fields go back to the last confirmed values in
                        // tgb.
                        tv1.setText(tgb.getG_title());
                        tv2.setText(tgb.getG_content());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // An unparseable reply is treated like a failure and the fields are reverted.
                    tv1.setText(tgb.getG_title());
                    tv2.setText(tgb.getG_content());

                }

            }

            @Override
            public void onError(String error, Exception e) {
                HttpUtil.disProgress();
                e.printStackTrace();
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
                // A transport error also reverts the fields, so they always match tgb after a
                // failed save.
                tv1.setText(tgb.getG_title());
                tv2.setText(tgb.getG_content());

            }
        };

        // The progress dialog opens before the request starts and is closed by whichever callback
        // runs.
        HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
        HttpUtil.httpExecute("http://admin.example/api", npList, "post", httpCallback);

    }

}
