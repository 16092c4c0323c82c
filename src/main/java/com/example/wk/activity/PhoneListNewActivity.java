/*
 * Activity that shows a contact directory grouped into expandable sections, with a text filter
 * over a flat copy of the same contacts. onCreate binds the views, creates a Volley queue and
 * posts one request; a successful response goes through initData, which fills both phoneGroups for
 * the expandable list and dataList for search. Typing in the search box filters dataList into a
 * second list shown over the directory. Back presses close the menu overlay first, then the search
 * results, and only then leave the screen.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.example.wk.adapter.PhoneAdapter;
import com.example.wk.adapter.PhoneListAdapter;
import com.example.wk.bean.ChildPhone;
import com.example.wk.bean.PhoneBean;
import com.example.wk.bean.PhoneGroup;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the back button, the dim overlay and the cancel label are all routed to onClick below.
 */
public class PhoneListNewActivity extends BaseActivity implements View.OnClickListener{

	private ExpandableListView expandablelistview;
	private ExpandableListAdapter adapter;
	/**
	 * Replaced with a new list on every initData call, so it must be filled before
	 * PhoneListAdapter is built from it.
	 */
	private ArrayList<PhoneGroup> phoneGroups;
	private ProgressDialog pd;
	private RequestQueue mrq;
	private Context context;
	private ImageButton leftBtn;
	private RelativeLayout menuRel;
	private TextView cancelBtn;
	private TextView menuBtn1;
	private TextView menuBtn2;
	private RelativeLayout top,zhebi;
	private EditText searchEt;
	private PhoneAdapter adapter2;
	private ListView listView2;
	/**
	 * Flat list read by getSearch; initData clears and refills it in place rather than replacing
	 * the reference.
	 */
	private List<PhoneBean> dataList = new ArrayList<PhoneBean>();
	/**
	 * Receives messages but handles none of them.
	 */
	public final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_list);

		context = this;
		// Views are bound before the request is sent because the response callback uses
		// expandablelistview, and mrq is created before reqForPhones because that method adds to
		// it.
		initView();
		mrq = Volley.newRequestQueue(this);
		
		reqForPhones();
	}
	
	/**
	 * Builds one "leader" group when leader_items exists, plus one group per school entry in
	 * sch_teacher_items; e.g. 2 leaders and 3 schools give 4 groups. Each person becomes a
	 * ChildPhone holding every number from mobile_items and a PhoneBean for search; the same
	 * PhoneBeans are also returned.
	 */
	private List<PhoneBean> initData(JSONObject _data){

		List<PhoneBean> list = new ArrayList<PhoneBean>();
		phoneGroups = new ArrayList<PhoneGroup>();
		// 获取领导
		JSONArray array_leader = _data.optJSONArray("leader_items");
		if(array_leader != null){
			PhoneGroup group = new PhoneGroup();
			group.setSch_name("领导");
			// The group count is the array length, so it matches the number of children added
			// below.
			group.setNumber(array_leader.length());
			PhoneBean pb;
			
			for(int i=0;i<array_leader.length();i++){

				ChildPhone childPhone = new ChildPhone();
				// A person without mobile_items still gets a ChildPhone, just with an empty number
				// list.
				JSONArray array_phone = array_leader.optJSONObject(i).optJSONArray("mobile_items");
				if(array_phone != null){
					for(int j=0;j<array_phone.length();j++){

						childPhone.getUsr_mobile().add(
								array_phone.optJSONObject(j).optString("usr_mobile"));

					}
				}

				childPhone.setUsr_name(array_leader.optJSONObject(i).optString("usr_name"));
				group.getChildPhones().add(childPhone);
				
				pb = new PhoneBean();
				// The searchable phone is the person's own usr_mobile field, not the mobile_items
				// numbers, and optString yields an empty string when it is absent.
				pb.setPhone(array_leader.optJSONObject(i).optString("usr_mobile"));
				pb.setName(array_leader.optJSONObject(i).optString("usr_name"));
				list.add(pb);
			}

			phoneGroups.add(group);
		}
		// 获取教师成员
		JSONArray array_teacher = _data.optJSONArray("sch_teacher_items");
		if(array_teacher != null){
			for(int i=0;i<array_teacher.length();i++){

				PhoneGroup group = new PhoneGroup();
				group.setSch_name(array_teacher.optJSONObject(i).optString("sch_name"));
				JSONArray array = array_teacher.optJSONObject(i).optJSONArray("teacher_items");
				PhoneBean pb;
				if(array != null){
					
					// Only set when teacher_items exists; otherwise the school still gets a group,
					// left with no children.
					group.setNumber(array.length());
					for(int j=0;j<array.length();j++){

						ChildPhone childPhone = new ChildPhone();
						JSONArray array_phone = array.optJSONObject(j).optJSONArray("mobile_items");
						if(array_phone != null){
							for(int k=0;k<array_phone.length();k++){

								childPhone.getUsr_mobile().add(
										array_phone.optJSONObject(k).optString("usr_mobile"));

							}
						}

						childPhone.setUsr_name(array.optJSONObject(j).optString("usr_name"));
						group.getChildPhones().add(childPhone);
						pb = new PhoneBean();
						pb.setPhone(array.optJSONObject(j).optString("usr_mobile"));
						pb.setName(array.optJSONObject(j).optString("usr_name"));
						list.add(pb);
						
					}
				}

				phoneGroups.add(group);
			}
		}
		// Refilled in place so a search started after this sees the newest contacts.
		dataList.clear();
		dataList.addAll(list);
		return list;

	}
	
	private void initView() {
		
		top=(RelativeLayout) findViewById(R.id.top);
			
		leftBtn =(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		
		menuRel=(RelativeLayout) findViewById(R.id.menuRel);
		zhebi=(RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		cancelBtn=(TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		menuBtn1=(TextView) findViewById(R.id.menuBtn1);
		menuBtn2=(TextView) findViewById(R.id.menuBtn2);
		searchEt = (EditText) findViewById(R.id.searchEt);
		listView2 = (ListView) findViewById(R.id.listView2);
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke builds a new adapter over the matches; clearing the text hides
				// the results list.
				if (!StringUtil.isStringEmpty(s.toString())) {
					adapter2 = new PhoneAdapter(getSearch(s.toString()),context);
					listView2.setAdapter(adapter2);
					listView2.setVisibility(View.VISIBLE);
				} else{
					listView2.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The stored "root" value, defaulting to 0 when unset, chooses the header and back-button
		// backgrounds for 0, 1 and 2; any other value leaves the layout defaults.
		if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		}
		expandablelistview = (ExpandableListView)findViewById(R.id.buddy_expandablelistview);
		expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {                
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {                
			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});
	}

	/**
	 * The filter returns true for every request, so all pending requests are cancelled and their
	 * listeners do not run after the activity is gone; then the queue is stopped.
	 */
	protected void onDestroy() {
		if (mrq != null) {
			mrq.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mrq.stop();
		}
		System.gc();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Goes through onBackPressed so the same close-menu, close-search, exit order applies.
		case R.id.leftBtn:
			onBackPressed();
			break;

		case R.id.zhebi:
			menuRel.setVisibility(View.GONE);
			break;
		case R.id.cancelBtn:
			menuRel.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 请求通讯录
	 */
	private void reqForPhones(){
		
		// The dialog is dismissed in both the success and the error listener below.
		pd = ProgressDialog.show(PhoneListNewActivity.this, "", "正在加载...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		
		try {
			// Each value falls back to an empty string when it was never stored.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			param.put("biz", "com.api.v2.address.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The whole request JSON is sent in the URL query as the params value, with a null body.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Code "0" means success; any other code shows the server message, and a
						// success with no data object leaves the list untouched.
						if(returnCode.equals("0")){
							if(data != null){
								initData(data);
								adapter = new PhoneListAdapter(PhoneListNewActivity.this, phoneGroups);
								expandablelistview.setAdapter(adapter);
								// Every group is expanded as soon as the adapter is set, so all
								// contacts are visible at once.
								for(int i=0;i<adapter.getGroupCount();i++){
									// Expand
									expandablelistview.expandGroup(i);
								
								}
							}
						}else{
							Toast.makeText(PhoneListNewActivity.this, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Timeouts get their own message; network and authentication failures
						// share one; all other errors get a generic message.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		mrq.add(jr);
		mrq.start();
	}
	/**
	 * Obtains TelephonyManager's non-public getITelephony method by reflection, calls it on the
	 * system service and then calls dial with the number on the object it returns. Reflective
	 * exceptions are printed and swallowed, and the menu is hidden in every case that reaches the
	 * end.
	 */
	private void takePhone(final String mobile){
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		Object iTelephony = null;
		try{
			TelephonyManager tManager = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
			iTelephony = getITelephonyMethod.invoke(tManager, (Object[]) null);

			Method dial = iTelephony.getClass().getDeclaredMethod("dial",
					String.class);

			dial.invoke(iTelephony, mobile);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		menuRel.setVisibility(View.GONE);
	}
	/**
	 * Opens the messaging app through a VIEW intent with the mms-sms type, the number as address
	 * and an empty body, then hides the menu.
	 */
	private void sendMessage(final String mobile){
		// The progress indicator only spans startActivity, since it is closed right after the
		// intent is sent.
		HttpUtil.showProgress(context, "", "请稍等...");
		Intent mIntent = new Intent("android.intent.action.VIEW"); 
		mIntent.putExtra("address", mobile); 
		mIntent.putExtra("sms_body", ""); 
		mIntent.setType("vnd.android-dir/mms-sms"); 
		context.startActivity(mIntent);
		HttpUtil.disProgress();
		menuRel.setVisibility(View.GONE);
	}
	
	/**
	 * 获取查询的数据列表
	 */
	private List<PhoneBean> getSearch(String patternStr) {
		List<PhoneBean> list = new ArrayList<PhoneBean>();
		for (PhoneBean contact : dataList) {
			if (contact.getName().contains(patternStr) || contact.getPhone().contains(patternStr)) {
				list.add(contact);
			}
		}
		return list;
	}
	/**
	 * Back closes the topmost layer first: the menu, then search results, and only then the
	 * activity.
	 */
	public void onBackPressed() {
		if(menuRel.getVisibility()==View.VISIBLE){
			menuRel.setVisibility(View.GONE);
		}
		else if(listView2.getVisibility()==View.VISIBLE){
			listView2.setVisibility(View.GONE);
			// Clearing the text fires onTextChanged with an empty string, which keeps the results
			// list hidden.
			searchEt.setText("");
		}
		else{
			super.onBackPressed();
		}
	}
}
