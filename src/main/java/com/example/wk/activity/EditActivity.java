/*
 * Settings screen offering back, switch account, about and log out. Logging out posts a
 * session-removal request. However that request ends, loggedOut clears the stored preferences,
 * stops push, sets result 1 and finishes. A switch-account screen that returns 1 also makes this
 * screen finish with result 1, so the caller sees the same code in both cases.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置: switch account, about, and log out. Result 1 sends the user back to LoginActivity, which
 * logs in again by itself when an account was switched to.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created only inside logout, so it is null until then; loggedOut checks for that.
	 */
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_layout);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.switchRel)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.aboutRel)).setOnClickListener(this);
		((TextView) findViewById(R.id.exitBtn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.switchRel:
			// Request code 10000 is what onActivityResult matches.
			startActivityForResult(new Intent(this, SwitchOverActivity.class), 10000);
			break;
		case R.id.aboutRel:
			startActivity(new Intent(this, IntroduceAcitivity.class));
			break;
		case R.id.exitBtn:
			new AlertDialog.Builder(this).setTitle("退出登录").setMessage("是否确定退出当前账号？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Runs only after the user confirms; the cancel button just closes the
							// dialog.
							logout();
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	/** Ends this device's session, then forgets the account whatever the reply. */
	private void logout() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("scl_acc_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			// The device's ANDROID_ID picks out which session to remove.
			data.put("scl_device_code", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			param.put("biz", "com.api.v2.user.session.control.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Dismissed in loggedOut, whichever callback fires.
		HttpUtil.showProgress(this, "", getString(R.string.zhengzaijiazai));
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.schoolapi.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The reply's content is ignored; a rejected logout still logs out
						// locally.
						loggedOut();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure or timeout also ends in a local logout.
						loggedOut();
					}
				});
		// Volley.newRequestQueue starts the queue, so adding the request is enough to send it.
		mQueue = Volley.newRequestQueue(this);
		mQueue.add(jr);
	}

	private void loggedOut() {
		HttpUtil.disProgress();
		if (mQueue != null) {
			mQueue.stop();
		}
		// Removes Id, newId and userToken, the values this screen and others read to identify the
		// user.
		ConfigApp.clearSharePreferences();
		JPushInterface.setAlias(this, "0", null);
		JPushInterface.stopPush(this);
		// Result 1 is the same code the account-switch path sends below.
		setResult(1);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from the switch screen leaves this screen open.
		if (requestCode == 10000 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
