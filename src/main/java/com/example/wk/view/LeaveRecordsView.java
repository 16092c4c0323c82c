/*
 * Shows the current user's leave records in a pull-to-refresh list, ten per page, loaded from a
 * JSON API and stored in MainLogic for LeaveRecordAdapter. The constructor makes no request, so a
 * caller starts with requestForLeaveRecords(1), which also records the total. Reaching the last
 * row then asks for the next page while page*limit is below total. The back button posts message
 * 1002 to LeaveMainActivity.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.adapter.LeaveRecordAdapter;
import com.example.wk.bean.LeaveRecords;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRecordsView extends RelativeLayout implements View.OnClickListener {
	private PullToRefreshListView refreshList;
	private LeaveRecordAdapter adapter;
	/**
	 * Current one-based page, page size, and total record count reported by the first page.
	 */
	private int page=1,limit=10,total;
	private String strResult;
	private ProgressDialog pd;
	private ListView list;
	private Context ctx;
	private RequestQueue mrq;
	
	
	public LeaveRecordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		mrq = Volley.newRequestQueue(ctx);
		LayoutInflater.from(context).inflate(R.layout.leaverecords, this);
		initView();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the request queue before the view leaves the window so no queued request is sent
		// afterwards.
		mrq.stop();
		super.onDetachedFromWindow();
	}

	public void initView() {
		refreshList = (PullToRefreshListView)findViewById(R.id.listview);
		refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: total 25. Page 1 gives 10 < 25 and page 2 gives 20 < 25, so page 3 is
				// requested. Then 30 < 25 is false and the toast appears.
				if(page*limit<total){
					page++;
					requestForLeaveRecords(page);
					refreshList.onRefreshComplete();
				}else{
					refreshList.onRefreshComplete();
					Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		list = refreshList.getRefreshableView();
		findViewById(R.id.leftBtn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			LeaveMainActivity.sendHandlerMessage(1002, null);
			break;
		}
	}
	/**
	 * The argument becomes the current page. Page 1 must be loaded first, because only its
	 * response sets total, and total gates further paging.
	 */
	public void requestForLeaveRecords(int page2){
		page=page2;
		pd = ProgressDialog.show(ctx, "", "正在加载...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("lrd_leaver", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("page", page);
			data.put("limit", limit);
			param.put("biz", "com.api.v1.leave.record.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://app.example/api?params="+param.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.e("response",response.toString());
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				if("0".equals(returnCode)){
					if(page==1){
						// Read only on page 1, so later pages page against the first reported
						// count.
						total = data.optInt("total");
					}
					JSONArray array = data.optJSONArray("record_items");
					List<LeaveRecords> rlist = new ArrayList<LeaveRecords>();
					for(int i=0;i<array.length();i++){
						LeaveRecords record = new LeaveRecords();
						JSONObject obj = array.optJSONObject(i);
						// Start and end times keep their first ten characters, with dashes turned
						// into dots.
						record.setStartTime(obj.optString("lrd_start_time").replace("-", ".").substring(0, 10));
						record.setEndTime(obj.optString("lrd_end_time").replace("-", ".").substring(0, 10));
						// Type "0" is shown as "事假". Every other value is shown as "病假".
						record.setType(obj.optString("lrd_type").equals("0")?"事假":"病假");
						record.setExplain(obj.optString("lrd_reason"));
						// The record counts as agreed only when lrd_is_read is "1".
						record.setAgree(obj.optString("lrd_is_read").equals("1"));
						rlist.add(record);
					}
					// The first page replaces the stored records under a new adapter. Later pages
					// append and notify the existing adapter.
					if(page==1){
						MainLogic.getIns().setLeaveRecords(rlist);
						adapter = new LeaveRecordAdapter(ctx, null);
						list.setAdapter(adapter);
					}else{
						MainLogic.getIns().addLeaveRecords(rlist);
						adapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
				}
				pd.dismiss();
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 隐藏progressDialog
				pd.dismiss();
				// Steps the page back so the failed page is requested again on the next last-row
				// event.
				if(page>1){
					page--;
				}
				if(error instanceof TimeoutError){
					HttpUtil.showToast(ctx, getResources().getString(R.string.timeouterror));
				}else if(error instanceof NetworkError || error instanceof AuthFailureError){
					HttpUtil.showToast(ctx, getResources().getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(ctx, getResources().getString(R.string.othererror));
				}
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
}
