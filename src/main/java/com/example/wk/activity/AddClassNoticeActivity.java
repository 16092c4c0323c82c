/*
 * Screen for writing a class notice and sending it to chosen students. The student list lives in
 * the MainLogic singleton. It is fetched with a Volley request the first time it is needed and is
 * shown in a StudentListDialogView. Each Student carries two flags: isChecked is the choice being
 * made in the dialog, and isCheckedSure is the last confirmed choice. Confirming copies the first
 * flag into the second, and cancelling or pressing back copies it the other way. Sending posts the
 * notice through HttpUtil, sets result code 3 and finishes. onDestroy empties the shared list.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.wk.bean.Student;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.view.StudentListDialogView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassNoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftBtn;
    private TextView noticesend;// 发送通知
    private TextView wk;
    private TextView edit_sendto;// 收件人
    private EditText content;// 通知内容
    private TextView t_count;// 已选人数
    private ImageView btnAddPersons;
    private StudentListDialogView studentListDialogView;
    RelativeLayout r_addLayout;
    CheckBox checkBox_isMs;
    /**
     * Volley queue created in onCreate, used by reqGetStudnets and stopped in onDestroy.
     */
    private RequestQueue mrq;
    private Context context;
    private ProgressDialog pd;
    private TextView hintTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addclassnotice);
        context = this;
        // The queue has to exist before any click can reach reqGetStudnets, which adds requests to
        // it.
        mrq = Volley.newRequestQueue(this);
        initView();
    }

    String type = "";

    public void initView() {
        checkBox_isMs = (CheckBox) findViewById(R.id.checkBox_isMs);
        // Starts unticked, so is_msg is sent as "0" unless the user ticks the box.
        checkBox_isMs.setChecked(false);
        noticesend = (TextView) findViewById(R.id.noticesend);
        edit_sendto = (TextView) findViewById(R.id.edit_sendto);
        t_count = (TextView) findViewById(R.id.t_count);
        t_count.setText(R.string.yixuan0ren);
        content = (EditText) findViewById(R.id.content);
        noticesend.setOnClickListener(this);
        wk = (TextView) findViewById(R.id.wk);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        btnAddPersons = (ImageView) findViewById(R.id.btnAddPersons);
        btnAddPersons.setOnClickListener(this);
        type = getIntent().getStringExtra("type");
        r_addLayout = (RelativeLayout) findViewById(R.id.r_addLayout);
        r_addLayout.setOnClickListener(this);
        studentListDialogView = (StudentListDialogView) findViewById(R.id.studentListDialogView);
        // onResult confirms the dialog's choices and onCancle rolls them back, which keeps the two
        // flags on each Student in step.
        studentListDialogView.setBack(new StudentListDialogView.CallBack() {

            @Override
            public void onResult() {
                String sendto = "";
                int count = 0;

                // Builds a space-separated list of names, each followed by a space; for example,
                // two chosen students A and B give "A B " and a count of 2.
                for (int i = 0; i < MainLogic.getIns().getStudent().length; i++) {

                    Student st = MainLogic.getIns().getStudent()[i];
                    if (st.isChecked()) {
                        // Records the confirmed choice so that a later cancel can restore it.
                        st.setCheckedSure(true);
                        sendto += st.getName() + " ";
                        count++;
                    } else {
                        st.setCheckedSure(false);
                    }

                }
                edit_sendto.setText(sendto);
                t_count.setText(getString(R.string.yixuan) + count + getString(R.string.ren));
            }

            @Override
            public void onCancle() {
                oncanclse();
            }
        });
        // Stays hidden until a student list is available.
        studentListDialogView.setVisibility(View.GONE);
        hintTv = (TextView) findViewById(R.id.hintTv);
        hintTv.setText("输入字数" + Constant.MESSAGE_LENGTH + "字，短信将被截取");
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the hint when the length goes over MESSAGE_LENGTH; the text in the
                // field itself is not shortened here.
                if (content.getText().toString().length() > Constant.MESSAGE_LENGTH) {
                    hintTv.setVisibility(View.VISIBLE);
                } else {
                    hintTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 取消选择时恢复为上次确认的收件人
    private void oncanclse() {
        String sendto = "";
        int count = 0;
        for (int i = 0; i < MainLogic.getIns().getStudent().length; i++) {
            Student st = MainLogic.getIns().getStudent()[i];
            // Resets each tentative flag to the last confirmed value and rebuilds the label and
            // count from those values.
            if (st.isCheckedSure()) {
                st.setChecked(true);
                sendto += st.getName() + " ";
                count++;
            } else {
                st.setChecked(false);
            }
        }
        edit_sendto.setText(sendto);
        t_count.setText(getString(R.string.yixuan) + count + getString(R.string.ren));
    }

    @Override
    protected void onDestroy() {
        // Replacing the list with an empty array makes the next visit to this screen fetch the
        // students again, because btnAddPersons checks for length > 0.
        MainLogic.getIns().setStudent(new Student[0]);
        mrq.stop();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.noticesend:// 通知发送
                reqSendNotice();
                break;
            case R.id.r_addLayout:
                // Tapping the whole row does the same as tapping the add button.
                btnAddPersons.performClick();
                break;
            case R.id.btnAddPersons:
                // Reuses a list that is already loaded; otherwise it fetches one, and the dialog
                // opens when the response comes back.
                if (MainLogic.getIns().getStudent() != null && MainLogic.getIns().getStudent().length > 0) {
                    studentListDialogView.setVisibility(View.VISIBLE);
                } else {
                    reqGetStudnets();
                }
                break;
            default:
                break;
        }
    }

    private void reqSendNotice() {
        // Spaces are removed first, so a label made only of the separators added by the name loop
        // still counts as empty.
        if (edit_sendto.getText().toString().replace(" ", "").equals("")) {

            Toast.makeText(AddClassNoticeActivity.this, getString(R.string.shoujianrenbunengweikong), Toast.LENGTH_SHORT).show();
            return;
        }
        String t_content = content.getText().toString();
        // Only space characters are removed, so content made only of tabs or line breaks passes
        // this check.
        if (t_content.replace(" ", "").equals("")) {
            Toast.makeText(AddClassNoticeActivity.this, getString(R.string.neirongbunengweikong), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Ids and token come from the saved config; when a key is missing they default to an
            // empty string.
            data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
            data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
            JSONArray array = new JSONArray();
            // Recipients are taken from isChecked, which matches the confirmed set after onResult
            // or oncanclse has run.
            for (int i = 0; i < MainLogic.getIns().getStudent().length; i++) {
                Student st = MainLogic.getIns().getStudent()[i];
                if (st.isChecked()) {
                    // Adding "" turns the id into a string, so the array holds strings.
                    array.put(st.getId() + "");
                }
            }
            data.put("cnr_receiver", array);
            data.put("cne_content", t_content);
            data.put("is_msg", checkBox_isMs.isChecked() ? "1" : "0");
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));

            param.put("biz", "com.api.v2.class.notice.create");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        // The whole request JSON is sent as one form field named "params".
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        // This progress indicator is closed in both onResult and onError.
        HttpUtil.showProgress(this, null, getString(R.string.zhengzaifasong));
        HttpUtil.httpExecute("http://api.example/api", npList, "post", new HttpResultCallback<String>() {

            @Override
            public void onHandlerPost(String object) {

            }

            @Override
            public String onResult(String result) {
                try {
                    HttpUtil.disProgress();
                    JSONObject response = new JSONObject(result);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    // Code "0" means success; for any other code the server's message is shown.
                    if (returnCode.equals("0")) {

                        HttpUtil.showToast(AddClassNoticeActivity.this, getString(R.string.fasongchenggong));
                        // Result code 3 tells the calling screen that a notice was sent.
                        setResult(3);
                        finish();
                    } else {
                        HttpUtil.showToast(AddClassNoticeActivity.this, returnMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HttpUtil.showToast(AddClassNoticeActivity.this, getString(R.string.othererror));
                    // When the reply cannot be parsed, null is returned in place of the raw text.
                    result = null;
                }
                return result;
            }

            @Override
            public void onError(String result, Exception e) {
                HttpUtil.disProgress();

                // Only this exact connection-failure text gives the network-error toast; any other
                // error text gives the generic one.
                if (result.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, getString(R.string.netwrokerror));
                } else
                    HttpUtil.showToast(context, getString(R.string.othererror));

            }
        });
    }

    private void initData(JSONObject data) {
        JSONArray student_itemsArray = data.optJSONArray("student_items");

        // When "student_items" is missing the array has size 0, so MainLogic receives an empty
        // array and not null.
        Student[] ss = new Student[student_itemsArray == null ? 0 : student_itemsArray.length()];
        if (student_itemsArray != null) {
            for (int i = 0; i < student_itemsArray.length(); i++) {
                Student s = new Student();

                // Maps usr_id, usr_avatar, usr_name and grd_datetime to the Student's id, avatar,
                // name and birthday.
                s.setId(student_itemsArray.optJSONObject(i).optString(
                        "usr_id"));
                s.setGravatar(student_itemsArray.optJSONObject(i).optString(
                        "usr_avatar"));
                s.setName(student_itemsArray.optJSONObject(i).optString(
                        "usr_name"));
                s.setBirthday(student_itemsArray.optJSONObject(i).optString(
                        "grd_datetime"));
                // Newly loaded students start unselected.
                s.setChecked(false);
                ss[i] = s;
            }
        }
        MainLogic.getIns().setStudent(ss);
    }

    private void reqGetStudnets() {
        // This dialog is closed at the end of the success listener and at the start of the error
        // listener.
        pd = ProgressDialog.show(this, "", getString(R.string.zhengzaijiazai));
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
            param.put("biz", "com.api.v1.growth.student.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request JSON goes in the query string and the body is null.
        MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://api.example/api" + "?params=" + param.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e("response", response.toString());
                        String returnCode = response.optString("code");
                        String returnMessage = response.optString("message");
                        JSONObject data = response.optJSONObject("data");
                        if (returnCode.equals("0")) {
                            // If the code is "0" but there is no data, nothing is shown apart from
                            // closing the progress dialog.
                            if (data != null) {
                                initData(data);

                                // An empty list gives a toast and leaves the dialog closed, and
                                // the next tap fetches the list again.
                                if (MainLogic.getIns().getStudent() == null || MainLogic.getIns().getStudent().length == 0) {
                                    Toast.makeText(AddClassNoticeActivity.this, getString(R.string.meiyoukexuanshoujianren), Toast.LENGTH_LONG).show();
                                } else {
                                    studentListDialogView.setVisibility(View.VISIBLE);
                                }

                            }

                        } else {
                            Toast.makeText(AddClassNoticeActivity.this, returnMessage, Toast.LENGTH_LONG)
                                    .show();
                        }
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Errors fall into three groups: timeout, network or authentication failure, and
                // anything else, each with its own message.
                if (error instanceof TimeoutError) {
                    HttpUtil.showToast(AddClassNoticeActivity.this.context,
                            getResources()
                                    .getString(R.string.timeouterror));
                } else if (error instanceof NetworkError
                        || error instanceof AuthFailureError) {

                    HttpUtil.showToast(
                            AddClassNoticeActivity.this.context,
                            getResources().getString(
                                    R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(
                            AddClassNoticeActivity.this.context,
                            getResources().getString(
                                    R.string.othererror));
                }
            }
        });
        // 不记录查询参数，其中包含用户令牌
        LogUtil.e("url", jr.getUrl().split("\\?")[0]);
        // The request is queued first, and start then runs the queue's dispatchers.
        mrq.add(jr);
        mrq.start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open student dialog and drops its unconfirmed choices, just like
        // cancel; only when the dialog is closed does back leave the screen.
        if (studentListDialogView.getVisibility() == View.VISIBLE) {
            studentListDialogView.setVisibility(View.GONE);
            oncanclse();
            return;
        }
        super.onBackPressed();
    }
}
