/*
 * Shows the paged weekly-plan history for a class in a pull-to-refresh list and returns the tapped
 * row as the activity's result code. reqForDishList posts a find request through a Volley queue
 * owned by the activity. Each successful response fills the shared MainLogic dish list, replacing
 * it for page 1 and appending to it for later pages. Reaching the last visible row asks for the
 * next page while page*limit is below the total reported with the first page. Back press returns
 * -1, and the colours of the top bar follow the stored root value.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.DishNewAdapter;
import com.example.wk.bean.DishBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView ;
	private DishNewAdapter adapter;
	private RelativeLayout top;
	private TextView wk;
	private ImageButton leftBtn;
	/**
	 * Page number starting at 1. It is advanced before a next-page request and rolled back when
	 * that request fails.
	 */
	private int page = 1;
	/**
	 * Total item count, taken only from the page-1 response.
	 */
	private int total = 0;
	private final int  limit = 20;
	private ProgressDialog pd;
	private Context context;
	private PullToRefreshListView refreshView;
	private RequestQueue mrq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dishlist_layout);
		context = this;
		//添加队列
		mrq = Volley.newRequestQueue(context);
		initView();
		reqForDishList();
	}
	public void initView(){
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		top = (RelativeLayout)findViewById(R.id.top);
		refreshView = (PullToRefreshListView)findViewById(R.id.listview);
		listView = refreshView.getRefreshableView();
		adapter = new DishNewAdapter(context);
		listView.setAdapter(adapter);
		wk = (TextView)findViewById(R.id.wk);
		wk.setText("周计划历史");
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				// With limit 20 and total 45, pages 2 and 3 are loaded, because 20 and 40 are
				// below 45. At page 3, 60 is not below 45, so the no-more-data toast shows.
				if(page*limit<total)
				{
					page++;
					reqForDishList();
					// The refresh indicator is cleared at once, without waiting for the response.
					refreshView.onRefreshComplete();
				}
				else
				{
					refreshView.onRefreshComplete();
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}		
			}
		
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position minus one becomes the result code, so position 1 gives result 0.
				// Back press uses -1 instead.
				setResult(arg2-1);
				finish();
			}
			
		});
		// Root values 0, 1 and 2 pick the brown, blue and red top bars. Any other value, including
		// the -1 default, keeps the layout's own backgrounds.
		switch(ConfigApp.getConfig().getInt("root", -1))
		{
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		mrq.stop();
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		}
	}
	
	public boolean  checkPackage(String packageName){
		// Returns false for a null or empty name without querying the package manager. Otherwise
		// it returns true only if the system finds the package, and GET_UNINSTALLED_PACKAGES lets
		// uninstalled packages that kept their data count as well.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	//请求周计划列表
	public void reqForDishList() {
		// The dialog is dismissed in both the response listener and the error listener.
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			if (ConfigApp.getConfig().getInt("root", 0) != 0) {
				// root 不为 0 时使用配置中的 classId
				data.put("ccs_class_id",
						ConfigApp.getConfig().getString("classId", ""));
			} else {
				// The current class id is turned into a string here by appending an empty string.
				data.put("ccs_class_id", MainLogic.getIns().getCurClass()
						.getId() + "");
			}

			data.put("usr_id",
					ConfigApp.getConfig().getString("Id", ""));// 用户id
			data.put("page", page);
			data.put("limit", limit);
			param.put("biz", "com.api.v3.course.schedule.find");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All parameters are carried in the URL query string as params followed by the JSON, and
		// the body is null.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Request.Method.POST, "http://wk-server.example/api" + "?params="
						+ param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// A "0" code with no data object leaves the list unchanged but still
						// closes the dialog.
						if (returnCode.equals("0")) {
							// 请求成功
							if(data!=null)
							{
								JSONArray items = data.optJSONArray("items");
								List<DishBean> list = new ArrayList<DishBean>();
								// Total is refreshed only on page 1, so later pages keep comparing
								// against that first count.
								if(page==1)
								{
									total = data.optInt("total");
								}
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										JSONObject obj = items.optJSONObject(i);
										DishBean db = new DishBean();
										db.setTitle(obj.optString("ccs_title"));//标题
										db.setTime(StringUtil.subString(obj.optString("ccs_create_time"),0,19));//显示时间
										db.setId(obj.optString("ccs_id"));//id
										db.setFile(obj.optString("csf_file"));//文件id
										list.add(db);
									}
								}							
								if(page==1)
								{
									MainLogic.getIns().getDishlist().clear();
									MainLogic.getIns().getDishlist().addAll(list);
									// Setting the adapter again after page 1 is replaced redraws
									// the list from the top. Later pages only notify the adapter
									// of the change.
									listView.setAdapter(adapter);
								}
								else
								{
									MainLogic.getIns().getDishlist().addAll(list);
									adapter.notifyDataSetChanged();
								}
							
							}
						} else {
							// A failed page request undoes the page++ from onLastItemVisible, so
							// the same page is asked for next time. Page 1 is never decremented.
							if (page > 1)
								page--;
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
									.show();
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
						// Timeouts, network or auth failures, and any other Volley error each get
						// their own toast text.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context,getResources().getString(R.string.timeouterror));
						}
						else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	@Override
	public void onBackPressed() {
		// -1 marks that no row was chosen, while a tapped row returns its index instead.
		setResult(-1);
		finish();
	}	
}
