/*
 * First step of password recovery: the user enters a username, which is sent to the server as an
 * "auth.create" request. A success code opens ForgetChangePasswordActivity for request code 111.
 * When that screen finishes with result 111, onActivityResult closes this one too, so the user
 * returns to where recovery began. The title bar's right button opens HelpActivity.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout top;
	private ImageButton leftBtn, rightBtn;
	EditText edit_name;
	private TextView getNum;
	private ProgressDialog pd;
	private RequestQueue mrq;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		mrq = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		getNum = (TextView) findViewById(R.id.getNum);
		getNum.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.leftBtn:
            onBackPressed();
			break;
        case R.id.rightBtn:
        	Intent intent = new Intent(this, HelpActivity.class);
        	startActivity(intent);
			break;
		case R.id.getNum:
			reqForNum();
			break;
		}
	}
	//test为测试跳过字段合法性
	private void test(){
		String name = edit_name.getText().toString();
        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.yonghumingbunengweikong), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ForgetChangePasswordActivity.class);
        intent.putExtra("usr_username", name);
        startActivityForResult(intent, 111);
	}

	/**
	 * 验证用户名
	 */
	private void reqForNum() {
		// Final so the anonymous response listener can pass it on to the next screen.
		final String name = edit_name.getText().toString();
		
        // An empty name is rejected locally; whitespace-only input is not trimmed and still goes
        // to the server.
        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.yonghumingbunengweikong), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in both the success and the error listener, so every request
        // path clears it.
        pd = ProgressDialog.show(this, "", getString(R.string.zhengzaiyanzhengyonghuming));
		JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("usr_username", name);
            param.put("biz", "com.api.v2.password.forgot.auth.create");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

		// The whole JSON envelope {"biz":...,"data":{"usr_username":...}} is appended to the query
		// string; the request carries a null JSON body.
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.example/api?params=" + param.toString(), (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        // optString returns "" for a missing key, so a response without "code" is
                        // treated as a failure and its message is toasted.
                        String returnCode = response.optString("code");
                        String returnMessage = response.optString("message");
                        if (returnCode.equals("0")) {
                            Intent intent = new Intent(ForgetActivity.this, ForgetChangePasswordActivity.class);
                            intent.putExtra("usr_username", name);
                            // Request code 111 pairs with the check in onActivityResult.
                            startActivityForResult(intent, 111);
                        } else {
                            Toast.makeText(ForgetActivity.this, returnMessage, Toast.LENGTH_LONG).show();
                        }
						pd.dismiss();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Log.e("error", error.toString());
						Toast.makeText(ForgetActivity.this, getString(R.string.netwrokerror), Toast.LENGTH_LONG).show();
					}
				});
		Log.e("url", request.getUrl());
		mrq.add(request);
		mrq.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 111 result for request 111, set by ForgetChangePasswordActivity after a
		// successful reset, closes this screen; backing out of the next screen leaves it open.
		if (requestCode==111&&resultCode==111) {
			finish();
		}
	}
}
