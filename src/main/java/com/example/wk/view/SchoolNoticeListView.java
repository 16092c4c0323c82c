/*
 * Shows a paged list of school notices with pull-to-refresh and loads the first page as soon as it
 * is built. Each reply is turned into SchoolNewsBean items and kept in MainLogic's shared list:
 * page 1 replaces it and later pages append to it. The adapter is then notified, and item clicks
 * read the same shared list to pick the notice id. The public page counter and the total taken
 * from the page-1 reply decide whether reaching the last item fetches another page. Back and the
 * optional right button send messages to SchoolNoticeActivity.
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.SchoolNoticeActivity;
import com.example.wk.adapter.SchoolNewsAdapter2;
import com.example.wk.bean.SchoolNewsBean;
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

public class SchoolNoticeListView extends RelativeLayout implements View.OnClickListener{
	private Context context ;
	private PullToRefreshListView refreshListView;
	private ListView listView ;
	private SchoolNewsAdapter2 adapter;
	private RelativeLayout top;
	private RequestQueue mrq ;
	/**
	 * Page to request next; it starts at 1 and is raised only by the last-item listener.
	 */
	public int page =1;
	private final int limit = 10;
	/**
	 * Set only from the page-1 reply, so later pages never change it.
	 */
	private int total ;
	private TextView wk,rightBtn;
	private ImageButton leftBtn ;
	private ProgressDialog pd ;
	public SchoolNoticeListView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		LayoutInflater.from(context).inflate(R.layout.schoolnews, this);
		mrq = Volley.newRequestQueue(context);
		initView();
		// Runs after initView because the reply handler notifies the adapter that initView
		// creates.
		requestForSchoolNotice();
	}
	private void initView(){

		wk = (TextView) findViewById(R.id.wk);
		wk.setText("最新公告");
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Assumes ten rows per page. With total 25: page 1 gives 10<25 and loads page 2,
				// page 2 gives 20<25 and loads page 3, and page 3 gives 30, which is not below 25,
				// so it shows the no-more toast.
				if (page * 10 < total) {
					page += 1;
					requestForSchoolNotice();
					refreshListView.onRefreshComplete();
				} else {
					refreshListView.onRefreshComplete();
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
			
		listView = refreshListView.getRefreshableView();
		adapter = new SchoolNewsAdapter2(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Subtracts one from the clicked position to index MainLogic's list and sends that
				// notice's id with message 1001.
				SchoolNoticeActivity.sendHandlerMessage(1001, MainLogic.getIns().getSnb().get(arg2-1).getId());
			}
		});
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		// Only root 0 shows the right button and gives it the brown background; roots 1 and 2 hide
		// it.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setVisibility(View.VISIBLE);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.GONE);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 学校公告列表请求
	 */
	public void requestForSchoolNotice() {
		pd = ProgressDialog.show(context, "", "正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Root 0 takes the school from MainLogic's current school. Any other value, including
			// the -1 default, uses the stored "schoolId" string, which is empty when unset.
			switch (ConfigApp.getConfig().getInt("root",-1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			// page and limit are sent with every request, so the server returns one slice of ten.
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.notice.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,"http://admin.notice-service.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							List<SchoolNewsBean> snblist = new ArrayList<SchoolNewsBean>();
							JSONArray items = data.optJSONArray("items");
							// A missing items array leaves snblist empty, and an empty list still
							// replaces or extends the shared list.
							if(null!=items){
								for(int i=0;i<items.length();i++){
									SchoolNewsBean snb = new SchoolNewsBean();
									JSONObject jobj = items.optJSONObject(i);
									snb.setContent(jobj.optString("snc_content"));
									snb.setTime(jobj.optString("snc_create_time"));
									snb.setTitle(jobj.optString("snc_title"));
									snb.setId(jobj.optString("snc_id"));
									snblist.add(snb);
								}
							}
							// Page 1 resets both total and the shared list, so a new first-page
							// load drops the rows that were appended before.
							if(page==1){
								total = data.optInt("total");
								MainLogic.getIns().setSnb(snblist);
							}else{
								MainLogic.getIns().addSnb(snblist);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Dismissed after both branches; the error listener dismisses it on its
						// own.
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Errors map to three messages: timeout, network (including auth failure)
						// and a generic fallback.
						if(error instanceof TimeoutError){
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						}else if(error instanceof NetworkError||error instanceof AuthFailureError){
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						}else{// 返回错误
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		// start() is called again so the queue works after onDetachedFromWindow has stopped it.
		mrq.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			SchoolNoticeActivity.sendHandlerMessage(SchoolNoticeActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:
			// Message code 1002 is posted with no payload; this is the only use of the right
			// button here.
			SchoolNoticeActivity.sendHandlerMessage(1002, null);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
