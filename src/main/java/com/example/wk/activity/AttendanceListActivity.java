/*
 * Lists each student's attendance for today in the configured class, school and grade, and lets
 * the user open one student's history. reqForList fetches the day's records, turns them into
 * AttendanceBean objects and stores them in the MainLogic singleton. Row clicks and toHistory also
 * store the selected id and position in MainLogic before history is shown. A static handler lets
 * other code post messages here: 1000 acts as Back, and TO_HISTROY opens the embedded history view
 * for a position. The menu leads to the statistics page or to AttendanceAddActivity, whose result
 * code 3 triggers a reload.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.AttendanceListNewAdapter;
import com.example.wk.bean.AttendanceBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wk.view.AttendHistoryNewView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListActivity extends BaseActivity implements View.OnClickListener{
	private RequestQueue mrq;
	private ProgressDialog pd;
	private Context context;
	private int id;
	
	private ListView list;
	private AttendanceListNewAdapter adapter;
	
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	
	private LinearLayout menuLayout;
	private RelativeLayout zhebi;
	private RelativeLayout tongjiBtn;
	private RelativeLayout editBtn;
	private AttendHistoryNewView historyView;
	
	private ImageView main;
	private RelativeLayout top;
	
	private RelativeLayout layout1;
	private RelativeLayout editBtn2;
	
	private Intent intent;

	/**
	 * Message code handled by initHandler; the position travels in msg.obj and is parsed from its
	 * string form.
	 */
	public static final int TO_HISTROY = 1001;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.attendancelist);
		this.context = this;
		mrq = Volley.newRequestQueue(context);
		id = this.getIntent().getIntExtra("id", 0);
		initView();
		initHandler();

		reqForList();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		list = (ListView) findViewById(R.id.listview);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		historyView = (AttendHistoryNewView) findViewById(R.id.attendHistory);
		zhebi = (RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		tongjiBtn = (RelativeLayout) findViewById(R.id.tongjiBtn);
		tongjiBtn.setOnClickListener(this);
		editBtn = (RelativeLayout) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(this);
		editBtn2 = (RelativeLayout) findViewById(R.id.editBtn2);
		editBtn2.setOnClickListener(this);
		main = (ImageView) findViewById(R.id.main);
		top = (RelativeLayout) findViewById(R.id.top);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row position indexes the MainLogic list filled by reqForList. The id and
				// position are left in MainLogic for the next activity, since the intent carries
				// no extras.
				MainLogic.getIns().setSelectId(MainLogic.getIns().getAttendanceLists().get(arg2).getId());
				MainLogic.getIns().setPosition(arg2);
				Intent intent = new Intent(AttendanceListActivity.this,AttendanceNewActivity.class);
				startActivity(intent);
			}
		});
		// A missing key reads as 1, so both editing entries stay visible unless is_graduate is
		// exactly 0.
		if(ConfigApp.getConfig().getInt("is_graduate", 1) == 0){
			editBtn.setVisibility(View.GONE);
			editBtn2.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onBackPressed() {
		// Back first closes the embedded history view and shows layout1 again; only when history
		// is hidden does it finish the activity.
		if(historyView.getVisibility() == View.VISIBLE){
			historyView.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}


	/**
	 * Stores the same selection state as a row click, but shows history inside this activity
	 * instead of opening a new one. The position must be valid for the MainLogic list.
	 */
	public void toHistory(int position){
		MainLogic.getIns().setSelectId(MainLogic.getIns().getAttendanceLists().get(position).getId());
		MainLogic.getIns().setPosition(position);
		layout1.setVisibility(View.GONE);
		historyView.setVisibility(View.VISIBLE);
	}

	////------------------请求------------------------------
	private void reqForList() {
		// Reuses a dialog that is still showing, so a reload started from onActivityResult does
		// not stack a second one.
		if(pd==null||!pd.isShowing()){
			pd = ProgressDialog.show(this, "", this.getString(R.string.zhengzaifasong));
		}
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// All three ids come from config; a missing key is sent as an empty string.
			data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("gra_id", ConfigApp.getConfig().getString("gradeId", ""));
			// Always requests today's records, and the same date is stamped on every bean below.
			data.put("date_time", DateUtil.getNowDate());
			param.put("biz", "com.api.v1.punch.record.day.cell.find");
			param.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.attendance.example/api?params="+param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if(returnCode.equals("0")){
							if(data !=null) {
								List<AttendanceBean> attendanceLists = new ArrayList<AttendanceBean>();
								JSONArray array = data.optJSONArray("items");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array.optJSONObject(i);
										AttendanceBean entity = new AttendanceBean();
										entity.setName(jsonObject.optString("usr_name"));
										entity.setUsr_avatar(jsonObject.optString("usr_avatar"));
										entity.setId(jsonObject.optString("usr_id"));
										entity.setCard_num(jsonObject.optString("prd_end_card"));
										entity.setDateTime(DateUtil.getNowDate());
										entity.setRemark(jsonObject.optInt("prd_remark"));
										// A value of 0 sets the flag to true. optInt also returns
										// 0 when the key is absent, so a missing punch_in or
										// punch_out also counts as true.
										entity.setIn(jsonObject.optInt("punch_in") == 0 ? true : false);
										entity.setOut(jsonObject.optInt("punch_out") == 0 ? true : false);
										// The last time is characters 11 to 16 of prd_end_time,
										// which is the HH:mm part of a yyyy-MM-dd HH:mm:ss value.
										// Any non-empty value must be at least 16 characters long.
										if (!StringUtil.isStringEmpty(jsonObject.optString("prd_end_time"))) {
											entity.setLastTime(jsonObject.optString("prd_end_time").substring(11, 16));
										}
										attendanceLists.add(entity);
									}
								}
								// The list is stored in MainLogic before the adapter is built; the
								// adapter is given only the activity.
								MainLogic.getIns().setAttendanceLists(attendanceLists);
								adapter = new AttendanceListNewAdapter(AttendanceListActivity.this);
								list.setAdapter(adapter);
							}
						}else{
							// A non-zero code shows the server message and leaves the current list
							// and adapter in place.
							Toast.makeText(AttendanceListActivity.this, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Dismissed on every response path, including a success without data.
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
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
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			menuLayout.setVisibility(View.VISIBLE);
			zhebi.setVisibility(View.VISIBLE);
			break;
		case R.id.zhebi:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.tongjiBtn:
			intent = new Intent(this, AttendanceHeadActivity.class);
			startActivity(intent);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.editBtn://补考勤
			intent = new Intent(this,AttendanceAddActivity.class);
			intent.putExtra("type", 0);
			// Both editing entries share request code 10005 and differ only in the type extra (0
			// or 1); onActivityResult reloads for either one.
			startActivityForResult(intent,10005);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.editBtn2://解除老生
			intent = new Intent(this, AttendanceAddActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10005);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 from request 10005 reloads; any other result keeps the list as it is.
		if(requestCode==10005&&resultCode==3){
			reqForList();
		}
	}

	/**
	 * Static so that sendHandlerMessage can reach the live instance without holding a reference to
	 * it; myHandler keeps this instance's own handler for releaseHandler.
	 */
	private static Handler mHandler;
	private Handler myHandler;
	public static void sendHandlerMessage(int what, Object object) {
		// Messages are dropped silently while no handler is registered.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is replaced by releaseHandler's result, and the queue is stopped
		// after super.onDestroy.
		mHandler = releaseHandler(mHandler, myHandler);
		mrq.stop();
	}

	private void initHandler() {
		mHandler = myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					onBackPressed();
					break;
				case TO_HISTROY:
					// msg.obj must print as an integer position; anything else throws
					// NumberFormatException here.
					toHistory(Integer.parseInt(msg.obj.toString()));
					break;
				default:
					break;
				}
			}
		};
	}
}
