/*
 * Shows a month of punch-in and punch-out records in a list, with a back button, a month picker
 * and a top bar coloured by the stored "root" setting. setIsSelf, setVisibility and the month
 * picker each choose between two POST requests, requestForAttendceList and
 * requestForTeacherAttendceList, based on root and isSelf. Both requests share the nowMonth field,
 * the progress dialog pd and one Volley queue. A successful reply becomes AttendanceHistory rows
 * with days after today dropped, and the list is stored through MainLogic before the adapter is
 * notified. Detaching stops the queue, and the next request restarts it.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.example.wk.activity.AttendanceListActivity;
import com.example.wk.activity.HeadAttendanceTeacherAcitivity;
import com.example.wk.adapter.AttendanceHistoryAdapter;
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

public class AttendHistoryView extends RelativeLayout implements View.OnClickListener
{
    /**
     * Kept for inflating, progress dialogs, toasts and the month picker.
     */
    private Context context;
    /**
     * One queue per view instance, created in the constructor, stopped in onDetachedFromWindow and
     * restarted by each request's start call.
     */
    private RequestQueue mrq;
    private ListView listView;
    private AttendanceHistoryAdapter adapter;

    private RelativeLayout top;
    private ImageButton leftBtn;
    private TextView rightBtn;

    
    /**
     * Only one progress dialog is tracked: each request dismisses a still-showing one before
     * creating the next, and both the success and error callbacks dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Month sent with requests and preselected in the picker; the response parsing takes
     * characters 5 and 6 as the month and appends "-" plus a day before parsing it as yyyy-MM-dd,
     * so it is expected in yyyy-MM form.
     */
    private String nowMonth;
    
    /**
     * Only consulted when root is 1, where it picks the teacher-record request and the back
     * target.
     */
    public boolean isSelf = false;
    
    /**
     * Besides storing the flag, this loads the current month right away: root 2 uses the student
     * request, root 1 uses the teacher request only when yes is true, and root 0 or root 1 with
     * false loads nothing here.
     */
    public void setIsSelf(boolean yes) {
    	this.isSelf = yes;
    	if (ConfigApp.getConfig().getInt("root", 0) == 2)
    	{
    		nowMonth = DateUtil.getNowMonth();
            requestForAttendceList(nowMonth);
    	}
    	else if (ConfigApp.getConfig().getInt("root", 0) == 1 && isSelf)
    	{
    		nowMonth = DateUtil.getNowMonth();
            requestForTeacherAttendceList(nowMonth);
    	}
    }
    
    /**
     * Inflates the layout into this view before initView, so the findViewById lookups there can
     * resolve.
     */
    public AttendHistoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        mrq = Volley.newRequestQueue(context);
        LayoutInflater.from(context).inflate(R.layout.attendancehistory, this);
        initView();
    }

    /**
     * Binds the list and top-bar views and colours the bar by root; a root value other than 0, 1
     * or 2 leaves the layout's default backgrounds.
     */
    private void initView()
    {
        listView = (ListView) findViewById(R.id.listview);
        View view = LayoutInflater.from(context).inflate(R.layout.attendancehistory_head,
            null);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(view);
        adapter = new AttendanceHistoryAdapter(context);
        listView.setAdapter(adapter);

        top = (RelativeLayout) findViewById(R.id.top);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        rightBtn = (TextView) findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);

        switch (ConfigApp.getConfig().getInt("root", 0))
        {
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
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Back is sent as a handler message to whichever activity hosts this view for the current
        // root; root 1 splits by isSelf, and any other root value sends nothing.
        case R.id.leftBtn:
            if (ConfigApp.getConfig().getInt("root", 0) == 2)
            {
                AttendanceNewActivity.sendHandlerMessage(AttendanceNewActivity.TO_BACK, null);
            }
            else if (ConfigApp.getConfig().getInt("root", 0) == 1)
            {
            	if(isSelf){
            		AttendanceNewActivity.sendHandlerMessage(AttendanceNewActivity.TO_BACK, null);
            	}else{
            		AttendanceListActivity.sendHandlerMessage(1000, null);
            	}
            }
            else if (ConfigApp.getConfig().getInt("root", 0) == 0)
            {
            	HeadAttendanceTeacherAcitivity.sendHandlerMessage(1000, null);
            }

            break;
        case R.id.rightBtn:
        	// Falls back to the current month when nothing has been loaded yet, so the picker has
        	// a starting value.
        	if (StringUtil.isStringEmpty(nowMonth)) 
        		nowMonth = DateUtil.getNowMonth();
        	// Each branch shows the same month picker and differs only in the request the chosen
        	// month triggers: root 2, and root 1 without isSelf, fetch student records; root 1
        	// with isSelf, and root 0, fetch teacher records.
        	if (ConfigApp.getConfig().getInt("root", 0) == 2)
        	{
        		TimePickerUtil.showMonthPicker(context, null, nowMonth, new TimePickerUtil.TimePickerCallBack()
                {
                    public void callback(String date)
                    {
                        nowMonth = date;
                        requestForAttendceList(nowMonth);
                    }
                });
        	}
        	else if (ConfigApp.getConfig().getInt("root", 0) == 1)
            {
				if (!isSelf) {
					TimePickerUtil.showMonthPicker(context, null, nowMonth,
							new TimePickerUtil.TimePickerCallBack() {
								public void callback(String date) {
									nowMonth = date;
									requestForAttendceList(nowMonth);
								}
							});
				} else {
					TimePickerUtil.showMonthPicker(context, null, nowMonth,
							new TimePickerUtil.TimePickerCallBack() {
								public void callback(String date) {
									nowMonth = date;
									requestForTeacherAttendceList(nowMonth);
								}
							});
				}
            }
        	else if (ConfigApp.getConfig().getInt("root", 0) == 0)
            {
        		TimePickerUtil.showMonthPicker(context, null, nowMonth, new TimePickerUtil.TimePickerCallBack()
                {
                    public void callback(String date)
                    {
                        nowMonth = date;
                        requestForTeacherAttendceList(nowMonth);
                    }
                });
            }

            break;
        }
    }

    
    /**
     * Builds a params JSON of the form {biz, data} holding the user id, the newId value, the token
     * and the month, plus a student id taken from the stored Id for root 2 or from MainLogic's
     * selected id for root 1. A JSONException only prints its trace, so the request still goes out
     * with whatever was put before it.
     */
    public void  requestForAttendceList(final String month){
    	// Dismisses a dialog left by an earlier request still in flight, for example when
    	// setIsSelf and setVisibility both start a load.
    	if (pd != null && pd.isShowing()) pd.dismiss();
    	pd = ProgressDialog.show(context, "", "正在加载...");
    	JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			if (ConfigApp.getConfig().getInt("root", 0) == 2)
            {
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
				
            }
			else if (ConfigApp.getConfig().getInt("root", 0) == 1)
            {
				data.put("student", MainLogic.getIns().getSelectId()+"");
            }
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("month", month);
			
    		param.put("biz", "com.api.v1.punch.record.find");
    		param.put("data", data);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

    	// The params JSON is appended to the query string as it is, and the request body is null.
    	MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.school-service.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {
    		@Override
    		public void onResponse(JSONObject response) {

    			// Only code "0" counts as success; any other code, including a missing one, which
    			// optString turns into empty text, shows the server message in a toast and leaves
    			// the list as it was.
    			String returnCode = response.optString("code");
    			String returnMessage = response.optString("message");
    			JSONObject data = response.optJSONObject("data");
    			// For a month in yyyy-MM form, characters 5 and 6 are the two month digits used in
    			// the day label.
    			String m = month.substring(5,7);
    			if(returnCode.equals("0")){
    				if(data!=null){
    					List<AttendanceHistory> list = new ArrayList<AttendanceHistory>();
    					// A missing items array still leads to an empty list being stored, which
    					// clears the display.
    					JSONArray items = data.optJSONArray("items");
    					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    					if(items!=null){
    						for(int i = 0;i<items.length();i++){
        						AttendanceHistory ah = new AttendanceHistory();
        						JSONObject obj = items.optJSONObject(i);
        						// Times are cut to characters 11 to 15; for a value shaped
        						// yyyy-MM-dd HH:mm:ss that is the HH:mm part. An empty value
        						// leaves that time unset.
        						if(!StringUtil.isStringEmpty(obj.optString("prd_in")))
        							ah.setInTime(obj.optString("prd_in").substring(11,16));
        						if(!StringUtil.isStringEmpty(obj.optString("prd_out")))
        							ah.setOutTime(obj.optString("prd_out").substring(11,16));
        						
        						Date nowDate = new Date();
        						Date date2 = new Date();
        						try {
									// prd_day is joined to the month to form a yyyy-MM-dd string,
									// parsed to midnight of that day for the weekday label and the
									// future-day check.
									date2 = sdf.parse(month+"-"+obj.optString("prd_day"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
        						
        						ah.setDateTime(month+"-"+obj.optString("prd_day"));
        						// The day label is MM-dd followed by the Week.getWeekOfDate result
        						// in parentheses.
        						ah.setDay(m+"-"+obj.optString("prd_day")+"("+Week.getWeekOfDate(date2)+")");
        						ah.setCardNum(obj.optString("prd_card_no"));
        						
        						// days after today are left out
        						if(!nowDate.before(date2)){
        							list.add(ah);
        						}
        					}
    					}
    					// The whole list is replaced in the shared MainLogic instance, not
    					// appended to, before the adapter is told to redraw.
    					MainLogic.getIns().setAttendanceHistorys(list);
    					adapter.notifyDataSetChanged();
    				}
    			}else{
    				
    				Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();;
    			}
    			// Reached after both the success and the failure branch, so the dialog closes
    			// either way.
    			pd.dismiss();
    			LogUtil.e("response", response.toString());
    		}
    	}, new Response.ErrorListener() {
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			// Errors map to three string resources: a timeout gets one message, network and
    			// auth failures share a second, and every other error gets a generic one.
    			pd.dismiss();
    			if(error instanceof TimeoutError){
    				HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
    			}
    			else if(error instanceof NetworkError || error instanceof AuthFailureError){
    				HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
    			}else{
    				HttpUtil.showToast(context, getResources().getString(R.string.othererror));
    			}

    		}
    	});
    		// start() runs after add so that a queue stopped by onDetachedFromWindow resumes;
    		// Volley's start first stops any running dispatchers, so on a running queue it only
    		// restarts them.
    		mrq.add(jr);
    		mrq.start();
    }
    
    /**
     * Same flow and parsing as requestForAttendceList, but with a different biz name and a teacher
     * id in place of a student id: the stored Id for root 1, MainLogic's selected id for root 0,
     * and no teacher id for any other root.
     */
    public void  requestForTeacherAttendceList(final String month){
    	if (pd != null && pd.isShowing()) pd.dismiss();
    	pd = ProgressDialog.show(context, "", "正在加载...");
    	JSONObject param = new JSONObject();
    	JSONObject data = new JSONObject();
    	try {
    		data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
    		data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
    		if (ConfigApp.getConfig().getInt("root", 0) == 1)
    		{
    			data.put("teacher", ConfigApp.getConfig().getString("Id", ""));
    		}
    		else if (ConfigApp.getConfig().getInt("root", 0) == 0)
    		{
    			data.put("teacher", MainLogic.getIns().getSelectId()+"");
    		}
    		data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
    		data.put("month", month);
    		
    		param.put("biz", "com.api.v1.punch.record.teacher.find");
    		param.put("data", data);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.school-service.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {
    		@Override
    		public void onResponse(JSONObject response) {
    			
    			String returnCode = response.optString("code");
    			String returnMessage = response.optString("message");
    			JSONObject data = response.optJSONObject("data");
    			String m = month.substring(5,7);
    			if(returnCode.equals("0")){
    				if(data!=null){
    					List<AttendanceHistory> list = new ArrayList<AttendanceHistory>();
    					JSONArray items = data.optJSONArray("items");
    					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    					if(items!=null){
    						for(int i = 0;i<items.length();i++){
    							AttendanceHistory ah = new AttendanceHistory();
    							JSONObject obj = items.optJSONObject(i);
    							if(!StringUtil.isStringEmpty(obj.optString("prd_in")))
    								ah.setInTime(obj.optString("prd_in").substring(11,16));
    							if(!StringUtil.isStringEmpty(obj.optString("prd_out")))
    								ah.setOutTime(obj.optString("prd_out").substring(11,16));
    							
    							Date nowDate = new Date();
    							Date date2 = new Date();
    							try {
    								date2 = sdf.parse(month+"-"+obj.optString("prd_day"));
    							} catch (ParseException e) {
    								e.printStackTrace();
    							}
    							
    							ah.setDateTime(month+"-"+obj.optString("prd_day"));
    							ah.setDay(m+"-"+obj.optString("prd_day")+"("+Week.getWeekOfDate(date2)+")");
    							ah.setCardNum(obj.optString("prd_card_no"));
    							
    							// days after today are left out
    							if(!nowDate.before(date2)){
    								list.add(ah);
    							}
    						}
    					}
    					MainLogic.getIns().setAttendanceHistorys(list);
    					adapter.notifyDataSetChanged();
    				}
    			}else{
    				
    				Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();;
    			}
    			pd.dismiss();
    			LogUtil.e("response", response.toString());
    		}
    	}, new Response.ErrorListener() {
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			pd.dismiss();
    			if(error instanceof TimeoutError){
    				HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
    			}
    			else if(error instanceof NetworkError || error instanceof AuthFailureError){
    				HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
    			}else{
    				HttpUtil.showToast(context, getResources().getString(R.string.othererror));
    			}
    			
    		}
    	});
    	mrq.add(jr);
    	mrq.start();
    }

	/**
	 * Each time the view becomes visible it resets to the current month and reloads, so a month
	 * picked earlier does not survive a hide and show. Root 0 loads nothing here; root 1 with
	 * isSelf uses the teacher request, and every other non-zero root uses the student request.
	 */
	@Override
	public void setVisibility(int visibility) {
		
		
		super.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			if(ConfigApp.getConfig().getInt("root", 0)!=0){
				nowMonth = DateUtil.getNowMonth();
				if(ConfigApp.getConfig().getInt("root", 0)==1 && isSelf)
					requestForTeacherAttendceList(nowMonth);
				else
					requestForAttendceList(nowMonth);
			}
		}
	}

    /**
     * Stops the queue's dispatcher threads when the view leaves the window; the next request's
     * start call brings them back.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mrq.stop();
    }
    
    
    
}
