/*
 * Shows a paged, searchable list of teacher attendance records for the current school inside a
 * RelativeLayout. Construction wires the views and requests page 1 with an empty name. Scrolling
 * to the last item asks for the next page while page*limit is below total, and the search button
 * resets paging and asks for page 1 of the typed name. Each response is parsed into AttendanceBean
 * objects kept in MainLogic's shared attendance list: page 1 replaces that list and installs a new
 * adapter, and later pages append to it and notify the adapter. The fields page, total and
 * searchStr are shared by the scroll listener, the click handler and the response callbacks.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.HeadAttendanceTeacherAcitivity;
import com.example.wk.adapter.AttendanceListAdapter;
import com.example.wk.bean.AttendanceBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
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

public class AttendanceTeahcerListView extends RelativeLayout implements OnClickListener {

	
	private RelativeLayout top;
	private ImageView main;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView wk;
	/**
	 *  这个view 包括一个 列表， 一个搜索框
	 */
	private ListView list;
	private PullToRefreshListView refreshlist;
	private TextView searchBtn;
	private EditText searchEt;
	private AttendanceListAdapter adapter;
	
	private Context context;
	/**
	 * Page number, counted from 1; it is raised before a next-page request and lowered again if
	 * that request fails, so it tracks the last page asked for.
	 */
	private int page=1;
	private final int limit=20;
	/**
	 * Set only from a page-1 response; a search resets it to 0.
	 */
	private int total;
	/**
	 * Name of the current search, which the callbacks compare with the name their request was sent
	 * for.
	 */
	private String searchStr="";
	
	public AttendanceTeahcerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.attendanceteacherlist, this);
		this.context = context;
		initView();
		reqForAttendList("");
		
	}
	
	private void initView(){
		wk = (TextView)findViewById(R.id.wk);
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		refreshlist = (PullToRefreshListView)findViewById(R.id.listView);
		list = refreshlist.getRefreshableView();
		refreshlist.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with limit 20 and total 45, pages 1 and 2 give 20 and 40, both below
                // 45, so page 3 is fetched; at page 3, 60 is not below 45, so the toast shows
                // instead. Until a page-1 response arrives, total is 0 and no further page is
                // asked for.
                if(page*limit<total){
                	page++;
                	reqForAttendList(searchStr);
                    refreshlist.onRefreshComplete();
                }else{
                	refreshlist.onRefreshComplete();
                	Toast.makeText(context, context.getString(R.string.meiyougengduoshuju), Toast.LENGTH_SHORT).show();
                }
            }
        });

		searchBtn = (TextView)findViewById(R.id.searchback);
		searchBtn.setOnClickListener(this);
		searchEt = (EditText)findViewById(R.id.searchcontent);
	}
	
	
	/**
	 * Builds a JSON envelope of a biz method name and a data object (school id, name filter, page,
	 * limit, user token) and posts it as one "params" form field. The current school in MainLogic
	 * must be set before the first call.
	 */
	private void reqForAttendList(String username){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			data.put("usr_name", username);
			data.put("page", page);
			data.put("limit", limit);
			data.put(
					"usr_token",
					ConfigApp.getConfig().getString("userToken",
							""));
			param.put("biz",
					"com.api.v1.punch.record.headmaster.teacher.find");
			param.put("data", data);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());

		npList.add(bn);

		if (page == 1) {
			HttpUtil.showProgress(context, null, "正在发送...");
		}

		HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
		// These copies hold the request's own page and name, because the fields can change while
		// the request is in flight.
		final int reqPage = page;
		final String reqName = username;
		HttpUtil.httpExecute("https://api.example/api", npList,
				"post", new HttpResultCallback<String>() {

					
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String result) {
						HttpUtil.disProgress();
						// A response for a page past the current one, or for a name other than the
						// current search, is dropped so it cannot mix into the list now shown.
						if (reqPage > page || !reqName.equals(searchStr)) {
							return;
						}
						try {
							JSONObject response = new JSONObject(result);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");

							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data != null) {
									List<AttendanceBean> attendanceLists = new ArrayList<AttendanceBean>();
									// Only page 1 refreshes total; later pages keep the count from
									// the first page.
									if(page==1){
										total = data.optInt("total");
									}
									JSONArray array = data.optJSONArray("items");
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array.optJSONObject(i);
										AttendanceBean entity = new AttendanceBean();
										String lrd_type = jsonObject.optString("lrd_type");
										entity.setLrd_type(lrd_type);
										entity.setName(jsonObject.optString("usr_name"));
										entity.setPrd_in(jsonObject.optString("prd_in"));
										entity.setPrd_out(jsonObject.optString("prd_out"));
										entity.setUsr_avatar(jsonObject.optString("usr_avatar"));
										entity.setId(jsonObject.optString("usr_id"));
										entity.setCard_num(jsonObject.optString("prd_card_no"));
										// The date is the device's current date from DateUtil, not
										// a value read from the response.
										entity.setDateTime(DateUtil.getNowDate());
										attendanceLists.add(entity);
									}
									
									// Page 1 replaces the shared list in MainLogic and builds a
									// new adapter from the context alone; later pages append to
									// that same list and only notify the existing adapter.
									if(page==1){
										 MainLogic.getIns().setAttendanceLists(attendanceLists);
										 adapter = new AttendanceListAdapter(context);
										 list.setAdapter(adapter);
									}else{
										 MainLogic.getIns().getAttendanceLists().addAll(attendanceLists);
										 adapter.notifyDataSetChanged();
									}
									
								}
							}else{
								// Any code other than "0" shows the server's message and leaves
								// the list unchanged.
								Toast.makeText(context,returnMessage,Toast.LENGTH_LONG).show();
							}

							
							if (page == 1) {
								HttpUtil.disProgress();
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						LogUtil.e("error", error.toString());
						// Lowers page only when the failed request is still the current next-page
						// request, so the next scroll to the end retries the same page; page 1 is
						// never lowered.
						if (reqPage == page && reqName.equals(searchStr) && page > 1) {
							page--;
						}
						if (page == 1) {
							HttpUtil.disProgress();
						}
						// A match with this fixed error text shows the netwrokerror string, and
						// any other error shows othererror.
						if(error.equals("无法连接到网络，请检查您的网络环境！")){
							HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
						}else{
							HttpUtil.showToast(context,getResources().getString(R.string.othererror));
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// The left and right buttons only forward codes 1000 and 1002 to the host activity's
		// handler.
		switch(v.getId()){
			case R.id.leftBtn:
				HeadAttendanceTeacherAcitivity.sendHandlerMessage(1000, null);
				break;
			case R.id.rightBtn:
				HeadAttendanceTeacherAcitivity.sendHandlerMessage(1002, null);
				break;
			case R.id.searchback:
				// A search resets paging so that page 1 of the new name is fetched and total is
				// read again; searchStr is set before the request so its callback accepts the
				// response.
				page = 1;
				total = 0;
				searchStr = searchEt.getText().toString();
				// The cast on the next line needs the view's context to be a
				// HeadAttendanceTeacherAcitivity.
				reqForAttendList(searchEt.getText().toString());
				((HeadAttendanceTeacherAcitivity)context).hideKeyboard(searchEt);
				break;
		}
	}
}
