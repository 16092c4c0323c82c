/*
 * Second step of password recovery: the user enters the verification code and a new password for
 * the username passed in the "usr_username" extra. A 180-second countdown runs on t_num, which
 * stays disabled until the count drops below zero. It then becomes tappable to request a new code
 * with the same "auth.create" call ForgetActivity uses, and a success restarts the countdown.
 * getNum submits the reset after local checks, and on success sets result 111 and finishes, which
 * ForgetActivity also uses to close itself. The Timer thread, the main-thread Handler, num and
 * timer are shared state between startTime, cancleTime and onDestroy.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 *
 */
public class ForgetChangePasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout top;
    private ImageButton leftBtn;
    EditText edit_num, newpass, newpass2;
    private TextView getNum;
    private ProgressDialog pd;
    private RequestQueue mrq;
    TextView t_num;
    /**
     * Created with the activity; cancleTime sets it to null, and startTime replaces it with a
     * fresh Timer.
     */
    Timer timer = new Timer();
    /**
     * Created on the main thread, so runnables posted from the Timer thread update views on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Seconds left in the countdown; reset to 180 whenever a countdown starts or is cancelled.
     */
    int num = 180;
    String usr_username;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_change);
        mrq = Volley.newRequestQueue(this);
        initView();
        num = 180;
        Intent intent = getIntent();
        // Must be non-null: reqForNum and reqForNumAgaim call equals on it directly.
        usr_username = intent.getStringExtra("usr_username");
        // Must follow initView, because startTime writes to t_num, which initView looks up.
        startTime();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no further ticks post updates to a destroyed activity; the queue is
        // stopped for the same reason.
        cancleTime();
        if (mrq != null) {
            mrq.stop();
        }
        super.onDestroy();
    }

    /**
     * Besides stopping ticks, re-enables t_num so the user can request another code. A cancelled
     * java.util.Timer cannot be rescheduled, so the field is set to null and startTime builds a
     * new one.
     */
    public void cancleTime() {
        num = 180;
        if (t_num != null) {
            t_num.setEnabled(true);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Disables t_num, shows "(180…)", then ticks once a second starting one second after the call.
     * Trace: after 1 s the text shows 179, and after 180 s it shows 0. At 181 s num is -1, so the
     * retry text appears and cancleTime re-enables t_num.
     */
    public void startTime() {
        t_num.setEnabled(false);
        num = 180;
        t_num.setText("(" + num + getString(R.string.miao) + ")");
        // t_num is only enabled after cancleTime has nulled the timer, so a resend from t_num
        // always gets a fresh Timer rather than a second task on a running one.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Decremented on the Timer thread; the posted runnable reads the value when it
                // later runs on the main thread.
                num--;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (num >= 0) {
                            if (t_num != null) {
                                t_num.setText("(" + num + getString(R.string.miao) + ")");
                            }
                        } else {
                            if (t_num != null) {
                                t_num.setText(getString(R.string.chongxinhuoqv));
                            }
                            cancleTime();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void initView() {
        edit_num = (EditText) findViewById(R.id.edit_num);
        newpass = (EditText) findViewById(R.id.newpass);
        newpass2 = (EditText) findViewById(R.id.newpass2);
        t_num = (TextView) findViewById(R.id.t_num);
        t_num.setText("(" + num + getString(R.string.miao) + ")");
        // Starts disabled so the code cannot be re-requested until the first countdown ends.
        t_num.setEnabled(false);
        getNum = (TextView) findViewById(R.id.getNum);
        getNum.setOnClickListener(this);
        t_num.setOnClickListener(this);
        top = (RelativeLayout) findViewById(R.id.top);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
            case R.id.getNum:
                reqForNum();
                break;
            case R.id.t_num:
                reqForNumAgaim();
                break;
        }
    }

    /**
     * 重置密码
     */
    private void reqForNum() {
        String pft_content = edit_num.getText().toString();
        String usr_password = newpass.getText().toString();
        String usr_password2 = newpass2.getText().toString();
        // Checks run in this order and stop at the first failure: username, code, new password,
        // confirmation, match, then minimum length.
        if (usr_username.equals("")) {
            Toast.makeText(this, "请重新输入账户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pft_content.equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (usr_password.equals("")) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (usr_password2.equals("")) {
            Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!usr_password.equals(usr_password2)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Length counts chars, so "12345" is rejected and "123456" passes.
        if (usr_password.length() < 6) {
            Toast.makeText(this, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (usr_password2.length() < 6) {
            Toast.makeText(this, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        pd = ProgressDialog.show(this, "", "正在重置密码...");
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("usr_username", usr_username);
            // The new password is sent as typed, inside the query-string JSON alongside the
            // verification code.
            data.put("usr_password", usr_password);
            data.put("pft_content", pft_content);
            param.put("biz", "com.api.v2.password.forgot.modify");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
                "http://admin.example/api?params=" + param.toString(), (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        String returnCode = response.optString("code");
                        String returnMessage = response.optString("message");

                        if (returnCode.equals("0")) {
                            Toast.makeText(ForgetChangePasswordActivity.this,
                                    "重置密码成功！", Toast.LENGTH_LONG).show();
                            // Result 111 is what ForgetActivity waits for before closing itself,
                            // so a successful reset ends the whole recovery flow.
                            setResult(111);
                            ForgetChangePasswordActivity.this.finish();
                        } else {
                            Toast.makeText(ForgetChangePasswordActivity.this,
                                    returnMessage, Toast.LENGTH_LONG).show();
                        }
                        pd.dismiss();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.e("error", error.toString());
                Toast.makeText(ForgetChangePasswordActivity.this,
                        "重置密码失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        mrq.add(request);
        mrq.start();
    }

    /**
     * Re-sends the same "auth.create" request ForgetActivity made, for the stored username; it is
     * reached only by tapping t_num after a countdown ends.
     */
    private void reqForNumAgaim() {

        if (usr_username.equals("")) {
            Toast.makeText(this, "请重新输入账户名", Toast.LENGTH_SHORT).show();
            return;
        }

        pd = ProgressDialog.show(this, "", "正在验证账户名...");
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("usr_username", usr_username);
            param.put("biz", "com.api.v2.password.forgot.auth.create");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyJsonObjectRequest request = new MyJsonObjectRequest(
                Request.Method.POST, "http://admin.example/api?params="
                + param.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", response.toString());
                String returnCode = response.optString("code");
                String returnMessage = response.optString("message");
                if (returnCode.equals("0")) {
                    // Only a success code restarts the countdown; on failure t_num stays enabled
                    // so the user can retry.
                    startTime();
                } else {
                    Toast.makeText(ForgetChangePasswordActivity.this,
                            returnMessage, Toast.LENGTH_LONG).show();
                }
                pd.dismiss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.e("error", error.toString());
                Toast.makeText(ForgetChangePasswordActivity.this,
                        getString(R.string.netwrokerror), Toast.LENGTH_LONG).show();
            }
        });
        Log.e("url", request.getUrl());
        mrq.add(request);
        mrq.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Mirrors ForgetActivity: a 111 result for request 111 closes this screen.
        if (requestCode == 111 && resultCode == 111) {
            finish();
        }
    }
}
