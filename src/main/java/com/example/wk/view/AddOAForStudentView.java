/*
 * Provides a screen for composing a notice to students, with a text body, an SMS checkbox and a
 * recipient list. Recipients are cached as a Student array in MainLogic. The first tap on the add
 * button fetches them with a Volley request, parses them in initData and then opens
 * StudentListDialogView, while later taps reuse the cache. Each Student carries a tentative flag,
 * checked, and a committed flag, checkedSure. The dialog's confirm copies checked into
 * checkedSure, and cancel copies checkedSure back into checked. Sending reads the checked students
 * and posts the notice through HttpUtil.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.bean.Student;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOAForStudentView extends RelativeLayout implements View
        .OnClickListener {
    private Context ctx;
    private ImageButton leftBtn;
    private TextView noticesend;
    private EditText content;
    private TextView wk;
    private TextView hintTv;
    private ImageView btnAddPersons;
    private StudentListDialogView addOaListDialogView;
    /**
     * Created once per view and stopped in onDetachedFromWindow.
     */
    private RequestQueue mrq;
    /**
     * Created only in reqGetList, so it stays null until the first fetch.
     */
    private ProgressDialog pd;
    private TextView edit_sendto;
    private TextView t_count;
    RelativeLayout r_addLayout;
    CheckBox checkBox_isMs;
    public AddOAForStudentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx=context;
        LayoutInflater.from(context).inflate(R.layout.addoateacher, this);
        mrq= Volley.newRequestQueue(context);
        initView();
    }
    public void initView() {
        checkBox_isMs = (CheckBox) findViewById(R.id.checkBox_isMs);
        checkBox_isMs.setChecked(false);
        noticesend = (TextView) findViewById(R.id.noticesend);
        edit_sendto = (TextView) findViewById(R.id.edit_sendto);
        t_count = (TextView) findViewById(R.id.t_count);
        t_count.setText("已选0人");
        content = (EditText) findViewById(R.id.content);
        noticesend.setOnClickListener(this);
        wk = (TextView) findViewById(R.id.wk);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        btnAddPersons = (ImageView) findViewById(R.id.btnAddPersons);
        btnAddPersons.setOnClickListener(this);
        r_addLayout = (RelativeLayout) findViewById(R.id.r_addLayout);
        r_addLayout.setOnClickListener(this);
        hintTv = (TextView) findViewById(R.id.hintTv);
        hintTv.setText("输入字数"+ Constant.MESSAGE_LENGTH +"字，短信将被截取");
        addOaListDialogView = (StudentListDialogView) findViewById(R.id
                .addOAForTeacherView);
        // The dialog's result and cancel both rebuild the recipient names and the selected count.
        addOaListDialogView.setBack(new StudentListDialogView.CallBack() {

            // Commits the tentative ticks. For example, if A and C are checked and B is not, the
            // text becomes "A C ", the count becomes 2, and checkedSure ends up true for A and C
            // and false for B.
            @Override
            public void onResult() {
                String sendto = "";
                int count = 0;
                for (int i = 0; i < MainLogic.getIns().getStudent().length;
                     i++) {
                    Student st = MainLogic.getIns().getStudent()[i];
                    if (st.isChecked()) {
                        st.setCheckedSure(true);
                        sendto += st.getName() + " ";
                        count++;
                    } else {
                        st.setCheckedSure(false);
                    }
                }
                edit_sendto.setText(sendto);
                t_count.setText("已选" + count + "人");
            }

            @Override
            public void onCancle() {
                oncanclse();
            }
        });
        addOaListDialogView.setVisibility(View.GONE);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The hint appears only when the length exceeds MESSAGE_LENGTH, so text of exactly
                // that length keeps it hidden.
                if (content.getText().toString().length() > Constant
                        .MESSAGE_LENGTH) {
                    hintTv.setVisibility(View.VISIBLE);
                } else {
                    hintTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int
                    arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


    }

    /**
     * Discards tentative ticks by restoring checked from checkedSure, then rebuilds the same
     * summary as a confirm would. For example, with A and B committed, the text is "A B " and the
     * count is 2.
     */
    private void oncanclse() {
        String sendto = "";
        int count = 0;
        for (int i = 0; i < MainLogic.getIns().getStudent().length; i++) {
            Student st = MainLogic.getIns().getStudent()[i];
            if (st.isCheckedSure()) {
                st.setChecked(true);
                sendto += st.getName() + " ";
                count++;
            } else {
                st.setChecked(false);
            }
        }
        edit_sendto.setText(sendto);
        t_count.setText("已选" + count + "人");

    }

    /**
     * Reads checked rather than checkedSure. Once the dialog has closed through either callback
     * the two flags agree, so this sends the committed recipients.
     */
    private void reqSendOA() {
        // This rejects only an empty cache; the later check on the id array catches a cache in
        // which nobody is ticked.
        if (MainLogic.getIns().getStudent() == null || MainLogic.getIns()
                .getStudent().length == 0) {
            Toast.makeText(ctx, "收件人不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String t_content = content.getText().toString();
        // Only space characters are stripped, so a body of "   " is rejected while one holding
        // only newlines or tabs passes.
        if (t_content.replace(" ", "").equals("")) {
            Toast.makeText(ctx, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject param = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject map = new JSONObject();
            try {
                data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
                data.put("uac_id", ConfigApp.getConfig().getString("newId",
                        ""));
                JSONArray array = new JSONArray();
                for (int i = 0; i < MainLogic.getIns().getStudent().length;
                     i++) {
                    Student st = MainLogic.getIns().getStudent()[i];
                    if (st.isChecked()) {
                        // Each id is appended as a string.
                        array.put(st.getId() + "");
                    }
                }
                if (array.length() == 0) {
                    Toast.makeText(ctx, "收件人不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                data.put("one_receiver", array);
                data.put("one_content", t_content);
                // The SMS flag is sent as "1" or "0".
                data.put("is_msg", checkBox_isMs.isChecked() ? "1" : "0");
                data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
                param.put("biz", "com.api.v2.office.notice.create");
                param.put("data", data);
                map.put("params", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole request, with its biz name and data, travels as the JSON text of a single
            // form field named params.
            List<NameValuePair> npList = new ArrayList<>();
            BasicNameValuePair bn = new BasicNameValuePair("params", param
                    .toString());
            npList.add(bn);

            // The progress shown here is dismissed in both onResult and onError.
            HttpUtil.showProgress(ctx, null, "正在发送...");
            HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
                    new HttpResultCallback<String>() {
                @Override
                public void onHandlerPost(String object) {

                }

                @Override
                public String onResult(String result) {
                    try {
                        // Dismissed before parsing, so a malformed response still clears the
                        // progress.
                        HttpUtil.disProgress();
                        JSONObject response = new JSONObject(result);
                        LogUtil.e("response", response.toString());
                        String returnCode = response.optString("code");
                        String returnMessage = response.optString("message");
                        // Code "0" means success and tells the activity through handler message
                        // 1007; any other code shows the server's message instead.
                        if (returnCode.equals("0")) {
                            HttpUtil.showToast(ctx, "发送成功");
                            OAForTeacherMainActivity.sendHandlerMessage
                                    (1007, null);
                        } else {
                            HttpUtil.showToast(ctx, returnMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable response makes the callback return null instead of the raw
                        // text.
                        result=null;
                    }
                    return result;
                }

                @Override
                public void onError(String error, Exception ecption) {
                    HttpUtil.disProgress();
                    // Only this exact error text selects the network-error message; every other
                    // error shows the generic one.
                    if (error.equals("无法连接到网络，请检查您的网络环境！")){
                        HttpUtil.showToast(ctx,
                                getResources().getString(R.string.netwrokerror));
                    }else {
                        HttpUtil.showToast(ctx,
                                getResources().getString(R.string.othererror));
                    }
                }
            });
        }
    }


    private void reqGetList() {
        // Kept in the pd field so that the response handlers and onDetachedFromWindow can dismiss
        // it.
        pd = ProgressDialog.show(ctx, "", "正在加载...");
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
            param.put("biz", "com.api.v1.department.staff.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request JSON is appended to the URL as the params query value rather than sent as a
        // body.
        MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
                "http://admin.school.example/api?params=" + param.toString(), null, new
                Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                            LogUtil.e("response", response.toString());
                            String returnCode = response.optString("code");
                            String returnMessage = response.optString
                                    ("message");
                            JSONObject data = response.optJSONObject("data");
                            // When the code is "0" but data is absent, nothing is shown and only
                            // the progress dialog is dismissed.
                            if (returnCode.equals("0")) {
                                if (data != null) {
                                    // The dialog opens only after parsing succeeds; on failure the
                                    // cache keeps its earlier contents.
                                    if (initData(data)) {
                                        addOaListDialogView.setVisibility(View
                                                .VISIBLE);
                                    } else {
                                        HttpUtil.showToast(ctx,
                                                getResources().getString(R.string.othererror));
                                    }
                                }
                            } else {
                                Toast.makeText(ctx, returnMessage, Toast
                                        .LENGTH_LONG).show();
                            }
                            pd.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Volley errors map to three messages: a timeout, network or auth failure, and
                // everything else.
                if (error instanceof TimeoutError) {
                    HttpUtil.showToast(ctx,
                            getResources().getString(R.string.timeouterror));
                } else if (error instanceof NetworkError || error instanceof
                        AuthFailureError) {
                    HttpUtil.showToast(ctx,
                            getResources().getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(ctx,
                            getResources().getString(R.string.othererror));
                }
            }
        });
        mrq.add(jr);
        mrq.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mrq.stop();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Builds the whole array before storing it, so a JSONException from any element leaves
     * MainLogic's previous students untouched and returns false.
     */
    private boolean initData(JSONObject data) {
        try {
            JSONArray teacher_itemsArray = data.optJSONArray
                    ("student_items");
            // A response without student_items counts as a failure, so the caller shows the
            // generic error.
            if (teacher_itemsArray == null) {
                return false;
            }
            // An empty array is stored and returns true. The dialog then opens empty, and because
            // the cache has length 0, the next tap on the add button fetches again.
            Student[] ss = new Student[teacher_itemsArray.length()];
            for (int i = 0; i < teacher_itemsArray.length(); i++) {
                Student s = new Student();
                // Each element must contain usr_id, usr_avatar, usr_name and grd_datetime, or
                // getString throws.
                s.setId(teacher_itemsArray.optJSONObject(i).getString
                        ("usr_id"));
                s.setGravatar(teacher_itemsArray.optJSONObject(i).getString
                        ("usr_avatar"));
                s.setName(teacher_itemsArray.optJSONObject(i).getString
                        ("usr_name"));
                s.setBirthday(teacher_itemsArray.optJSONObject(i).getString
                        ("grd_datetime"));
                // Freshly loaded students start unticked; checkedSure is left at whatever Student
                // defaults to.
                s.setChecked(false);
                ss[i] = s;
            }
            MainLogic.getIns().setStudent(ss);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_BACK, null);
                break;
            case R.id.noticesend:
                reqSendOA();
                break;
            // Forwards taps on the surrounding row to the add button, so both go through the same
            // cache check.
            case R.id.r_addLayout:
                btnAddPersons.performClick();
                break;
            case R.id.btnAddPersons:
                // Uses the cached students when there is at least one; otherwise it fetches them,
                // and the dialog opens once the fetch succeeds.
                if (MainLogic.getIns().getStudent() != null && MainLogic
                        .getIns().getStudent().length > 0) {
                    addOaListDialogView.setVisibility(View.VISIBLE);
                } else {
                    reqGetList();
                }
                break;
        }
    }

}
