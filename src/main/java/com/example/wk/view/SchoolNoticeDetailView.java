/*
 * Shows one school notice in detail. The constructor inflates the layout and tints the header from
 * the "root" config value. It loads nothing by itself: the host must call reqForNoticeDetail with
 * a notice id, which posts a Volley request and fills the title, time, school name and content
 * views from the reply. Back and picture clicks are not handled here but forwarded as messages to
 * SchoolNoticeActivity. The view owns its request queue and stops it when detached from the
 * window.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.example.wk.activity.SchoolNoticeActivity;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNoticeDetailView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Kept for the progress dialog and the toasts shown from the response callbacks.
	 */
	private Context context;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView title, time, schoolName, content ,tishi;
	/**
	 * Each view instance gets its own queue; onDetachedFromWindow stops it and reqForNoticeDetail
	 * starts it again.
	 */
	private RequestQueue mrq;
	private AsyncBitmapLoader2 abl;
	private RelativeLayout pictureLayout;
	private ImageView picture;
	/**
	 * Replaced on every reqForNoticeDetail call and dismissed by whichever listener answers.
	 */
	private ProgressDialog pd;
	public SchoolNoticeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Passing this as the root attaches the inflated children, so the findViewById calls in
		// initView must come after this line.
		LayoutInflater.from(context).inflate(R.layout.schoolnews_detail, this);
		mrq = Volley.newRequestQueue(context);
		abl = new AsyncBitmapLoader2();
		initView();
	}

	private void initView() {
		TextView wk = (TextView) findViewById(R.id.wk);
		wk.setText("最新公告");
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		schoolName = (TextView) findViewById(R.id.schoolName);
		pictureLayout = (RelativeLayout) findViewById(R.id.picture_layout);
		pictureLayout.setOnClickListener(this);
		picture = (ImageView) findViewById(R.id.picture);
		tishi = (TextView) findViewById(R.id.tishi);
		content = (TextView) findViewById(R.id.content);
		// With no stored "root" value the default is 0, the brown theme; 1 gives blue, 2 gives
		// red, and any other value keeps the layout's own backgrounds.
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
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			SchoolNoticeActivity.sendHandlerMessage(SchoolNoticeActivity.TO_BACK, null);
			break;
		case R.id.picture_layout:
			// Message code 1003 goes out with a null payload, so the activity gets no information
			// about the notice.
			SchoolNoticeActivity.sendHandlerMessage(1003, null);
			break;
		}
	}

	/**
	 * Sends a JSON envelope of biz plus data holding snc_id and usr_token, and fills the four text
	 * views when the reply's code is "0".
	 */
	public void reqForNoticeDetail(String id) {
		pd= ProgressDialog.show(context,"","正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("snc_id", id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.notice.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole envelope travels in the URL query as params, and the request body is null.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,"http://admin.notice-service.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optString turns a numeric 0 into "0", so a number or a string code both
						// count as success below.
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							title.setText(data.optString("snc_title"));
							time.setText(data.optString("snc_create_time"));
							schoolName.setText(data.optString("sch_name"));
							content.setText(data.optString("snc_content"));
						} else {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Runs after both branches, so the dialog closes on success and on a
						// server-side failure code.
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// TimeoutError gets the timeout text, NetworkError and AuthFailureError
						// share the network text, and every other VolleyError gets the generic
						// text.
						if(error instanceof TimeoutError){
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						}else if(error instanceof NetworkError||error instanceof AuthFailureError){
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						}else{// 返回错误
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		// Restarts the dispatchers, so a request still goes out after onDetachedFromWindow has
		// stopped this queue.
		mrq.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
