/*
 * Adds another account by checking a user name and password against the login API, through a
 * Volley queue owned by this activity. The password is hashed with MD5Util before it is sent. A
 * "0" response code with a data object saves a UserBean built from the typed name, the hash and
 * the returned profile fields, then closes the screen. Other codes show the server's message, and
 * request errors are mapped to timeout, network or generic toasts. The name currently stored under
 * "userName" is refused before any request is made.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.example.wk.bean.UserBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MD5Util;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout top;
    private ImageButton leftBtn;
    private TextView loginin;
    private EditText uname, password;

    private Context context;
    private boolean delete;

    /**
     * Created in onCreate, filled by reqForLogin and stopped in onDestroy, so requests live only
     * as long as this screen.
     */
    private RequestQueue mrq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adduser_layout);
        context = this;
        mrq = Volley.newRequestQueue(context);
        initView();
    }

    @Override
    protected void onDestroy() {
        mrq.stop();
        super.onDestroy();
    }

    private void initView() {
        top = (RelativeLayout) findViewById(R.id.top);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        // Same theme mapping as the other screens: "root" values 0 to 2 pick the header and button
        // backgrounds, and other values keep the layout defaults.
        int theme = ConfigApp.getConfig().getInt("root", 0);
        switch (theme) {
            case 0:
                top.setBackgroundResource(R.drawable.ld_topbg);
                leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
                break;
            case 1:
                top.setBackgroundResource(R.drawable.a2_bg1);
                leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
                break;
            case 2:
                top.setBackgroundResource(R.drawable.bg_top);
                leftBtn.setBackgroundResource(R.drawable.topbtn_red);
                break;
            default:
                break;
        }

        uname = (EditText) findViewById(R.id.uname);
        password = (EditText) findViewById(R.id.password);
        loginin = (TextView) findViewById(R.id.loginin);
        loginin.setOnClickListener(this);

    }

    private void checkLogin() {
        String unameStr = uname.getText().toString();
        String upasswordStr = MD5Util.toMD5(password.getText().toString());
        // The emptiness check reads the raw field text rather than the hash computed above.
        if (StringUtil.isStringEmpty(unameStr) || StringUtil.isStringEmpty(password.getText().toString())) {
            Toast.makeText(context, "" + getResources().getString(R.string.noempty), Toast.LENGTH_LONG).show();
        } else {
            // Typing the name already stored under "userName" shows a fixed toast and sends no
            // request.
            if (unameStr.equals(ConfigApp.getConfig().getString("userName", ""))){
                Toast.makeText(context, "该用户已登录", Toast.LENGTH_LONG).show();
            }else {
                reqForLogin(unameStr, upasswordStr);
            }
        }
    }
    private void reqForLogin(final String unameStr, final String upasswordStr) {
        HttpUtil.showProgress(context, "", getString(R.string.loginng));
        // The request travels as JSON in the "params" query parameter of a POST with no body;
        // "biz" names the API call and "data" carries uid and the hashed password.
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("uid", unameStr);
            data.put("password", upasswordStr);
            param.put("biz", "com.api.v2.user.login");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyJsonObjectRequest jr = new MyJsonObjectRequest(
                Request.Method.POST,
                "http://admin.school.example/api?params=" + param.toString(),
                null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                HttpUtil.disProgress();
                LogUtil.e("response", response.toString());
                // optString returns an empty string for a missing key, so a response without
                // "code" falls into the error-message branch.
                String returnCode = response.optString("code");
                String returnMessage = response.optString("message");
                JSONObject data = response.optJSONObject("data");
                if (returnCode.equals("0")) {
                    // A "0" code with no data object dismisses the progress dialog but leaves the
                    // screen open with no message.
                    if (data != null) {
                        UserBean ub = new UserBean();
                        ub.setUsername(unameStr);
                        ub.setPassWord(upasswordStr);
                        ub.setHeadPic(data.optString("usr_avatar"));
                        ub.setName(data.optString("usr_name"));
                        ub.setUserId(data.optString("usr_id"));
                        ub.setNewuserId(data.optString("uac_id"));
                        ub.save();
                        Toast.makeText(context, getString(R.string.tianjiachenggong), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                HttpUtil.disProgress();
                // Timeouts get their own message; network and authentication failures share one;
                // every other error gets the generic text.
                if (error instanceof TimeoutError) {
                    HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
                } else if ((error instanceof NetworkError)
                        || (error instanceof AuthFailureError)) {
                    HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));

                } else {
                    HttpUtil.showToast(context, getResources().getString(R.string.othererror));
                }
            }
        });

        mrq.add(jr);
        mrq.start();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                // Leaving by the back button saves nothing.
                finish();
                break;
            case R.id.loginin:
                checkLogin();
                break;
            default:
                break;
        }
    }


}
