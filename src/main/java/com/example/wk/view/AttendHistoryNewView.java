/*
 * Shows one month of attendance records in a list and opens a day's detail when a row is tapped.
 * The list loads when the view becomes visible, when setIsSelf is called, or when the month picker
 * returns a month. Each of these calls requestForAttendceList, which posts a request, parses the
 * items into the MainLogic singleton's history list and refreshes the adapter. Tapping a row that
 * has a last time calls requestForAttendceDetail, which stores the details in MainLogic and then
 * messages AttendanceNewActivity to switch screens. The "root" config value picks the header
 * colours, the id that is sent and whether the buttons act; nowMonth carries the chosen month
 * between the picker and the requests.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.example.wk.activity.AttendanceNewActivity;
import com.example.wk.adapter.AttendanceHistoryNewAdapter;
import com.example.wk.bean.AttendanceDetail;
import com.example.wk.bean.AttendanceHistory;
import com.example.wk.logic.MainLogic;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容简介：这个是考勤记录的核心界面
 */
public class AttendHistoryNewView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Has a header view added in initView, so list position p maps to history index p - 1.
	 */
	private ListView listView;
	private Context context;
	private ImageButton leftBtn;
	private TextView rightBtn;
	/**
	 * One queue per view; it is stopped in onDetachedFromWindow and restarted by each request's
	 * start() call.
	 */
	private RequestQueue mrq;
	/**
	 * Both request methods share this one dialog reference, and each response or error dismisses
	 * whichever dialog is current when it arrives.
	 */
	private ProgressDialog pd;
	private AttendanceHistoryNewAdapter adapter;
	/**
	 * Expected in yyyy-MM form, because the list parser cuts characters 5–7 out of it and appends
	 * "-day" to parse it as yyyy-MM-dd.
	 */
	private String nowMonth;
	private RelativeLayout top;
	/**
	 * When true and root is 1, the right button ignores taps, so the month cannot be changed.
	 */
	public boolean isSelf = false;
	public AttendHistoryNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mrq = Volley.newRequestQueue(context);
		LayoutInflater.from(context).inflate(
				R.layout.attendancehistory, this);
		// Must run after the inflate above, since every findViewById call depends on the inflated
		// layout.
		initView();
	}

	private void initView() {
		listView = (ListView)findViewById(R.id.listview);
		// The header takes position 0, which is why the click handler skips position 0 and
		// subtracts one.
		listView.addHeaderView(LayoutInflater.from(context).inflate(
				R.layout.attendancehistory_new_head, null));
		adapter = new AttendanceHistoryNewAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position > 0)
				{
					// Only rows whose last time was filled in by the list parser fetch detail;
					// getDateTime holds the "month-day" string built there.
					if(!StringUtil.isStringEmpty(MainLogic.getIns().getAttendanceHistorys().get(position - 1).getLastTime()))
						{
							requestForAttendceDetail(MainLogic.getIns().getAttendanceHistorys().get(position - 1).getDateTime());
							
						}
				}
			}
			
		});
		top = (RelativeLayout)findViewById(R.id.top);
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		
		// Any root value other than 0, 1 or 2 leaves the layout's own backgrounds.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Root 0 has no branch here, so for that root the back button does nothing.
		switch (v.getId()) {
		case R.id.leftBtn:
			// 1000: go back
			if (ConfigApp.getConfig().getInt("root", 0) == 2)
			{
				AttendanceNewActivity.sendHandlerMessage(AttendanceNewActivity.TO_BACK,null);
				
			}else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
				AttendanceNewActivity.sendHandlerMessage(AttendanceNewActivity.TO_BACK,null);
			} 
			break;
		case R.id.rightBtn:
			// Gives the picker a starting month when it is opened before any list has been loaded.
			if (StringUtil.isStringEmpty(nowMonth))
			{
				nowMonth = DateUtil.getNowMonth();
			}
			if (ConfigApp.getConfig().getInt("root", 0) == 2)
			{
				
				TimePickerUtil.showMonthPicker(context, null,nowMonth, new TimePickerUtil.TimePickerCallBack() {
					
					@Override
					public void callback(String date) {
						nowMonth = date;
						requestForAttendceList(nowMonth);
					}
				});
				
			}else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
				// Root 1 opens the picker only when not viewing self; root 2 always opens it.
				if (!isSelf)
				{
					TimePickerUtil.showMonthPicker(context, null,nowMonth, new TimePickerUtil.TimePickerCallBack() {
						
						@Override
						public void callback(String date) {
							nowMonth = date;
							requestForAttendceList(nowMonth);
						}
					});
				}
			} 
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取考勤列表
	 * @param month
	 */
	public void requestForAttendceList(final String month) {
		// 进入进度条
		if (pd != null && pd.isShowing())
			pd.dismiss();
		// The dialog is shown before the request is built and is dismissed in both the response
		// and the error listener.
		pd = ProgressDialog.show(context, "", "正在加载...");
		
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Root 2 sends its own Id as the student and root 1 sends MainLogic's selected id; for
			// any other root the student key is left out.
			if (ConfigApp.getConfig().getInt("root", 0) == 2)
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
			else if (ConfigApp.getConfig().getInt("root", 0) == 1)
				data.put("student", MainLogic.getIns().getSelectId()+"");

			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			
			data.put("month", month);
			param.put("biz", "com.api.v1.punch.record.cell.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The whole JSON param is placed in the query string of a POST with a null body.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST,
				"http://api.school.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Takes the MM part of a yyyy-MM month for the day label; a shorter month
						// string would throw here.
						String m = month.substring(5, 7);
						if (returnCode.equals("0")) {
							// 成功
							if (data != null)
							{
								List<AttendanceHistory> list = new ArrayList<AttendanceHistory>();
								JSONArray items = data.optJSONArray("items");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								if(items != null)
								{
								for(int i = 0;i<items.length();i++)
								{
									AttendanceHistory ah = new AttendanceHistory();
									JSONObject obj = items.optJSONObject(i);
									// Assumes a timestamp shaped like "yyyy-MM-dd HH:mm…", so
									// characters 11–16 give HH:mm; an empty value leaves last time
									// unset and the row cannot be clicked.
									if(!StringUtil.isStringEmpty(obj.optString("prd_end_time")))
									ah.setLastTime(obj.optString("prd_end_time").substring(11, 16));
									// date2 is midnight of the record's day, so today's record is
									// kept while any later day is dropped; if parsing fails, date2
									// keeps its new Date() value.
									Date nowDate = new Date();
									Date date2 = new Date();
									try {
										date2 = sdf.parse(month+ "-"+obj.optString("prd_day"));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// For prd_day "03" this gives month + "-03", the value later
									// sent as date_time; the label becomes "MM-03(weekday)".
									ah.setDateTime(month+ "-"+obj.optString("prd_day"));
									ah.setDay(m + "-"+ obj.optString("prd_day") +"("+ Week.getWeekOfDate(date2) + ")");
									ah.setCardNum(obj.optString("prd_end_card"));
									ah.setRemark(obj.optInt("prd_remark"));
									// days in the future are skipped
									if(nowDate.before(date2))
										continue;
									else 
										list.add(0, ah);
								}
								}
								// Replaces the stored history even when items is missing, which
								// empties the list, and this is done before the adapter is told to
								// refresh.
								MainLogic.getIns().setAttendanceHistorys(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(context,
									returnMessage,
									Toast.LENGTH_LONG).show();
						}
						// Runs after both a success and a non-zero code; the toast shows the
						// server's message for a non-zero code.
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error type picks one of three string resources for the toast, and
						// the dialog is dismissed first in every case.
						pd.dismiss();
						if (error instanceof TimeoutError) {
							// 超时
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						}
						else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							// 网络错误
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							// 其他错误
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		// Called after every add; the queue may have been stopped by a detach.
		mrq.start();
	}
	
	/**
	 * 获取考勤详情
	 * @param dateTime
	 */
	public void requestForAttendceDetail(final String dateTime) {
		// 进入进度条
		pd = ProgressDialog.show(context, "", "正在加载...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Root 2 sends its own Id and root 1 the selected id; other roots send no usr_id at
			// all.
			if (ConfigApp.getConfig().getInt("root", 0) == 2)
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			else if (ConfigApp.getConfig().getInt("root", 0) == 1)
				data.put("usr_id", MainLogic.getIns().getSelectId()+"");
			data.put("date_time", dateTime);
			param.put("biz", "com.api.v1.punch.record.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST,
				"http://api.school.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							// 成功
							if (data != null)
							{
								List<AttendanceDetail> list = new ArrayList<AttendanceDetail>();
								JSONArray items = data.optJSONArray("items");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								if(items != null)
								{
								for(int i = 0;i<items.length();i++)
								{
									
									AttendanceDetail ad = new AttendanceDetail();
									JSONObject obj = items.optJSONObject(i);
									// Same HH:mm cut as the list's end time; an empty client time
									// leaves it unset.
									if(!StringUtil.isStringEmpty(obj.optString("prd_client_time")))
									ad.setClientTime(obj.optString("prd_client_time").substring(11, 16));
									ad.setCardNo(obj.optString("prd_card_no"));
									ad.setRemark(obj.optInt("prd_remark"));
									ad.setUserId(obj.optString("prd_user_id"));
									// An empty photo falls back to the API base address string.
									ad.setImg(StringUtil.isStringEmpty(obj.optString("prd_photo"))?"http://api.school.example/api":obj.optString("prd_photo"));
									ad.setAttId(obj.optString("prd_client_flow_no"));
									list.add(ad);
								}
									
									
								}
								// Stored before the message is sent, so the detail screen that
								// handles TO_DETAIL can read the list from MainLogic.
								MainLogic.getIns().setAttdetaillist(list);
								// 1001: switch to the detail view
								AttendanceNewActivity.sendHandlerMessage(AttendanceNewActivity.TO_DETAIL, dateTime);
							}
						} else {
							Toast.makeText(context,
									returnMessage,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (error instanceof TimeoutError) {
							// 超时
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						}
						else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							// 网络错误
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							// 其他错误
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// 0 is View.VISIBLE; each time the view is shown, it resets to the current month and
		// reloads, except when root is 0.
		if(visibility == 0 && ConfigApp.getConfig().getInt("root", 0) != 0)
		{
			nowMonth = DateUtil.getNowMonth();
			requestForAttendceList(nowMonth);
		}
	}
	
	
	/**
	 * Also reloads the current month right away (unless root is 0), so calling this discards a
	 * month chosen earlier in the picker.
	 */
	public void setIsSelf(boolean selfFlag) {
		isSelf = selfFlag;
		if (ConfigApp.getConfig().getInt("root", 0) != 0)
		{
			nowMonth = DateUtil.getNowMonth();
			requestForAttendceList(nowMonth);
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the queue's dispatchers when the view leaves the window; the next request's
		// start() runs them again.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
