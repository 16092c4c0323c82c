/*
 * Shows one school notice loaded by the "id" intent extra. Each onResume posts a form-encoded
 * request through this activity's own Volley queue. A successful reply fills the text views and
 * copies title, content and id into snb. The right button then hands snb to
 * SchoolNoticeSendActivity for editing. The config value "root" picks the header colours and
 * decides whether that edit button appears. Because the request runs in onResume, the notice is
 * fetched again each time the screen returns to the foreground, for example after the edit screen
 * finishes.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.bean.SchoolNoticeBean;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SchoolNoticeDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView rightBtn;
	private TextView title;
	private TextView time;
	private TextView schoolName;
	private TextView tishi;
	private TextView content;
	private RelativeLayout top;
	private Context context;
	private AsyncBitmapLoader2 abl;
	private ImageButton leftBtn;
	private RequestQueue mrq;
	private ProgressDialog pd;
	/**
	 * Filled only by a successful detail response, then serialized into the intent extras when the
	 * edit button is tapped.
	 */
	private SchoolNoticeBean snb = new SchoolNoticeBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.schoolnews_detail);
		// The queue belongs to this activity and is stopped in onDestroy.
		mrq = Volley.newRequestQueue(context);
		abl = new AsyncBitmapLoader2();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reqForNoticeDetail(getIntent().getStringExtra("id"));
	}

	@Override
	protected void onDestroy() {
		mrq.stop();
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.wk)).setText("最新公告");
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		schoolName = (TextView) findViewById(R.id.schoolName);
		tishi = (TextView) findViewById(R.id.tishi);
		content = (TextView) findViewById(R.id.content);
		// Values 0, 1 and 2 each pick a header background and back-button style; any other value
		// leaves the layout's defaults. Here a missing key reads as 0, while the edit-button check
		// in onResponse reads a missing key as -1. So without the key the header is brown but the
		// edit button stays hidden.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			Intent intent = new Intent(context, SchoolNoticeSendActivity.class);
			Bundle b = new Bundle();
			// The receiving screen treats a non-null "snb" as edit mode and submits a modify
			// request with the bean's sncId.
			b.putSerializable("snb", snb);
			intent.putExtras(b);
			startActivity(intent);
			break;
		}
	}

	public void reqForNoticeDetail(final String id) {
		// A progress dialog is shown for each request and dismissed in both the success and error
		// callbacks.
		pd = ProgressDialog.show(context, "", "正在加载...");
		final JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		// Builds {"biz": ..., "data": {"snc_id": id, "usr_token": token}}, with an empty token
		// when none is stored.
		try {
			data.put("snc_id", id);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.notice.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST,
				"http://admin.example/api", null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success; optString gives "" for missing fields,
						// so absent values show as empty text.
						if (returnCode.equals("0")) {
							title.setText(data.optString("snc_title"));
							time.setText(data.optString("snc_create_time"));
							schoolName.setText(data.optString("sch_name"));
							content.setText(data.optString("snc_content"));
							snb.setContent(data.optString("snc_content"));
							snb.setSncId(id);
							snb.setTitle(data.optString("snc_title"));
							// The edit button is shown only when root is exactly 0.
							if (ConfigApp.getConfig().getInt("root", -1) == 0) {
								rightBtn.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// TimeoutError is tested first; network and auth failures share one
						// message, and every other error gets the generic text.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(
									context,
									getResources().getString(
											R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(
									context,
									getResources().getString(
											R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									getResources().getString(
											R.string.othererror));
						}
					}
				}) {
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				try {
					// The whole JSON goes into a single form field named "params", URL-encoded.
					// For example, {"a":1} is sent as params=%7B%22a%22%3A1%7D.
					return ("params=" + URLEncoder.encode(param.toString(),
							"UTF-8")).getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
			}
		};
		mrq.add(jr);
		// The queue from Volley.newRequestQueue is already running; start() stops and recreates
		// its dispatchers.
		mrq.start();
	}
}
