/*
 * Shows one day's attendance totals from the attendance API, either for a whole school or for one
 * class, in five count views. The config value root picks the mode. When it is 0, the page starts
 * with the current school from MainLogic and offers a menu to choose a date or a class. Otherwise
 * it uses the school and class stored in config and a single date button. Every change of date or
 * class goes back through reqForAttendance, whose response handler reads the shared chooceDate
 * field to rebuild the heading.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.example.wk.util.ClassPickerUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wk.util.TimePickerUtil;
import com.example.wk.util.Week;
import com.example.wkevolve.act.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHeadActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout top;
	private TextView wk;
	private TextView count;
	private ImageButton rightBtn;
	private ImageButton leftBtn;
	/**
	 * Selected day as a string, from DateUtil.getNowDate or the date picker. The response handler
	 * cuts month and day at fixed offsets 5-7 and 8-10, so this must stay in yyyy-MM-dd form with
	 * zero-padded fields.
	 */
	private String chooceDate;
	
	private TextView rightBtn2;
	private TextView time;
	private TextView in;
	private TextView out;
	private TextView sick;
	private TextView trouble;
	private TextView sum;
	
	private LinearLayout menuLayout;
	private RelativeLayout zhebi;
	private RelativeLayout dateRel;
	private RelativeLayout classRel;
	
	private ProgressDialog pd;
	private int id;
	private Context context;
	private RequestQueue mrq;
	
	/**
	 * Class filter for school mode. Empty means the whole school, and then reqForAttendance leaves
	 * cls_id out of the request.
	 */
	private String classId = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.attendancehead);
		this.context = this;
		mrq = Volley.newRequestQueue(context);
		chooceDate = DateUtil.getNowDate();
		initView();
		// A missing root key reads as -1 and so falls into the class branch; only exactly 0 starts
		// in school mode with no class.
		if(ConfigApp.getConfig().getInt("root", -1) == 0){
			reqForAttendance(MainLogic.getIns().getCurSchool().getId(),null,chooceDate);
		}else{
			reqForAttendance(ConfigApp.getConfig().getString("schoolId", ""),ConfigApp.getConfig().getString("classId", ""),chooceDate);
		}
	}

	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);
		count = (TextView) findViewById(R.id.count);
		time = (TextView) findViewById(R.id.time);
		in = (TextView) findViewById(R.id.in);
		sick = (TextView) findViewById(R.id.sick);
		trouble = (TextView) findViewById(R.id.trouble);
		out = (TextView) findViewById(R.id.out);
		sum = (TextView) findViewById(R.id.sum);
		// Default heading for school mode; below, it is overwritten with the configured grade and
		// class names when root is not 0.
		count.setText(this.getString(R.string.quanxiaotongji));
		Calendar cal = Calendar.getInstance();
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		rightBtn2 = (TextView) findViewById(R.id.rightBtn2);
		rightBtn2.setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		zhebi = (RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		dateRel = (RelativeLayout) findViewById(R.id.dateRel);
		dateRel.setOnClickListener(this);
		classRel = (RelativeLayout) findViewById(R.id.classRel);
		classRel.setOnClickListener(this);
		// Class mode hides the menu button and shows rightBtn2 instead, which opens the date
		// picker directly; this mode offers no class choice.
		if(ConfigApp.getConfig().getInt("root", -1) != 0){
			top.setBackgroundResource(R.drawable.a2_bg1);
			wk.setText(getString(R.string.jinrikaoqintongji));
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.VISIBLE);
			count.setText(ConfigApp.getConfig().getString("gradeName", "")+ConfigApp.getConfig().getString("className", ""));
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// Calendar months are 0-based, so MONTH is incremented. Fields are not padded: month index
		// 2 and day 5 give yyyy-3-5, which the yyyy-MM-dd parser still reads because
		// SimpleDateFormat accepts numeric fields with fewer digits.
		String chooceStr = new StringBuilder().append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH)+1).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
		// Local Date that shadows the chooceDate string field; it only feeds the weekday lookup
		// for the initial heading.
		Date chooceDate = null;
		try {
			 chooceDate = sf.parse(chooceStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Initial heading from the device calendar; after each successful response it is rebuilt
		// from chooceDate instead.
		time.setText(new StringBuilder().append(String.valueOf(cal.get(Calendar.MONTH)+1)).append(getString(R.string.yue)).append(cal.get(Calendar.DAY_OF_MONTH)).append(getString(R.string.ri)).append(Week.getWeekOfDate(chooceDate)).toString());	
		
	}

	protected void onDestroy() {
		// Stops the queue's dispatchers so no further queued requests are processed once the page
		// is destroyed.
		mrq.stop();
		super.onDestroy();
		System.gc();
	}
	
	
	//----------------请求--------------------
	private void reqForAttendance(String schoolId,String classId,String datetime) {
		// A new dialog is shown on every call and the field is pointed at the newest one; both
		// listeners dismiss whatever pd refers to when they run.
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", schoolId);
			// When StringUtil reports classId empty, cls_id is left out, so the request covers the
			// whole school.
			if(!StringUtil.isStringEmpty(classId)){
				data.put("cls_id", classId);
			}
			data.put("datetime", datetime);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v3.punch.record.count");
			param.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole JSON envelope travels in the params query parameter of a POST with no body.
		// The reply carries code, message and data.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.attendance.example/api?params="+param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success. Any other code shows the server
						// message, and a success without data leaves the views unchanged.
						if(returnCode.equals("0")){
							if(data!=null){
								in.setText(data.optString("in"));
								sick.setText(data.optString("bing_leave"));
								trouble.setText(data.optString("shi_leave"));
								out.setText(data.optString("noin"));
								sum.setText(data.optString("total"));
								// Offsets assume yyyy-MM-dd: a value shaped like yyyy-03-05 yields
								// 03 for the month and 05 for the day, followed by the weekday of
								// the same string.
								time.setText(new StringBuilder().append(chooceDate.substring(5, 7)).append("月").append(chooceDate.substring(8, 10)).append("日  ").
										append(Week.getWeekOfDate(chooceDate,"yyyy-MM-dd")).toString());
							}
						}else{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Dismissed on both the success path and the server-error path, after the
						// views are updated.
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Maps Volley failures to three messages: timeout, then network or auth
						// failure together, then everything else.
						if(error instanceof TimeoutError){ 
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						}
						else if(error instanceof NetworkError||error instanceof AuthFailureError){ 
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						}else{
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		// Volley.newRequestQueue already starts the queue; start() here restarts its dispatchers,
		// which Volley does by first stopping any that are running.
		mrq.add(jr);
		mrq.start();
	}

		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			// rightBtn exists only in school mode; it opens the menu together with the zhebi
			// overlay, and tapping zhebi closes both.
			zhebi.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.zhebi:
			zhebi.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.rightBtn2:
			// Class mode: the picked date replaces chooceDate and the totals are reloaded for the
			// configured school and class.
			TimePickerUtil.showDatePickerUtilToday(context, null, chooceDate , new TimePickerUtil.TimePickerCallBack() {	
				@Override
				public void callback(String text) {
					chooceDate = text;
					reqForAttendance(ConfigApp.getConfig().getString("schoolId", ""),ConfigApp.getConfig().getString("classId", ""),chooceDate);
				}
			});
			// The menu is closed right away; the reload itself waits for the picker callback.
			zhebi.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.dateRel:
			TimePickerUtil.showDatePickerUtilToday(context, null, chooceDate , new TimePickerUtil.TimePickerCallBack() {	
				@Override
				public void callback(String text) {
					chooceDate = text;
					// School mode keeps any class chosen earlier through classRel, so a date
					// change stays within that class.
					reqForAttendance(MainLogic.getIns().getCurSchool().getId(),classId,chooceDate);
				}
			});
			zhebi.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.classRel:
			ClassPickerUtil.showClassPickerWithAll(context, null, null, null, new ClassPickerUtil.ClassPickerCallBack() {	
				@Override
				public void callback(String classid,String name) {
					// The all-school entry is recognised by comparing the returned id with the
					// quanxiao string; it resets classId to empty so cls_id is omitted.
					if(classid.equals(getString(R.string.quanxiao))){
						classId = "";
						count.setText(getString(R.string.quanxiao)+getString(R.string.tongji));
					}else{
						classId = classid;
						count.setText(name+getString(R.string.tongji));
					}
					// Reloads with the current chooceDate, so changing the class keeps the
					// selected day.
					reqForAttendance(MainLogic.getIns().getCurSchool().getId(),classId,chooceDate);
				}
			});
			zhebi.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles no messages; any message posted here is ignored.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	
}
