/*
 * Shows one notice's details inside a RelativeLayout, loading them from a JSON API through Volley.
 * The constructor inflates the layout and wires up the views. One of two request methods then
 * picks the kind of notice, stores its id, shows a progress dialog and queues a POST. The response
 * listener fills the text views and decides whether the statistics icon is shown. Clicks on the
 * back button and the statistics icon go to OAHeadMainActivity's handler. The view owns its own
 * request queue, which is started after each add and stopped when the view is detached.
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
import com.example.wk.activity.OAHeadMainActivity;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OAHeadDetailView extends RelativeLayout implements View.OnClickListener{
private Context ctx;
private RequestQueue mrq;

private TextView del;
private ImageButton detail_rback;
private TextView detail_title;
private TextView detail_time;
private TextView detail_detail;
private TextView wk;
private TextView detail_publish;
private ImageView detail_tongji;
private RelativeLayout detail_top;

private String content;
private String time;
private String name;
private String dpm_name;

private ProgressDialog pd;
/**
 * Id of the notice last requested by either request method; it is sent with TO_TONGJI on a
 * statistics click, so it is null until a request has been made.
 */
private String one_id;

public OAHeadDetailView(Context context, AttributeSet attrs) {
	
	super(context, attrs);
	ctx=context;
	 LayoutInflater.from(context).inflate(R.layout.oaforteacherdetail, this);
	 // A queue per view instance, so onDetachedFromWindow can stop it without affecting other
	 // screens.
	 mrq=Volley.newRequestQueue(context);	
	 detail_rback=(ImageButton) findViewById(R.id.detail_rback);
	 detail_title=(TextView) findViewById(R.id.detail_title);
	 detail_time=(TextView) findViewById(R.id.detail_day);
	 detail_detail=(TextView) findViewById(R.id.detail_detail);
	 detail_top=(RelativeLayout) findViewById(R.id.detail_top);
	 detail_publish=(TextView) findViewById(R.id.detail_name);
	 detail_tongji=(ImageView) findViewById(R.id.detail_tongji);
	 detail_tongji.setOnClickListener(this);
	 // The icon starts visible; only a successful response (through setTongjiVisiable) or clear
	 // changes that.
	 detail_tongji.setVisibility(View.VISIBLE);
	 del=(TextView) findViewById(R.id.del);
	 detail_rback.setOnClickListener(this);
	 wk=(TextView) findViewById(R.id.wk);
	 detail_top.setBackgroundResource(R.drawable.ld_topbg);
	 detail_rback.setBackgroundResource(R.drawable.topbtn_brown);
}
/**
 * Class (parent) notices: the id goes under the key cne_id with the class.notice.detail biz name
 * and is also kept in one_id for the statistics click.
 */
public void reqParentNoticeDetail(String cne_id){
	wk.setText(R.string.jiazhangtongzhixiangqing);
	one_id=cne_id;
	// The dialog is kept in a field so both listeners can dismiss it; a second call before a reply
	// replaces the reference.
	pd=ProgressDialog.show(ctx, "", getResources().getString(R.string.zhengzaijiazai));
	JSONObject param=new JSONObject();
	JSONObject data=new JSONObject();
	try {
		// Credentials come from ConfigApp, and any missing setting is sent as an empty string.
		data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
		data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
		data.put("cne_id", cne_id+"");
		data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
		param.put("biz", "com.api.v1.class.notice.detail");
		param.put("data", data);
	} catch (JSONException e) {
		
		e.printStackTrace();
	}
	// The whole param JSON is appended to the URL as the params query value, and the body argument
	// is null.
	MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://api.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LogUtil.e("response", response.toString());
			String returnCode=response.optString("code");
			String returnMessage=response.optString("message");
			JSONObject data=response.optJSONObject("data");
			// Only the code "0" counts as success; any other code shows the server's message,
			// while success with no data object changes nothing on screen.
			if(returnCode.equals("0")){
				if(data!=null){
					content=data.optString("cne_content");
					time=data.optString("cne_modify_time");
					name=data.optString("usr_name");
					dpm_name=data.optString("dpm_name");
					int usr_id=data.optInt("usr_id");
					detail_title.setText("");
					detail_detail.setText(content);
					detail_publish.setText(name);
					// Keeps the first 16 characters, so a value like "yyyy-MM-dd HH:mm:ss" is
					// shown as "yyyy-MM-dd HH:mm"; the value must be at least 16 characters long.
					detail_time.setText(time.substring(0, 16));
					setTongjiVisiable(data.optString("usr_id"));
				}
				
			}else{
				Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
			}
			// Runs for both the success and the error-code branch, closing the dialog opened by
			// the request method.
			pd.dismiss();
			
		}
	}, new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// Volley failures map to three messages, with authentication failures grouped with
			// network errors.
			if (error instanceof TimeoutError) {
				HttpUtil.showToast(ctx,getResources().getString(R.string.timeouterror));
			} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
				HttpUtil.showToast(ctx,getResources().getString(R.string.netwrokerror));
			} else {
				HttpUtil.showToast(ctx,getResources().getString(R.string.othererror));
			}
		}
	});
	LogUtil.e("url", jr.getUrl());
	
	mrq.add(jr);
	mrq.start();
}

