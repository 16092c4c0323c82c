/*
 * Shows the current school's teachers in a pull-to-refresh list, ten per page, and lets the user
 * search by name. Paged results arrive through Volley and are stored in MainLogic's teacher list,
 * after which the adapter is created or notified. A search replaces that list through HttpUtil and
 * sets isSearch. While isSearch is set, reaching the last item loads nothing, and back reloads
 * page 1 instead of closing. Tapping a row opens OtherActivity with that teacher's usr_id.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.example.wk.adapter.TeacherListAdapter;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListForHeadActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private TeacherListAdapter adapter;
	/**
	 * The 1-based page of the latest request. It is rolled back by one when a later page fails.
	 */
	private int page = 1;
	/**
	 * The item count reported by the server, read only from page-1 responses.
	 */
	private int total;
	private final int limit = 10;
	private RequestQueue mrq;
	private ProgressDialog pd;
	private EditText searchEt;
	private ImageButton leftBtn;
	private TextView searchBtn;
	/**
	 * Set after a successful name search and cleared when back restores the full list.
	 */
	private boolean isSearch =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_list_layout);
		this.context = this;
		mrq = Volley.newRequestQueue(context);
		initView();
		reqForTeacherList();
	}
	
	private void initView(){
		pullListView = (PullToRefreshListView)findViewById(R.id.listview);
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if(isSearch){
					pullListView.onRefreshComplete();
				}else{
					// More pages exist while page*limit is below total. With total 25, pages 1 and
					// 2 cover 20 and page 3 is fetched; after that, 30 is not below 25 and the
					// toast shows.
					if(page*limit<total){
						++page;
						reqForTeacherList();
						pullListView.onRefreshComplete();
					}else{
						pullListView.onRefreshComplete();
						Toast.makeText(TeacherListForHeadActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TeacherListForHeadActivity.this,OtherActivity.class);
				// position-1 maps the row to MainLogic's teacher list, so the code treats list
				// position 1 as the first teacher.
				intent.putExtra("usr_id", MainLogic.getIns().getTeacher().get(position-1).getId());
				startActivity(intent);
			}
		});
		searchEt = (EditText)findViewById(R.id.searchcontent);
		searchBtn = (TextView)findViewById(R.id.searchback);
		searchBtn.setOnClickListener(this);
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
	}
	
	private void reqForTeacherList(){
		pd = ProgressDialog.show(context, "", "正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The current school's id scopes the query, so getCurSchool must be set before this
			// screen opens.
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.get.teacher.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,"http://admin.schoolapi.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				List<Teacher> list = new ArrayList<Teacher>();
				if(returnCode.equals("0")){
					if(data!=null){
						// total is read only on the first page, so later pages keep the first
						// count.
						if(page==1){
							total = data.optInt("total");
						}
						JSONArray items = data.optJSONArray("items");
						if(items!=null){
							for(int i=0;i<items.length();i++){
								JSONObject jobj = items.optJSONObject(i);
								Teacher teacher = new Teacher();
								teacher.setId(jobj.optString("usr_id"));
								teacher.setCourse(jobj.optString("course"));
								teacher.setGravater(jobj.optString("usr_avatar"));
								teacher.setName(jobj.optString("usr_name"));
								list.add(teacher);
							}
						}
					}
					// Page 1 replaces MainLogic's teacher list and builds a fresh adapter. Later
					// pages append to the list and only refresh the existing adapter.
					if(page==1){
						MainLogic.getIns().setTeacher(list);
						adapter = new TeacherListAdapter(context);
						listView.setAdapter(adapter);
					}else{
						MainLogic.getIns().addTeacher(list);
						adapter.notifyDataSetChanged();
					}
				}else{
					// A failed later page lowers page again so the next last-item event retries
					// it. Page 1 is never lowered.
					if (page > 1)
						page--;
					Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
				}
				pd.dismiss();
				LogUtil.e("response", response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (page > 1)
					page--;
				pd.dismiss();
				// Timeouts, network or auth failures, and all other errors each map to a different
				// toast.
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				} else if (error instanceof NetworkError||error instanceof AuthFailureError) {
					HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
		// the request carries the user token, so only the base address is logged
		LogUtil.e("url", jr.getUrl().split("\\?")[0]);
		mrq.add(jr);
		mrq.start();	
	}
	
	private void reqForSearchTeacher(String name){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			data.put("tea_name", name);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.get.teacher.name.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The search sends params as a form field through HttpUtil, not in the query string used
		// by the paged request.
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(this, null, "正在发送...");
		HttpUtil.httpExecute("http://admin.schoolapi.example/api", npList, "post", new HttpResultCallback<String>() {
			
			@Override
			public String onResult(String result) {
				// Hands back the raw response body unchanged.
				return result;
			}

			@Override
			public void onHandlerPost(String result) {
				HttpUtil.disProgress();
				JSONObject response;
				try {
					response = new JSONObject(result);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					if(returnCode.equals("0")){
						JSONObject data = response.optJSONObject("data");
						List<Teacher> list = new ArrayList<Teacher>();
						if(data!=null){
							JSONArray items = data.optJSONArray("items");
							if(items!=null){
								for(int i=0;i<items.length();i++){
									JSONObject jobj = items.optJSONObject(i);
									Teacher teacher = new Teacher();
									teacher.setId(jobj.optString("usr_id"));
									teacher.setCourse(jobj.optString("course"));
									teacher.setGravater(jobj.optString("usr_avatar"));
									teacher.setName(jobj.optString("usr_name"));
									list.add(teacher);
								}
							}
						}
						// Search results overwrite the paged list in MainLogic. The adapter is
						// created here only if no page has loaded yet.
						MainLogic.getIns().setTeacher(list);
						if(adapter==null){
							adapter = new TeacherListAdapter(context);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						// isSearch is set only on code 0, so a failed search leaves paging active.
						isSearch = true;
					}else{
						HttpUtil.showToast(TeacherListForHeadActivity.this, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context,getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// The error text is compared with one fixed message to choose the network toast.
				// Any other text gets the generic toast.
				if(error.equals("无法连接到网络，请检查您的网络环境！")){
					HttpUtil.showToast(context,getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context,getString(R.string.othererror));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.searchback:
			hideKeyboard(searchEt);
			// Blank or whitespace-only input shows a hint instead of searching.
			if(!StringUtil.isStringEmpty(searchEt.getText().toString().trim())){
				reqForSearchTeacher(searchEt.getText().toString());
			}else{
				Toast.makeText(context, "请输入要搜索的老师姓名", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back after a search restores page 1 of the full list instead of closing. isSearch is
		// cleared at once, before the reload answers.
		if(isSearch){
			page = 1;
			searchEt.setText("");
			reqForTeacherList();
			isSearch = false;
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue's dispatchers when the screen is destroyed.
		if(mrq!=null){
			mrq.stop();
		}
	}

}
