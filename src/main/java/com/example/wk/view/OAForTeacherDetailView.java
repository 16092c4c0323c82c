/*
 * Shows the detail of one office notice. reqDetail saves the notice id, shows a modal progress
 * dialog and posts the request. On success initData fills in the text fields. The statistics icon
 * appears only when the notice's publisher id matches the stored user id. The back and statistics
 * taps become handler messages to OAForTeacherMainActivity, and clear() empties the fields before
 * another notice is shown.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OAForTeacherDetailView extends RelativeLayout implements View.OnClickListener{
	private RequestQueue mrq;
	private Context ctx;
	private ProgressDialog pd;
	private ImageButton detail_rback;
	private TextView detail_title;
	private TextView detail_time;
	private RelativeLayout detail_top;
	private TextView detail_detail;
	private TextView detail_publish;
	private ImageView detail_tongji;
	/**
	 * Id of the notice most recently passed to reqDetail, also set and read through the accessors
	 * below.
	 */
	private String one_id;
	private TextView del;
	/**
	 * Values from the last successful detail response, overwritten by initData.
	 */
	private String content;
	private String time; 
	private String name;
	private String dpm_name;
	public String getOne_id() {
		return one_id;
	}
	public void setOne_id(String one_id) {
		this.one_id = one_id;
	}
	public OAForTeacherDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx=context;
		LayoutInflater.from(context).inflate(R.layout.oaforteacherdetail, this);
		mrq=Volley.newRequestQueue(context);
		detail_rback=(ImageButton) findViewById(R.id.detail_rback);
		detail_title=(TextView) findViewById(R.id.detail_title);
		detail_time=(TextView) findViewById(R.id.detail_day);
		detail_detail=(TextView) findViewById(R.id.detail_detail);
		detail_top=(RelativeLayout) findViewById(R.id.detail_top);
		detail_publish=(TextView) findViewById(R.id.detail_name);
		detail_tongji=(ImageView) findViewById(R.id.detail_tongji);
		detail_tongji.setOnClickListener(this);
		// The statistics icon stays hidden until initData finds the current user is the publisher.
		detail_tongji.setVisibility(GONE);
		del=(TextView) findViewById(R.id.del);
		
		detail_rback.setOnClickListener(this);
		
		detail_tongji.setVisibility(GONE);
		// Root 2 gives the red header skin and root 1 the blue one; any other value keeps the
		// layout's own backgrounds.
		if(ConfigApp.getConfig().getInt("root", 0)==2){
			detail_top.setBackgroundResource(R.drawable.bg_top);
			detail_rback.setBackgroundResource(R.drawable.topbtn_red);
		}else if(ConfigApp.getConfig().getInt("root", 0)==1){
			detail_top.setBackgroundResource(R.drawable.a2_bg1);
			detail_rback.setBackgroundResource(R.drawable.topbtn_blue);
		}
	}	
	public void reqDetail(String one_id){
		this.one_id=one_id;
		// A new dialog is shown for each call and replaces pd; both response listeners dismiss it.
		pd=ProgressDialog.show(ctx, "", "正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data=new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			// Concatenation with "" turns a null id into the text "null".
			data.put("one_id", one_id+"");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			param.put("biz", "com.api.v1.office.notice.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://admin.host.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.e("response", response.toString());
				String returnCode=response.optString("code");
				String returnMessage=response.optString("message");
				JSONObject data=response.optJSONObject("data");
				// Success needs code "0"; a success reply with no data object leaves the fields as
				// they were, and any other code shows the server message.
				if (returnCode.equals("0")) {
					if (data != null) {
						initData(data);
					}
				} else {
					Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
				}
				pd.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(ctx, getResources().getString(R.string.timeouterror));
				} else if (error instanceof NetworkError||error instanceof AuthFailureError) {
					HttpUtil.showToast(ctx, getResources().getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(ctx, getResources().getString(R.string.othererror));
				}
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	public final Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Resets all detail fields and hides the statistics icon and the delete text before another
	 * notice loads.
	 */
	public void clear(){
		detail_title.setText("");
		detail_publish.setText("");
		detail_time.setText("");
		detail_detail.setText("");
		detail_tongji.setVisibility(GONE);
		del.setVisibility(GONE);
	}
	/**
	 * getString and getInt throw if a key is missing, and the catch swallows that. Since every
	 * read comes before any setText, one missing key leaves all the text views unchanged, although
	 * earlier fields such as content may already have been overwritten.
	 */
	private void initData(JSONObject data){
		try {
			 content=data.getString("one_content");
			 time=data.getString("one_modify_time");
			 name=data.getString("usr_name");
			 dpm_name=data.getString("dpm_name");
			 int usr_id=data.getInt("usr_id");
			 detail_title.setText("");
			 detail_detail.setText(content);
			 detail_publish.setText(name+"["+dpm_name+"]");
			 // Keeps the first 16 characters, so "YYYY-MM-DD hh:mm:ss" shows as "YYYY-MM-DD
			 // hh:mm".
			 detail_time.setText(time.substring(0, 16));
			 // Compares as strings: stored Id "42" and usr_id 42 give "42" equals "42", so the
			 // statistics icon is shown.
			 if(ConfigApp.getConfig().getString("Id", "").equals(usr_id+"")){
				 detail_tongji.setVisibility(View.VISIBLE);
			 }else{
				 detail_tongji.setVisibility(GONE);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_rback:
			OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_LIST, null);
			break;
		case R.id.detail_tongji:
			// TO_TONGJI carries no payload.
			OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_TONGJI, null);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the queue after the view leaves the window; reqDetail restarts it through its
		// start() call.
		mrq.stop();
	}
	
}