/**
 * Office (teacher) notices use the key one_id, add the school id and use the office.notice.detail
 * biz name; otherwise the flow matches reqParentNoticeDetail.
 */
public void reqTeacherNoticeDetail(String one_id){
	wk.setText(R.string.laoshitongzhixiangqing);
	this.one_id=one_id;
	pd=ProgressDialog.show(ctx, "", getResources().getString(R.string.zhengzaijiazai));
	JSONObject param=new JSONObject();
	JSONObject data=new JSONObject();
	try {
		data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
		data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
		data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
		data.put("one_id", one_id+"");
		data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
		param.put("biz", "com.api.v1.office.notice.detail");
		param.put("data", data);
	} catch (JSONException e) {
		
		e.printStackTrace();
	}
	MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://api.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LogUtil.e("response", response.toString());
			String returnCode=response.optString("code");
			String returnMessage=response.optString("message");
			JSONObject data=response.optJSONObject("data");
			if(returnCode.equals("0")){
				if(data!=null){
					content=data.optString("one_content");
					time=data.optString("one_modify_time");
					name=data.optString("usr_name");
					dpm_name=data.optString("dpm_name");
					int usr_id=data.optInt("usr_id");
					detail_title.setText("");
					detail_detail.setText(content);
					// Unlike the parent notice, the publisher is shown with the department in
					// brackets, as "name[dpm_name]".
					detail_publish.setText(name+"["+dpm_name+"]");
					detail_time.setText(time.substring(0, 16));
					setTongjiVisiable(data.optString("usr_id"));
				}
				
			}else{
				Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
			}
			pd.dismiss();
			
		}
	}, new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			if (error instanceof TimeoutError) {
				HttpUtil.showToast(ctx,getResources().getString(R.string.timeouterror));
			} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
				HttpUtil.showToast(ctx,getResources().getString(R.string.netwrokerror));
			} else {
				HttpUtil.showToast(ctx,getResources().getString(R.string.othererror));
			}
		}
	});
	LogUtil.e("url", jr.getUrl());
	
	mrq.add(jr);
	mrq.start();
	
}
/**
 * Empties every field and hides the statistics icon and del, so the next successful response
 * decides the icon again.
 */
public void clear(){
	detail_title.setText("");
	detail_publish.setText("");
	detail_time.setText("");
	detail_detail.setText("");
	detail_tongji.setVisibility(View.GONE);
	del.setVisibility(View.GONE);
}
private void setTongjiVisiable(String usr_id){
	// Hidden only when root is not 0 and the logged-in Id differs from the author. With root 0 it
	// is shown; with root 1, Id "7" and author "7" it is shown; with author "9" it is hidden. A
	// missing root reads as -1, which counts as not 0.
	if(ConfigApp.getConfig().getInt("root", -1) != 0&&!ConfigApp.getConfig().getString("Id", "").equals(usr_id)){
		detail_tongji.setVisibility(View.GONE);
	}else{
		detail_tongji.setVisibility(View.VISIBLE);
	}
}
@Override
public void onClick(View v) {
	
	switch (v.getId()) {
	case R.id.detail_rback:
		
		// Back needs no payload; the activity handles the navigation.
		OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
		break;
	case R.id.detail_tongji:
		
		// Passes the stored notice id so the statistics screen knows which notice to show.
		OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_TONGJI, one_id);
		break;
	default:
		break;
	}
}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the queue from dispatching pending requests once the view leaves the window; a
		// later request call restarts it through start().
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
