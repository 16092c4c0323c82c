/*
 * Shows a paged list of school news and loads the next page when the last row becomes visible. The
 * constructor inflates the layout, colours the header from the "root" setting and requests page 1
 * at once. Each successful page is parsed into SchoolNewsBean objects kept in the MainLogic
 * singleton, which the item click handler reads. Page 1 replaces that list and later pages append
 * to it. Header button and item taps are passed to SchoolNewsActivity as handler messages.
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
import com.example.wk.activity.SchoolNewsActivity;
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

public class SchoolNewsListView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private RequestQueue mrq;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private SchoolNewsAdapter2 adapter;
	private ProgressDialog pd;
	/**
	 * Current page, starting at 1. It is raised before a load-more request and lowered again if
	 * that request fails, so a later scroll retries the same page.
	 */
	public int page=1;
	/**
	 * Item count reported by the server. It is read only from the page 1 response and decides
	 * whether more pages exist.
	 */
	private int total;
	private final int limit=10;
	public SchoolNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.schoolnews, this);
		
		mrq=Volley.newRequestQueue(context);
		
		initView();
		
		requestForSchoolNews();
	}

	private void initView() {
		refreshListView=(PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// More pages remain while the items loaded so far are fewer than total. With total
				// 25 and limit 10, page 1 (10) and page 2 (20) each load the next page, and at
				// page 3 (30) the no-more toast shows.
				if(page*limit < total){
					page++;
					requestForSchoolNews();
					// The pull-to-refresh indicator is reset right after the request is queued,
					// without waiting for the response.
					refreshListView.onRefreshComplete();
				}else{
					refreshListView.onRefreshComplete();
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		listView=refreshListView.getRefreshableView();
		adapter=new SchoolNewsAdapter2(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//获取ID 通过ID获取详情（position包含下拉刷新的头部，需减1）
				SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.TO_DETAIL, MainLogic.getIns().getSnb().get(position-1).getId());
			}
		});
		top=(RelativeLayout) findViewById(R.id.top);
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn=(TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		//根据学校改变背景图片
		int root=ConfigApp.getConfig().getInt("root", 0);
		switch (root) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			// Roots 1 and 2 hide the publish button, so only root 0 can send TO_SEND from this
			// view.
			rightBtn.setVisibility(View.GONE);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setVisibility(View.GONE);
			break;
		}
	}
	
	public void requestForSchoolNews() {
		pd=ProgressDialog.show(context, "", "正在加载...");
		//获取学校新闻
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		try {
			// The default here is -1, so a missing setting falls to the default branch and sends
			// the stored schoolId string. Only root 0 uses the school currently selected in
			// MainLogic.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			param.put("biz", "com.api.v1.school.news.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://school-news.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String returnCode=response.optString("code");
				String returnMessage=response.optString("message");
				JSONObject data=response.optJSONObject("data");
				// On code "0" the items array is turned into beans. A missing array gives an empty
				// list, which on page 1 still empties the shared list.
				if(returnCode.equals("0")){
					List<SchoolNewsBean> snblist=new ArrayList<SchoolNewsBean>();
					JSONArray items=data.optJSONArray("items");
					if(items!=null){
						for(int i=0;i<items.length();i++){
							SchoolNewsBean snb=new SchoolNewsBean();
							JSONObject jobj=items.optJSONObject(i);
							snb.setContent(jobj.optString("snw_content"));
							snb.setTime(jobj.optString("snw_create_time"));
							snb.setTitle(jobj.optString("snw_title"));
							snb.setId(jobj.optString("snw_id"));
							snblist.add(snb);
						}
					}
					//数据保存在单例中
					if(page==1){
						// Total is not refreshed by later pages, so the load-more check always
						// uses the page 1 figure.
						total=data.optInt("total");
						MainLogic.getIns().setSnb(snblist);
					}else{
						MainLogic.getIns().addSnb(snblist);
					}
					// Called after every successful page, including an empty one.
					adapter.notifyDataSetChanged();
				}else{
					// Undoes a rejected page so page again points to the last page that loaded;
					// page 1 is never lowered.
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
				// The same rollback as for a rejected response. It runs before the dialog closes
				// and before the toast is picked by error type.
				if (page > 1)
					page--;
				pd.dismiss();
				if(error instanceof TimeoutError){
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				} else if(error instanceof NetworkError||error instanceof AuthFailureError){
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}	
			}
		});
		mrq.add(jr);
		mrq.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn://返回
			SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.TO_BACK, null);
			break;
		case R.id.rightBtn://发布
			SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.TO_SEND, null);
			break;
		}
	}




	@Override
	protected void onDetachedFromWindow() {
		// Stops this view's own request queue when the view leaves the window.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
