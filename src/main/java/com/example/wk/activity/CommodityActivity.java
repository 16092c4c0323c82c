/*
 * Shows the store's goods in one pull-to-refresh list whose adapter a radio group switches between
 * physical items and virtual items. reqForCommodityList posts the user, account and school ids,
 * splits the returned items by type into the two shared lists held by MainLogic, and tells both
 * adapters to redraw. Tapping a row opens the detail screen with the bean from the list that
 * matches the checked radio button. When that screen or the cart returns result code 3 for request
 * 10005, the goods are fetched again. The header colours follow the saved "root" setting.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.example.wk.adapter.CommodityActualAdapter;
import com.example.wk.adapter.CommodityVirtualAdapter;
import com.example.wk.bean.CommodityActualBean;
import com.example.wk.bean.CommodityVirtualBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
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

public class CommodityActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private Intent intent;
	private RadioGroup rg;
	private RadioButton actual; 
	private RadioButton virtual;
	private CommodityActualAdapter adapter1;
	private ProgressDialog pd;
	private CommodityVirtualAdapter adapter2;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private RequestQueue mrq;
	private ImageButton rightBtn;
	private ImageButton leftBtn;
	private RelativeLayout top;
	private static Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_layout);
		context=this;
		// One request queue per screen; it must exist before reqForCommodityList runs and is
		// stopped in onDestroy.
		mrq= Volley.newRequestQueue(context);
		initView();
		reqForCommodityList();
	}

	public void initView() {
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		top = (RelativeLayout)findViewById(R.id.top);
		//下拉刷新
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		// Adapters and the click listener go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		listView = refreshView.getRefreshableView();
		adapter1 = new CommodityActualAdapter(context);
		adapter2 = new CommodityVirtualAdapter(context);
		rg =(RadioGroup)findViewById(R.id.rg);
		actual = (RadioButton)findViewById(R.id.actual);
		virtual = (RadioButton)findViewById(R.id.virtual);
		// The physical tab starts checked; the listener is attached only afterwards, so this call
		// fires nothing, which is why adapter1 is also set by hand below.
		rg.check(R.id.actual);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the adapter is swapped; both adapters stay built, so switching tabs needs
				// no new request.
				switch(checkedId){
				case R.id.actual:
					listView.setAdapter(adapter1);
					break;
				case R.id.virtual:
					listView.setAdapter(adapter2);
					break;
				}
			}
		});
		listView.setAdapter(adapter1);
		// Reaching the last row just closes any refresh indicator; no further page is loaded.
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				refreshView.onRefreshComplete();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, CommodityDetailActivity.class);
				Bundle b = new Bundle();
				if(rg.getCheckedRadioButtonId()==R.id.actual){
					// position is one higher than the list index because the refreshable list's
					// first row is its header, so row 1 maps to index 0; the checked radio button
					// decides which shared list is read.
					b.putSerializable("cb", MainLogic.getIns().getActualList().get(position-1));
				}else{
					b.putSerializable("cb", MainLogic.getIns().getVirtualList().get(position-1));
				}
				// The detail screen shows its buy bar only when this flag is true.
				b.putBoolean("isShowbottom", true);
				intent.putExtras(b);
				// Request code 10005 is what onActivityResult checks before reloading the goods.
				startActivityForResult(intent, 10005);
			}
		});
		
		// Theme index saved in config: 0, 1 and 2 pick brown, blue and red header art; a missing
		// value reads as -1 and, like any other value, keeps the layout's default look.
		int i = ConfigApp.getConfig().getInt("root", -1);
		switch(i){
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatch threads so no response is handled after the screen
		// is gone.
		mrq.stop();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			// The cart screen shares request code 10005, so a result of 3 from it also triggers a
			// reload.
			intent = new Intent(context,ShopCartActivity.class);
			startActivityForResult(intent, 10005);
			break;
		}
	}
	
	/**
	 * Returns false for a null or empty name, true when the package manager knows the package,
	 * including ones flagged as uninstalled, and false when the lookup throws
	 * NameNotFoundException.
	 */
	public boolean checkPackage(String packageName)
	{
	    PackageManager pm = getPackageManager();
	    boolean recever = true;
	    if(packageName == null || "".equals(packageName))
	        return false;
	    try {
	    	pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	    } catch (PackageManager.NameNotFoundException e) {
	        recever = false;
	    }
	   return recever; 
	}
	
	public void reqForCommodityList(){
		// The dialog opened here is dismissed on every path: after parsing, after a failing code,
		// and in the error listener.
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Missing ids are sent as empty strings rather than leaving the field out.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			param.put("biz","com.api.v1.store.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON parameter travels in the query string of a POST request that has no body.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://admin.shop-service.example/api?params=" + param.toString()
				, null, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success; any other code shows the server's
						// message and leaves both lists as they were.
						if(returnCode.equals("0")){
							if(data!=null){
								JSONArray items = data.optJSONArray("items");
								List<CommodityVirtualBean> vlist = new ArrayList<CommodityVirtualBean>();
								List<CommodityActualBean> alist = new ArrayList<CommodityActualBean>();
								if(items!=null){
								for(int i = 0;i<items.length();i++){
									JSONObject obj = items.optJSONObject(i);
									// Type 1 items become virtual goods, type 2 physical goods;
									// any other type is skipped.
									if(obj.optInt("type")==1){
										CommodityVirtualBean db = new CommodityVirtualBean();
										db.setId(obj.optString("sim_id"));
										db.setName(obj.optString("sim_name"));
										db.setPrice(obj.optDouble("ssi_price",0));
										// State is true when the fee status field reads as the
										// text "0".
										db.setState(obj.optString("sim_fee_stt").equals("0"));
										db.setEffectTime(obj.optString("sch_effect_time"));
										db.setExpireTime(obj.optString("sch_expire_time"));
										db.setType(obj.optInt("type"));
										db.setContent(obj.optString("ssi_desc"));
										JSONArray imgs = obj.optJSONArray("pho_items");
										if(imgs!=null){
											for(int j = 0;j < imgs.length();j++){
												db.getImgs().add(imgs.optJSONObject(j).optString("url"));
												// The first picture also becomes the thumbnail;
												// later ones only join the gallery list.
												if(j==0){
													db.setShowImg(imgs.optJSONObject(j).optString("url"));
												}
											}
										}
										// A virtual item is kept when it has no expiry date or
										// when its expiry date is not before today; an item
										// expiring today stays, one that expired yesterday is
										// dropped.
										if(!StringUtil.isStringEmpty(db.getExpireTime())){
											if(!DateUtil.before(db.getExpireTime(), DateUtil.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd")){
												vlist.add(db);
											}
										}else{
											vlist.add(db);
										}
									}else if(obj.optInt("type")==2){
										CommodityActualBean db = new CommodityActualBean();
										db.setId(obj.optString("sim_id"));
										db.setName(obj.optString("sim_name"));
										db.setPrice(obj.optDouble("ssi_price",0));
										// Here the fee status is read as a number, so state is
										// true when it equals 0.
										db.setState(obj.optInt("sim_fee_stt")==0);
										db.setEffectTime(obj.optString("sch_effect_time"));
										db.setExpireTime(obj.optString("sch_expire_time"));
										db.setType(obj.optInt("type"));
										db.setContent(obj.optString("ssi_desc"));
										db.setContent(obj.optString("ssi_desc"));
										JSONArray imgs = obj.optJSONArray("pho_items");
										if(imgs!=null){
											for(int j = 0;j < imgs.length();j++){
												db.getImgs().add(imgs.optJSONObject(j).optString("url"));
												if(j==0){
													db.setShowImg(imgs.optJSONObject(j).optString("url"));
												}
											}
										}
										// Physical goods are added without any expiry check.
										alist.add(db);
									}
								}
								}
								// Clearing and refilling keeps the same list objects in MainLogic;
								// when data has no items array, both lists end up empty.
								MainLogic.getIns().getActualList().clear();
								MainLogic.getIns().getVirtualList().clear();
								MainLogic.getIns().getActualList().addAll(alist);
								MainLogic.getIns().getVirtualList().addAll(vlist);
								// Both adapters are notified since either one may be on screen.
								adapter1.notifyDataSetChanged();
								adapter2.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Timeouts, network or auth failures, and all other errors each get their
						// own message.
						if(error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						} else if(error instanceof NetworkError || error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	
	@Override
	public void onBackPressed() {
		// Going back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 for request 10005 is the signal from the detail or cart screen to refetch
		// the goods.
		if(requestCode==10005&&resultCode==3){
			reqForCommodityList();
		}
	}
	
}
