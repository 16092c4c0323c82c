/*
 * Shows and edits one camera's viewing window, made of a start date, end date, start time and end
 * time. onCreate creates the Volley queue, binds the views, applies the colour theme, reads the
 * caller's extras and calls reqTime. reqTime's response goes to initData, which fills the four
 * TextViews. The date and time rows open pickers that write back into those same TextViews, and
 * tapping checkAll sends their text through reqSetTime. On success reqSetTime returns the values
 * to the caller with result code 1122. Both requests share the progress dialog pd and the queue
 * mrq.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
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
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wk.util.TimePickerUtil;
import com.example.wk.util.TimePickerUtil.TimePickerCallBack;
import com.example.wkevolve.act.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraTimeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Reassigned at the start of each request and dismissed by that request's success or error
	 * listener.
	 */
	private ProgressDialog pd;
	/**
	 * Index passed in by the caller, or -1 if the extra is missing; it is sent back unchanged in
	 * the result intent.
	 */
	int position;
	RelativeLayout top;
	private ImageButton leftBtn;
	private TextView checkAll;
	HashMap<String, String> hashMap = new HashMap<String, String>();
	HashMap<String, String> hashMap2 = new HashMap<String, String>();
	/**
	 * Created in onCreate before any request is made, and stopped in onDestroy.
	 */
	private RequestQueue mrq;
	private TextView wk;
	/**
	时间显示
	*/
	RelativeLayout r_data_start,r_data_end,r_time_start,r_time_end;
	TextView t_startd,t_endd,t_start,t_end;
	/**
	 * starttime and endtime hold the server times after initData has cut off their last three
	 * characters.
	 */
	String starttime,endtime,endtdate,startdate,camera_id,schcmdec;
	/**
	 * Picks drawables from the stored "root" value, which defaults to 0. Only 0, 1 and 2 change
	 * anything, and any other value keeps the layout's own backgrounds. It needs top, leftBtn and
	 * checkAll, so it must run after initView.
	 */
	public void changeView(){
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			checkAll.setBackgroundResource(R.drawable.topbtn_brown);
			break;

		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			checkAll.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			checkAll.setBackgroundResource(R.drawable.topbtn_red);
			break;
		default:
			break;
		}
	}
	 /**
	  * optString gives an empty string for a missing key. The views are filled only when both
	  * times are present, so dates that arrive without times are not shown.
	  */
	 private  void initData(JSONObject data) {
		    
		    	starttime = data.optString("starttime");
		    	endtime=data.optString("endtime");
		    	startdate = data.optString("startdate");
		    	endtdate=data.optString("enddate");
		    	if (StringUtil.isStringEmpty(starttime)
						|| StringUtil.isStringEmpty(endtime)) {
					wk.setText("");
				} else{
		    	// Drops the last three characters, so "08:30:00" becomes "08:30". This needs each
		    	// time string to be at least three characters long.
		    	starttime=starttime.substring(0, starttime.length()-3);
		    	endtime=endtime.substring(0, endtime.length()-3);
		    	t_start.setText(starttime);
		    	t_end.setText(endtime);
		    	t_startd.setText(startdate);
		    	t_endd.setText(endtdate);

				}
	    }
    /**
     * Builds a biz/data JSON envelope, puts it in the URL query string, and posts with a null
     * body. A progress dialog stays up until one of the listeners runs.
     */
    public void reqTime(String cma_id){
    	
    	pd = ProgressDialog.show(CameraTimeActivity.this, "", "正在获取分配时间...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {

			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			// A user with more than one school sends the currently selected school's id. Otherwise
			// the stored schoolId is sent.
			if (MainLogic.getIns().getSchools().size() > 1) {
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			} else {
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}
			data.put("camera_id", cma_id);
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			// Sends the stored root value plus one, so root 0 sends 1. A missing root falls back
			// to -2 and sends -1.
			data.put("usr_role", ConfigApp.getConfig().getInt("root", -2) + 1);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.monitor.cameraViewTime");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://admin.campus.example/api?params=" + param.toString();
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Code "0" means success, and any data object goes to initData. Any other
						// code shows the server's message. The dialog is dismissed in both cases.
						if (returnCode.equals("0")) {
							if (data != null) {
								initData(data);

							}
						} else {

							Toast.makeText(CameraTimeActivity.this,
									returnMessage,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Dismisses the dialog first, then picks the message by error type. A
						// timeout gets its own string, network and auth failures share one, and
						// everything else gets a general string.
						pd.dismiss();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(CameraTimeActivity.this, getResources().getString(R.string.timeouterror));

						} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
							HttpUtil.showToast(CameraTimeActivity.this,  getResources().getString(R.string.netwrokerror));

						} else {
							HttpUtil.showToast(CameraTimeActivity.this, getResources().getString(R.string.othererror));
						}
					}
				});
		mrq.add(jr);
		mrq.start();
	
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_time_set);
		// The queue must exist before reqTime runs at the end of onCreate.
		mrq = Volley.newRequestQueue(this);
		initView();
		changeView();
		position=getIntent().getIntExtra("position",-1);
		// The same camera id is used to load the window here and to save it when checkAll is
		// tapped.
		camera_id=getIntent().getStringExtra("camera_id");
		schcmdec=getIntent().getStringExtra("schcmdec");
		reqTime(camera_id);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue so no new requests are dispatched once the activity is being destroyed.
		mrq.stop();
		super.onDestroy();
	}
	
	/**
	 * Registers this activity as click listener for the back and confirm buttons. Each of the four
	 * rows opens a picker seeded with its TextView's current text, and the chosen value is written
	 * back into that TextView. The date rows use showDatePicker2 and the time rows use
	 * showTimePickerWithCallBack.
	 */
	private void initView() {
		
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setOnClickListener(this);
		r_data_start= (RelativeLayout) findViewById(R.id.r_data_start); 
		r_data_end= (RelativeLayout) findViewById(R.id.r_data_end); 
		r_time_start= (RelativeLayout) findViewById(R.id.r_time_start); 
		r_time_end= (RelativeLayout) findViewById(R.id.r_time_end); 
		t_startd= (TextView) findViewById(R.id.t_data_start); 
		t_endd = (TextView) findViewById(R.id.t_data_end); 
		t_start = (TextView) findViewById(R.id.t_time_start); 
		t_end = (TextView) findViewById(R.id.t_time_end); 
		r_data_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerUtil.showDatePicker2(CameraTimeActivity.this, t_startd,t_startd.getText().toString(), new TimePickerCallBack() {
					
					@Override
					public void callback(String time) {
						t_startd.setText(time);
						
					}
				});// 时间选择对话框
				
			}
		});
		r_data_end.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerUtil.showDatePicker2(CameraTimeActivity.this, t_endd,t_endd.getText().toString(), new TimePickerCallBack() {
					
					@Override
					public void callback(String time) {
						t_endd.setText(time);
						
					}
				});// 时间选择对话框
				
			}
		});
		r_time_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerUtil.showTimePickerWithCallBack(CameraTimeActivity.this, t_start, t_start.getText().toString(), new TimePickerCallBack() {
					
					@Override
					public void callback(String time) {
						t_start.setText(time);
						
					}
				});// 时间选择对话框
				
			}
		});
		r_time_end.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				TimePickerUtil.showTimePickerWithCallBack(CameraTimeActivity.this, t_end,t_end.getText().toString(), new TimePickerCallBack() {
					
					@Override
					public void callback(String time) {
						t_end.setText(time);
						
					}
				});// 时间选择对话框
				
			}
		});
		wk=(TextView) findViewById(R.id.wk);
	}
	public void refreshView(){
		
	}
	@Override
	public void onClick(View v) {
		
		// leftBtn closes without setting a result. checkAll sends whatever text the four TextViews
		// show at that moment.
		switch (v.getId()) {
		
		case R.id.leftBtn:
			finish();
			break;

		case R.id.checkAll:
			reqSetTime(camera_id,t_startd.getText().toString(),t_endd.getText().toString(), t_start.getText().toString(),
			t_end.getText().toString());
			break;
		default:
			break;
		}
	}
	/**
	 * Null, "" and whitespace-only strings such as "  " all count as empty.
	 */
	public boolean isEmpty(String str) {
		if (null == str || str.trim().equals("")) {
			return true;
		}
		return false;
	}
	/**
	 * If any of the four values is blank, it shows a toast and returns without sending anything.
	 * Otherwise it builds the same envelope as reqTime, adds the dates and times, and uses the
	 * cameraTimeSet biz name.
	 */
	public void reqSetTime(final String cma_id,final String startd,final String endd,final String starttime,final String endtime){
		
		if (isEmpty(startd)||isEmpty(endd)||isEmpty(starttime)||isEmpty(endtime)) {
			Toast.makeText(this, "时间和日期不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = ProgressDialog.show(CameraTimeActivity.this, "", "正在设置时间...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {

			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			if (MainLogic.getIns().getSchools().size() > 1) {
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			} else {
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}
			data.put("camera_id", cma_id);
			data.put("starttime", starttime);
			data.put("endtime", endtime);
			data.put("startdate", startd);
			data.put("enddate", endd);
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_role", ConfigApp.getConfig().getInt("root", -2) + 1);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.monitor.cameraTimeSet");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://admin.campus.example/api?params=" + param.toString();
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// On success it hands position and the four values back to the caller
						// under result code 1122, then finishes. pd.dismiss below still runs after
						// finish.
						if (returnCode.equals("0")) {
							Intent intent =new Intent();
							intent.putExtra("position",position);
							intent.putExtra("start_date", startd);
							intent.putExtra("end_date", endd);
							// Adds seconds back, so "08:30" is sent as "08:30:00", the same form
							// that initData trims on load.
							intent.putExtra("start_time", starttime+":00");
							intent.putExtra("end_time", endtime+":00");
							setResult(1122, intent);
							finish();
						} else {

							Toast.makeText(CameraTimeActivity.this,
									returnMessage,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(CameraTimeActivity.this,  getResources().getString(R.string.timeouterror));

						} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
							HttpUtil.showToast(CameraTimeActivity.this, getResources().getString(R.string.netwrokerror));

						} else {
							HttpUtil.showToast(CameraTimeActivity.this, getResources().getString(R.string.othererror));
						}
					}
				});
		mrq.add(jr);
		mrq.start();
	
	}
	
}
