/*
 * Lets the user rename an album, change whether it is shared, or delete it, and reports the
 * outcome to the screen that opened it. onCreate fills the form from the id, type, name and
 * isShare extras. onClick builds either a modify payload or an empty remove payload and passes it
 * to request. request adds the album id and the stored user keys, posts the call through Volley,
 * and on a zero code sets the result and finishes. Type 1 selects the cam_ keys and class
 * endpoints; any other type selects the uam_ keys and user endpoints.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑相册: renames and shares a class (type 1) or personal (type 2) album, or deletes it.
 * Result 3 carries name and isShare; result 1 means the album was deleted.
 */
public class EditAblumActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEt;
	private CheckBox shareCb;
	/**
	 * Album id from the intent; request adds it to every call under cam_id or uam_id.
	 */
	private String id;
	/**
	 * Defaults to 1 (class album) when the extra is missing; any value other than 1 follows the
	 * personal-album path.
	 */
	private int type;
	private RequestQueue mrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editalbum_layout);
		// Each call made by this screen is added to this one queue.
		mrq = Volley.newRequestQueue(this);
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 1);
		nameEt = (EditText) findViewById(R.id.nameEt);
		// The filter is set before setText, so an incoming name longer than 12 characters is also
		// cut to 12, not just typed text.
		nameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		nameEt.setText(getIntent().getStringExtra("name"));
		shareCb = (CheckBox) findViewById(R.id.shareCb);
		// A missing extra shows the album as shared.
		shareCb.setChecked(getIntent().getBooleanExtra("isShare", true));
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.rightBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.deleteBtn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			// Trimming means a name of only spaces counts as empty and is rejected.
			String name = nameEt.getText().toString().trim();
			if (StringUtil.isStringEmpty(name)) {
				Toast.makeText(this, "请输入相册主题", Toast.LENGTH_LONG).show();
				return;
			}
			// Built now but delivered only if the server accepts the change, as result 3.
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("isShare", shareCb.isChecked());
			JSONObject data = new JSONObject();
			// For example, type 1 writes cam_name and cam_share, and type 2 writes uam_name and
			// uam_share.
			String p = type == 1 ? "cam_" : "uam_";
			try {
				data.put(p + "name", name);
				// 0 marks a shared album, as the album lists read it.
				data.put(p + "share", shareCb.isChecked() ? 0 : 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Result code 3 plus this intent reach the caller only on success.
			request(type == 1 ? "com.api.v2.class.album.modify" : "com.api.v2.user.album.modify", data, 3, intent);
			break;
		case R.id.deleteBtn:
			new AlertDialog.Builder(this).setTitle("删除相册").setMessage("删除相册将失去所有图片，是否确定？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The payload starts empty because request adds the id and user keys;
							// success returns result 1 with no data.
							request(type == 1 ? "com.api.v2.class.album.remove" : "com.api.v1.user.album.remove",
									new JSONObject(), 1, null);
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	/** Sends biz with the album id and the user's keys; on success ends with result and data. */
	private void request(String biz, JSONObject data, final int result, final Intent intent) {
		// Outer wrapper of the form {biz, data}. The caller's data object is filled in place.
		JSONObject param = new JSONObject();
		try {
			data.put(type == 1 ? "cam_id" : "uam_id", id);
			// A missing preference is sent as an empty string rather than left out.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", biz);
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.showProgress(this, null, getString(R.string.zhengzaifasong));
		// The whole param JSON travels in the query string; the request body is null.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.school.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						HttpUtil.disProgress();
						LogUtil.e("response", response.toString());
						// Only the string "0" counts as success. A missing code reads as "" and
						// shows the server message instead.
						if (response.optString("code").equals("0")) {
							setResult(result, intent);
							finish();
						} else {
							Toast.makeText(EditAblumActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The progress dialog is dismissed on both the reply path and the error
						// path.
						HttpUtil.disProgress();
						HttpUtil.showToast(EditAblumActivity.this, getString(error instanceof TimeoutError
								? R.string.timeouterror : R.string.netwrokerror));
					}
				});
		mrq.add(jr);
		mrq.start();
	}
}
