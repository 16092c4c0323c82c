/*
 * Shows one day's punch counts (in, out, noin, noout and total) for the school held in MainLogic,
 * with a back button and a date picker. Picking a date calls reqForTongji, which posts the school
 * id, the date and the token, then fills the text views from the reply. The chosen date is kept in
 * nowDate so the picker reopens on it. clear empties the fields, and detaching stops the Volley
 * queue that each request restarts.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.example.wk.activity.HeadAttendanceTeacherAcitivity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.TimePickerUtil;
import com.example.wk.util.Week;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendTeacherTongjiView extends RelativeLayout implements View.OnClickListener
{
	private Context context;
    private RequestQueue mrq;

    private ImageButton leftBtn;
    private TextView rightBtn;
    private TextView conut;
    private TextView date,in,out,notin,notout,total;
    
    private ProgressDialog pd;
    
    private String nowDate;
    
    /**
     * Inflates first so initView can find the child views; initView also reads the current
     * school's name, so MainLogic must hold a current school before this view is built.
     */
    public AttendTeacherTongjiView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.attendancehead2, this);
        mrq = Volley.newRequestQueue(context);
        initView();
    }

    private void initView()
    {
    	leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        rightBtn = (TextView) findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);
        conut = (TextView) findViewById(R.id.count);
        conut.setText(MainLogic.getIns().getCurSchool().getName());
        date = (TextView) findViewById(R.id.time);
        in = (TextView) findViewById(R.id.in);
        out = (TextView) findViewById(R.id.out);
        notin = (TextView) findViewById(R.id.notin);
        notout = (TextView) findViewById(R.id.notout);
        total = (TextView) findViewById(R.id.sum);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.leftBtn:
        	HeadAttendanceTeacherAcitivity.sendHandlerMessage(1000, null);
            break;
        case R.id.rightBtn:
        	// nowDate is null until the first reqForTongji call, so the picker gets no preset date
        	// before then.
        	TimePickerUtil.showDatePickerUtilToday(context, null, nowDate, new TimePickerUtil.TimePickerCallBack()
            {
                public void callback(String date)
                {
                	reqForTongji(date);
                }
            });
        	break;
        }
    }
    
    /**
     * Empties the date and count fields; the school name and nowDate stay as they are.
     */
    public void clear(){
    	date.setText("");
    	in.setText("");
    	out.setText("");
    	notin.setText("");
    	notout.setText("");
    	total.setText("");
    }

    public void  reqForTongji(final String datetime){
    	// Stored before the request is sent, so the picker reuses this date even when the request
    	// fails.
    	nowDate = datetime;
    	pd = ProgressDialog.show(context, "", "正在加载...");
    	JSONObject param = new JSONObject();
    	JSONObject data = new JSONObject();
    	try {
    		data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
    		data.put("datetime", datetime);
    		data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
    		
    		param.put("biz", "com.api.v2.punch.record.teacher.count");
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
    			if(returnCode.equals("0")){
    				// The date line is the requested date followed by Week.getWeekOfDate for it,
    				// parsed as yyyy-MM-dd; the counts are copied as text from data's in, out,
    				// noin, noout and total, and optString gives empty text for a missing key.
    				date.setText(datetime+"  "+Week.getWeekOfDate(datetime, "yyyy-MM-dd"));
    				in.setText(data.optString("in"));
    				out.setText(data.optString("out"));
    				notin.setText(data.optString("noin"));
    				notout.setText(data.optString("noout"));
    				total.setText(data.optString("total"));
    			}else{
    				
    				// A non-zero code leaves the previous figures on screen and only shows the
    				// server message.
    				Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();;
    			}
    			pd.dismiss();
    			LogUtil.e("response", response.toString());
    		}
    	}, new Response.ErrorListener() {
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			// Errors use the same three-way mapping as the history view: a timeout, network or
    			// auth failure, and anything else.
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
    	// start() after add restarts a queue stopped by onDetachedFromWindow.
    	mrq.add(jr);
    	mrq.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the dispatcher threads when the view leaves the window; a later reqForTongji
        // starts them again.
        mrq.stop();
    }
}
