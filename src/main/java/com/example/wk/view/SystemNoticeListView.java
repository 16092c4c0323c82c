/*
 * Shows a paged, pull-to-refresh list of system notices fetched from the server. The constructor
 * builds the view and asks for page 1. Pulling down resets to page 1, and reaching the last row
 * asks for the next page while page*limit is below the total the server reported. Each reply is
 * parsed into SystemNotice objects and stored in the list shared through MainLogic, which page 1
 * replaces and later pages extend, and then the adapter is refreshed. Row clicks and the back
 * button go to SystemNoticeMainActivity's handler as messages 1001 and 1000.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.activity.SystemNoticeMainActivity;
import com.example.wk.adapter.SystemNoticeAdapter;
import com.example.wk.bean.SystemNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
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

public class SystemNoticeListView extends RelativeLayout implements View.OnClickListener, GetBitmapCallBack{

	private RelativeLayout top;
	private ImageButton leftBtn;
	private PullToRefreshListView mPullRefreshListView;
	private SystemNoticeAdapter adapter;
	private Context context;
	private ListView listView;
	/**
	 * page is the 1-based page last requested, and total is the item count from the latest
	 * successful reply. Both drive the load-more check.
	 */
	private int page = 1,total = 0;
	/**
	 * Page size sent as limit: 15 notices per request.
	 */
	private final int limit = 3*5;
	
	
	public SystemNoticeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.systemnotice_list, this);
		initView();
		requestForNoticeList();
	}
	private void initView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new SystemNoticeAdapter(context);
		listView.setAdapter(adapter);
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
		}
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1, so the reply clears the shared list before
				// adding to it.
				page = 1;
				requestForNoticeList();
				mPullRefreshListView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.onRefreshComplete();
			}});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Example with limit 15 and total 40: page 1 gives 15 < 40 and loads page 2, and
				// page 2 gives 30 < 40 and loads page 3. Page 3 gives 45, which is not below 40,
				// so the no-more-data toast shows.
				if (page*limit < total) {
					page++;
					requestForNoticeList();
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();				}
			}});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh library adds a header row to the ListView, so position minus
				// one is the index into the shared notice list. For example, row position 1 maps
				// to notice 0.
				SystemNoticeMainActivity.sendHandlerMessage(1001, position-1);
			}});
	}
	/**
	 * Builds a JSON object with a biz method name and a data object holding paging, role and
	 * token. It sends that object as the single form field params in a POST while a progress
	 * dialog is shown.
	 */
	private void requestForNoticeList() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("limit", limit);
			// The role sent is the stored root value plus one: root 0 sends 1, root 2 sends 3, and
			// a missing key sends 0.
			data.put("usr_role", ConfigApp.getConfig()
					.getInt("root", -1) + 1);
			data.put("page", page);
			data.put("usr_token", ConfigApp.getConfig().getString(
					"userToken", ""));
			param.put("biz", "com.api.v1.notice.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://admin.service.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// The progress dialog opened before the request is closed first, whatever
						// the reply contains.
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							// Only code "0" counts as success; any other code shows the server's
							// message as a toast.
							if (returnCode.equals("0")) {		
								if (data != null) {
									total =  data.optInt("total");
									List<SystemNotice> list = new ArrayList<SystemNotice>();
									JSONArray items = data
											.optJSONArray("items");
									if (items != null) {
										for (int i = 0; i < items.length(); i++) {
											SystemNotice sn = new SystemNotice();
											JSONObject obj = items
													.optJSONObject(i);
											sn.setTitle(obj
													.optString("sne_title"));
											sn.setContent(obj
													.optString("sne_content"));
											sn.setId(obj.optString("sne_id"));
											sn.setTime(StringUtil.subString(obj.optString("sne_create_time"),0,10));
											list.add(sn);
										}
										// Page 1 replaces the shared list and later pages append
										// to it. A reply without an items array leaves both the
										// list and the adapter untouched.
										if (page == 1) {
											MainLogic.getIns()
													.getSystemNoticeList()
													.clear();
										}
										MainLogic.getIns()
												.getSystemNoticeList()
												.addAll(list);
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								// On a failed reply the page counter steps back, so the next
								// last-row event asks for the same page again. Page 1 is never
								// decremented.
								if (page > 1) {
									page--;
								}
								Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						// A transport failure rolls back the page counter the same way as a failed
						// reply code.
						if (page > 1) {
							page--;
						}
						// The error text is compared to one fixed network message. A match shows
						// the network-error string, and anything else shows the general error
						// string.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			SystemNoticeMainActivity.sendHandlerMessage(1000, null);
			break;

		default:
			break;
		}
	}
	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		
	}
	@Override
	public void onDeleteBitmap(int position) {
		
	}
	@Override
	public void onBigImage() {
		
	}
}
