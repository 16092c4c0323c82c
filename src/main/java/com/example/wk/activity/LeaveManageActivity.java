/*
 * Lists leave records for the signed-in user with paging, and lets the user mark a record through
 * a second request. requestForLeaveRecords posts the user id, token, page and limit, and maps each
 * record_items entry to a LeaveRecords. The resulting list is stored in MainLogic, replacing the
 * old list for page 1 and appending for later pages, before LeaveRecordAdapter is built or
 * refreshed. Reaching the last visible item requests the next page. Tapping an item calls
 * requestChangeType with its position and id, and on success that record in MainLogic is flagged
 * as agreed and the list is redrawn.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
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

public class LeaveManageActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton leftBtn;
	private RelativeLayout top;
	private TextView wk;
	private Context context;
	private ProgressDialog pd;
	private RequestQueue mrq;
	private PullToRefreshListView refreshlist;
	private ListView list;
	private LeaveRecordAdapter adapter;
	/**
	 * limit is the page size, page is the next page to request, and total is the record count read
	 * from the reply to page 1.
	 */
	private int limit = 10, page = 1, total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaverecords);
		context = this;
		mrq = Volley.newRequestQueue(this);
		initView();
		requestForLeaveRecords(1);
	}

	private void initView() {
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("请假管理");
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		top.setBackgroundResource(R.drawable.a2_bg1);
		leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		refreshlist = (PullToRefreshListView) findViewById(R.id.listview);
		list = refreshlist.getRefreshableView();
		refreshlist.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Passes the field itself, which a successful load has already moved to the next
				// page.
				requestForLeaveRecords(page);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		}
	}

	public void requestForLeaveRecords(int p) {
		// The guard tests the field, not p. It stops once earlier pages cover total: with total 25
		// and limit 10, page 4 gives 30 >= 25, so only a toast appears. Page 1 always goes
		// through.
		if (page != 1 && (page - 1) * limit >= total) {
			Toast.makeText(this, getString(R.string.meiyougengduoshuju), Toast.LENGTH_SHORT).show();
			refreshlist.onRefreshComplete();
		} else {
			// This is the only place where p reaches the field, and the response listener reads
			// that field.
			page = p;
			pd = ProgressDialog.show(this, "", getString(R.string.zhengzaijiazai));

			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				// The user id and token come from the saved config, with an empty string when they
				// are missing.
				data.put("lrd_leaver", ConfigApp.getConfig().getString("Id", ""));
				data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
				data.put("page", page);
				data.put("limit", limit);
				param.put("biz", "com.api.v1.leave.record.teacher.find");
				param.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
					"http://api.example/api?params=" + param.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (page == 1) {
									// total is taken only from the first page, so later pages
									// reuse that count.
									total = data.optInt("total");
								}
								JSONArray array = data.optJSONArray("record_items");
								List<LeaveRecords> rlist = new ArrayList<LeaveRecords>();
								if (array != null && array.length() != 0) {
									LeaveRecords record = null;
									for (int i = 0; i < array.length(); i++) {
										record = new LeaveRecords();
										JSONObject obj = array.optJSONObject(i);
										record.setId(obj.optString("lrd_id"));
										// Dashes become dots and the first ten characters are
										// kept, so "2020-03-05 08:00:00" becomes "2020.03.05".
										record.setStartTime(obj.optString("lrd_start_time").replace("-", ".")
												.substring(0, 10));
										record.setEndTime(obj.optString("lrd_end_time").replace("-", ".")
												.substring(0, 10));
										// A lrd_type of "0" gets one string resource, and any
										// other value gets the other.
										record.setType(obj.optString("lrd_type").equals("0") ? getString(R.string.shijia)
												: getString(R.string.bingjia));
										record.setExplain(obj.optString("lrd_reason"));
										// agree is true only when lrd_is_read equals "1".
										record.setAgree(obj.optString("lrd_is_read").equals("1"));
										record.setName(obj.optString("usr_name"));
										rlist.add(record);
									}
								}
								if (page == 1) {
									MainLogic.getIns().setLeaveRecords(rlist);
								} else {
									MainLogic.getIns().addLeaveRecords(rlist);
								}
								// Page 1 creates a new adapter whose click callback looks up the
								// record id by position in the MainLogic list. Later pages only
								// notify the existing adapter.
								if (page == 1) {
									adapter = new LeaveRecordAdapter(LeaveManageActivity.this,
											new LeaveRecordAdapter.ClickCallBack() {
												@Override
												public void onItemClick(int p) {
													requestChangeType(p, MainLogic.getIns().getLeaveRecords().get(p).getId());
												}
											});
									list.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								// page advances only after a successful reply, so a failed page is
								// requested again next time.
								page++;
							} else {
								Toast.makeText(LeaveManageActivity.this, returnMessage, Toast.LENGTH_LONG).show();
							}
							pd.dismiss();

							// The pull-to-refresh state is reset on success, on a server error and
							// in the error listener alike.
							refreshlist.onRefreshComplete();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pd.dismiss();
							refreshlist.onRefreshComplete();
							// A timeout gets its own message, network and authentication failures
							// share one, and all other errors get a third.
							if (error instanceof TimeoutError) {
								HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
							} else if ((error instanceof NetworkError) || (error instanceof AuthFailureError)) {
								HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context, getResources().getString(R.string.othererror));
							}
						}
					});
			mrq.add(jr);
			mrq.start();
		}
	}
	
	/**
	 * Sends the record id along with the user id, the "newId" account value and the token under
	 * the modify biz. The position po is used only after success, to update the local copy.
	 */
	public void requestChangeType(final int po,String lrd_id){
		pd = ProgressDialog.show(this, "", "正在请求...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("lrd_id", lrd_id+"");
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.leave.record.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						response.optJSONObject("data");
						if (returnCode.equals("0")) {
							// On code "0", the record at po in the shared MainLogic list is marked
							// agreed and the adapter redraws it.
							MainLogic.getIns().getLeaveRecords().get(po).setAgree(true);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(LeaveManageActivity.this, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError) || (error instanceof AuthFailureError)) {
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		mrq.add(jr);
		mrq.start();
	}

}
