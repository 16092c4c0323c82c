/*
 * Shows a paged, pull-to-refresh list of cameras fetched from a JSON API through a Volley queue,
 * and opens viewing, time and settings screens for a row. onCreate wires the list and asks for
 * page 1. reqGetCameraList builds the request; its response handler replaces the adapter on page 1
 * or appends rows on later pages, while initData parses the items and updates total. Tapping a row
 * calls reqDetail, which asks the server to check access before starting CameraShowActivity. The
 * fields nowPage, total and loading are shared between the scroll listener and the response
 * handlers to decide whether another page is requested, and results from child screens come back
 * through onActivityResult keyed by list position.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.example.wk.adapter.CameraAdapter;
import com.example.wk.bean.Camera;
import com.example.wk.bean.CameraRq;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements CameraAdapter.CameraAdapterCallBack {
	
	/**
	 * One request queue serves both the list and the access-check calls; onDestroy stops it.
	 */
	private RequestQueue mrq;
	private ProgressDialog pd;
	private CameraAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * nowPage is the last page loaded successfully, limit is the page size sent to the server, and
	 * total is the item count reported by the last list response; total starts at 1.
	 */
	private int nowPage=1,limit=15,total=1;
	/**
	 * True while a list request is in flight; it is set just before the request is queued and
	 * cleared in both response callbacks, so reaching the list end does not queue another request
	 * meanwhile.
	 */
	private boolean loading=false;
	private ListView listView;
	private RelativeLayout top;
	private TextView wk,t_1,t_2;
	ImageButton leftBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_list);
		t_1 = (TextView) findViewById(R.id.t_1);
		t_2 = (TextView) findViewById(R.id.t_2);
		// changeTop changes the visibility of t_1 and t_2, so both must be looked up before it
		// runs.
		changeTop();
		
		mrq = Volley.newRequestQueue(this);
		// This adapter is only a placeholder; a page-1 response replaces it with a new instance
		// and sets that on the list view.
		adapter = new CameraAdapter(this);
		adapter.setAdapterCallBack(this);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Asks for the page after the last loaded one without a progress dialog;
				// reqGetCameraList itself refuses pages beyond total.
				if(!loading)
					reqGetCameraList(false, nowPage+1);
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets total before reloading; page 1 always passes the range check in
				// reqGetCameraList.
				total = 1;
				reqGetCameraList(true, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

		});
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the pull-to-refresh header occupies position 0
				String cma_id = adapter.getArrayList().get(arg2-1).getCma_id();
				String dec = adapter.getArrayList().get(arg2-1).getSca_desc();
				// The adjusted index is passed along so CameraShowActivity can report back which
				// row it was opened for.
				reqDetail(cma_id,dec,arg2-1);
			}
		});
		total = 1;
		nowPage = 1;
		reqGetCameraList(true, 1);
				
	}
	
	private void changeTop() {
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("视频监控");
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The stored role selects the header colours and which of t_1 and t_2 appear: 0 shows
		// both, 1 shows only t_1, 2 hides both but keeps their space, and any other value leaves
		// the layout defaults.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			t_1.setVisibility(View.VISIBLE);
			t_2.setVisibility(View.VISIBLE);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			t_1.setVisibility(View.VISIBLE);
			t_2.setVisibility(View.GONE);;
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			t_1.setVisibility(View.INVISIBLE);
			t_2.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		
	}

	public void reqDetail(String cma_id, final String dec,final int position) {
		
		// Asks the server whether the user may view camera cma_id. On code "0" with a data object
		// it opens CameraShowActivity with the returned ids, URL and channel plus the row's
		// description and position; otherwise it shows the server message.
		pd = ProgressDialog.show(CameraActivity.this, "", "正在验证权限...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// With more than one school, the currently selected school is used; otherwise the
			// stored school id is sent.
			if(MainLogic.getIns().getSchools().size()>1){
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			}else{
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("cma_id", cma_id);
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			// The role sent is the stored root value plus one, so root 0 is sent as 1 and a
			// missing value, defaulting to -2, is sent as -1.
			data.put("usr_role", ConfigApp.getConfig().getInt("root", -2)+1);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.monitor.cameraCheck");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The whole request is serialized JSON appended to the URL as the params query value, and
		// no body object is passed.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.wk.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());

						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");

						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							if (data != null) {
								CameraRq cameraRq = initData2(data,dec);

								Intent intent = new Intent(CameraActivity.this, CameraShowActivity.class);
								intent.putExtra("cma_id", cameraRq.getCma_id());
								intent.putExtra("cma_uid", cameraRq.getCma_uid());
								intent.putExtra("sca_des", cameraRq.getSca_desc());
								intent.putExtra("view_url", cameraRq.getView_url());
								intent.putExtra("sca_channel", cameraRq.getChannal());
								intent.putExtra("position", position);
								// Request code 111 is shared with onTimeSet; onActivityResult
								// tells results apart only by resultCode.
								startActivityForResult(intent, 111);
							}
						}else{
							Toast.makeText(CameraActivity.this, returnMessage, Toast.LENGTH_LONG).show();
						}
						// The dialog is dismissed after the branch on code, so it closes on
						// success and on server-reported errors alike.
						pd.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						pd.dismiss();
						// Volley errors map to three toast texts: timeout, network or auth
						// failure, and everything else.
						if (arg0 instanceof TimeoutError) {
							HttpUtil.showToast(CameraActivity.this, getResources().getString(R.string.timeouterror));
						} else if (arg0 instanceof NetworkError || arg0 instanceof AuthFailureError) {
							HttpUtil.showToast(CameraActivity.this, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(CameraActivity.this, getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	
	/**
	 * Requests one page of cameras; firstpage only controls whether a progress dialog is shown.
	 */
	private void reqGetCameraList(boolean firstpage,final int page) {
		// A page is allowed if it is the first, or if the items before it number fewer than total.
		// With limit 15 and total 40, page 3 passes (30 < 40) and page 4 is refused (45 >= 40),
		// which ends the refresh and shows a toast.
		if(page==1||(page-1)*limit<total){
			
		}else{
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(CameraActivity.this, "没有更多数据", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(firstpage)
		pd = ProgressDialog.show(CameraActivity.this, "", "正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			if(MainLogic.getIns().getSchools().size()>1){
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			}else{
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}
			data.put("usr_role", (ConfigApp.getConfig().getInt("root", -2)+1));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			// page and limit are sent as strings, not numbers.
			data.put("page", page+"");
			data.put("limit", limit+"");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.monitor.cameraItem");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.wk.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							if (data != null) {
								ArrayList<Camera> list = initData(data);
								// Page 1 builds a fresh adapter, so a pull-down reload drops the
								// old rows; later pages append to the existing list and notify it.
								if(page == 1){
									adapter = new CameraAdapter(CameraActivity.this);//使用新的adapter
									adapter.setAdapterCallBack(CameraActivity.this);
									adapter.setArrayList(list);
									listView.setAdapter(adapter);
								}else{
									adapter.getArrayList().addAll(list);
									adapter.notifyDataSetChanged();
								}
								// nowPage advances only after a successful response with data, so
								// a failed page is asked for again on the next scroll.
								nowPage = page;
								
							}
						}else{
							Toast.makeText(CameraActivity.this, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Both callbacks clear loading and end the refresh animation, so the list
						// can issue another request.
						loading=false;
						pd.dismiss();
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						loading=false;
						pd.dismiss();
						mPullRefreshListView.onRefreshComplete();
						if (arg0 instanceof TimeoutError) {
							HttpUtil.showToast(CameraActivity.this, getResources().getString(R.string.timeouterror));
						} else if (arg0 instanceof NetworkError || arg0 instanceof AuthFailureError) {
							HttpUtil.showToast(CameraActivity.this, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(CameraActivity.this, getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		// Marked only after the request is built, just before it is queued.
		loading=true;
		mrq.add(jr);
		mrq.start();
	}
	
	/**
	 * Copies the access-check response fields into a CameraRq, taking the description from the
	 * tapped row rather than from the response.
	 */
	private CameraRq initData2(JSONObject data,String s) {
			CameraRq cn = new CameraRq();
			cn.setCma_id(data.optString("cma_id"));
			cn.setCma_uid(data.optString("cma_uid"));
			cn.setSca_desc(s);
			cn.setView_url(data.optString("view_url"));
			cn.setChannal(data.optString("sca_channel"));
		return cn;
	}
	
	/**
	 * Parses camera_items into Camera objects in server order and, as a side effect, stores the
	 * response's total in the field the page check reads.
	 */
	private ArrayList<Camera> initData(JSONObject data) {
		// optInt yields 0 when total is absent, after which only page 1 passes the range check.
		total = data.optInt("total");
		ArrayList<Camera> cnlist = new ArrayList<Camera>();
		JSONArray jsonArray = data.optJSONArray("camera_items");
		for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			Camera cn = new Camera();
			cn.setCma_uid(jsonObject.optString("cma_uid"));
			cn.setCma_id(jsonObject.optString("cma_id"));
			cn.setSca_desc(jsonObject.optString("sca_desc"));
			cn.setEnd_date(jsonObject.optString("end_date"));
			cn.setEnd_time(jsonObject.optString("end_time"));
			cn.setStart_date(jsonObject.optString("start_date"));
			cn.setStart_time(jsonObject.optString("start_time"));
			cnlist.add(cn);
		}
		return cnlist;
	}
	
	@Override
	public void onTimeSet(int position) {
		Intent intent = new Intent(this, CameraTimeActivity.class);
		Camera cameraRq = adapter.getArrayList().get(position);
		intent.putExtra("position", position);
		intent.putExtra("camera_id", cameraRq.getCma_id());
		intent.putExtra("camera_id", cameraRq.getCma_id());
		intent.putExtra("schcmdec", cameraRq.getSca_desc());
		startActivityForResult(intent, 111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1122 is the result code that carries edited start and end dates and times; other results
		// are ignored.
		if(resultCode == 1122){
			// -1 stands for a missing position extra and skips the update.
			int po = data.getIntExtra("position", -1);
			LogUtil.e("po"+po+" camera", "requestCode:"+requestCode+" resultCode:"+resultCode);
			if(po>=0){
				Camera cameraRq = adapter.getArrayList().get(po);
				cameraRq.setStart_date(data.getStringExtra("start_date"));
				cameraRq.setEnd_date(data.getStringExtra("end_date"));
				cameraRq.setStart_time(data.getStringExtra("start_time"));
				cameraRq.setEnd_time(data.getStringExtra("end_time"));
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onObjectSet(int position) {
		Intent intent = new Intent(this, CameraSetActivity.class);
		Camera cameraRq = adapter.getArrayList().get(position);
		intent.putExtra("camera_id", cameraRq.getCma_id());
		intent.putExtra("schcmdec", cameraRq.getSca_desc());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the activity is destroyed.
		if (mrq != null) {
			mrq.stop();
		}
	}
}
