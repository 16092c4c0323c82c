/*
 * Screen for choosing which teachers and which parents are linked to one camera, then posting that
 * choice to the campus API. onCreate reads camera_id and schcmdec from the intent and calls
 * reqForsetHasSet. Its success handler stores sca_type and fills hashMap with the teacher ids and
 * hashMap2 with the parent ids already assigned, then calls reqForSchoolGradeTeacher. That request
 * builds a teacher list and a parent list, marking members found in the two maps as checked, and
 * notifyChange turns them into adapter1 and adapter2. The radio buttons switch which adapter the
 * ExpandableListView shows, and checkAll joins the checked ids of both adapters and sends them
 * through reqForset. All three requests share the one Volley queue mrq, which onDestroy stops.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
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
import com.example.wk.adapter.CameraSetAdapter;
import com.example.wk.adapter.CameraSetAdapterParent;
import com.example.wk.bean.HeadGrade;
import com.example.wk.bean.HeadGradeTeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.TimeUtil;
import com.example.wkevolve.act.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSetActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * The two values of type: GRADE while the teacher adapter is shown, BRANCH while the parent
	 * adapter is shown.
	 */
	private static final int GRADE = 0;
	private static final int BRANCH = 1;
	private ImageButton leftBtn;
	private ExpandableListView listView;
	private TextView checkAll;
	private RadioButton chooseBranch;
	private RadioButton chooseGrade;
	private TextView wk;
	private int type = GRADE;
	/**
	 * adapter1 holds the teacher groups and adapter2 the parent groups. Both stay null until the
	 * member list response arrives, so handlers that read them must check for null first.
	 */
	private CameraSetAdapter adapter1;
	CameraSetAdapterParent adapter2;
	private ProgressDialog pd;
	private RequestQueue mrq;
	/**
	 * camera_id and schcmdec come from the launching intent. sca_type is read from the
	 * cameraAccount response and sent back unchanged when saving; it is 0 until that response
	 * arrives.
	 */
	String camera_id;
	String schcmdec;
	int sca_type;
	/**
	 * hashMap holds the ids of teachers already assigned and hashMap2 those of parents. Each id is
	 * stored as both key and value, so a non-null lookup means "already assigned". Both maps must
	 * be filled before the member list is parsed, which is why that request is only issued from
	 * the cameraAccount success handler.
	 */
	HashMap<String, String> hashMap = new HashMap<String, String>();
	HashMap<String, String> hashMap2 = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set);
		// One queue serves the whole activity; each request method adds to it and onDestroy stops
		// it.
		mrq = Volley.newRequestQueue(this);
		initView();
		camera_id = getIntent().getStringExtra("camera_id");
		schcmdec = getIntent().getStringExtra("schcmdec");
		// Starts the two-step load: the current assignment first, then the school's member list.
		reqForsetHasSet(camera_id);
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mrq.stop();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.listview);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setOnClickListener(this);
		chooseBranch = (RadioButton) findViewById(R.id.chooseBranch);
		chooseBranch.setOnClickListener(this);
		chooseGrade = (RadioButton) findViewById(R.id.chooseGrade);
		chooseGrade.setOnClickListener(this);
		wk = (TextView) findViewById(R.id.wk);
	}
	

	/**
	 * Builds new adapters on every member list response, so check states come only from hashMap
	 * and hashMap2 and earlier ticks are dropped. It installs adapter1 but leaves type and the
	 * radio buttons as they are; refreshView resets all three.
	 */
	public void notifyChange(List<HeadGrade> list,List<HeadGrade> listpare) {
		adapter1 = new CameraSetAdapter(CameraSetActivity.this);
		adapter2 = new CameraSetAdapterParent(CameraSetActivity.this);
		adapter1.setHeadGrade(list);
		adapter2.setHeadGrade(listpare);
		listView.setAdapter(adapter1);

	}
	/**
	 * Puts the screen back on the teacher list and brings type and both radio buttons in line with
	 * it.
	 */
	public void refreshView(){
		 listView.setAdapter(adapter1);
		 type = GRADE;
		 chooseGrade.setChecked(true);
		 chooseBranch.setChecked(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		// Does nothing until both adapters exist, that is, until the member list has loaded at
		// least once.
		case R.id.checkAll:
			if(adapter1==null||adapter2==null){
				break;
			}
			String sch_id;
			// School id rule, also used by reqForsetHasSet: the stored config value when the user
			// has at most one school, otherwise the currently selected school.
			if(MainLogic.getIns().getSchools().size()<=1){
				sch_id = ConfigApp.getConfig().getString("schoolId","");
			}else{
				sch_id = MainLogic.getIns().getCurSchool().getId();
			}
			//parentItem:已选ids用,拼接
			String parentItem = getParentItem();
			//teacherItem:老师ids用,拼接
			String teacherItem = getTeacherItem();
			LogUtil.e("parentItem", parentItem.toString());
			LogUtil.e("teacherItem", teacherItem.toString());
			reqForset(sch_id, camera_id,schcmdec,parentItem,teacherItem);
			break;
		case R.id.chooseGrade:
			if(adapter1!=null){
				// An empty parent list triggers a fresh assignment request, which in turn rebuilds
				// both adapters.
				if(adapter2.getHeadGrade().size()==0){
					reqForsetHasSet(camera_id);
				}
				listView.setAdapter(adapter1);
			}
			type = GRADE;
			break;
		case R.id.chooseBranch:
			if(adapter2!=null){
				if(adapter2.getHeadGrade().size()==0){
					reqForsetHasSet(camera_id);
				}
			}
			// This runs even when adapter2 is still null, in which case the list view gets no
			// adapter.
			listView.setAdapter(adapter2);
			type = BRANCH;
			break;
		}
	}
	/**
	 * Walks every group and member of adapter1 in list order and joins the ids of checked members
	 * with commas, with no leading comma. For example, checked ids 12 and 30 give "12,30", and no
	 * checked member gives "".
	 */
	private String getTeacherItem() {
		String s ="";
		for(HeadGrade g: adapter1.getHeadGrade()){
			for(HeadGradeTeacher bmi:g.getTeacherList()){
				if(bmi.isChecked()){
					if(s.equals("")){
						s=s+bmi.getTeacherId();
					}else{
						s=s+","+bmi.getTeacherId();
					}
				}
			}
		}
		return s;
	}

	/**
	 * Same joining rule, applied to adapter2. The result therefore holds parent ids, even though
	 * the bean and getter names say teacher.
	 */
	private String getParentItem() {
		String s ="";
		for(HeadGrade g: adapter2.getHeadGrade()){
			for(HeadGradeTeacher bmi:g.getTeacherList()){
				if(bmi.isChecked()){
					if(s.equals("")){
						s=s+bmi.getTeacherId();
					}else{
						s=s+","+bmi.getTeacherId();
					}
				}
			}
		}
		return s;
	}
	
	/**
	 * 获取学校年级班级成员
	 * @param schoolId
	 */
	public void reqForSchoolGradeTeacher(String schoolId) {
		// The request body travels in the URL: param puts the API name under biz and the arguments
		// under data, and its JSON text is appended after params=.
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", schoolId);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.monitor.gradeClassMembers");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST, "http://admin.campus-api.example/api?params="+param.toString() , null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Lists are built only for code "0" with a data object. Any other code
						// shows the server message, and code "0" without data changes nothing on
						// screen.
						if (returnCode.equals("0")) {
							if (data != null) {
								//处理数据
								JSONArray gradeItems = data.optJSONArray("teacherGrade");
								List<HeadGrade> listTeacher = new ArrayList<HeadGrade>();
								if(gradeItems!=null){
									for(int i =0;i<gradeItems.length();i++){
										JSONObject gobj = gradeItems.optJSONObject(i);
										HeadGrade hg = new HeadGrade();
										//年级名称
										hg.setGradeName(gobj.optString("gra_name"));
										hg.setGradeId(gobj.optString("gra_id"));
										List<HeadGradeTeacher> list2;
										list2 = new ArrayList<HeadGradeTeacher>();
										JSONArray cls_items = gobj.optJSONArray("classItem");
										if(cls_items!=null){
											for(int j =0;j<cls_items.length();j++){
												JSONObject cobj = cls_items.optJSONObject(j);
												//班级名称
												String cls_name = cobj.optString("cls_name");
												//老师
												JSONArray cls_rel_items = cobj.optJSONArray("teacherItem");
												if(cls_rel_items!=null){
													for(int k =0;k<cls_rel_items.length();k++){
														JSONObject crobj = cls_rel_items.optJSONObject(k);
														HeadGradeTeacher hgt = new HeadGradeTeacher();
														hgt.setTeacherName(crobj.optString("usr_name"));
														String userid = crobj.optString("usr_id");
														// A teacher is pre-checked only when their usr_id is
														// among the ids returned by cameraAccount.
														if(hashMap.get(userid)!=null){
															hgt.setChecked(true);
														}
														hgt.setTeacherId(userid);
														hgt.setClassName(cls_name);
														list2.add(hgt);
													}
												}
											}
										}
										hg.setTeacherList(list2);
										listTeacher.add(hg);
									}
									
									// Teachers outside any class go into one final group with
									// grade id "0" and a fixed class label. This block, the parent
									// parsing and the call to notifyChange all sit inside the
									// teacherGrade null check, so a response without teacherGrade
									// leaves the adapters unchanged.
									JSONArray commonTeaItem = data.optJSONArray("commonTeaItem");
									if(commonTeaItem!=null){
										HeadGrade hg = new HeadGrade();
										//年级名称
										hg.setGradeName("其他");
										hg.setGradeId("0");
										List<HeadGradeTeacher> list2;
										list2 = new ArrayList<HeadGradeTeacher>();
										for(int i =0;i<commonTeaItem.length();i++){
											JSONObject crobj = commonTeaItem.optJSONObject(i);
											HeadGradeTeacher hgt = new HeadGradeTeacher();
											hgt.setTeacherName(crobj.optString("usr_name"));
											String userid = crobj.optString("usr_id");
											if(hashMap.get(userid)!=null){
												hgt.setChecked(true);
											}
											hgt.setTeacherId(userid);
											hgt.setClassName("未分班");
											list2.add(hgt);
										}
										hg.setTeacherList(list2);
										listTeacher.add(hg);
									}
									
									// Parent side: one group per class, not per grade, titled
									// grade then class in brackets. For example, grade "G1" and
									// class "C2" give "G1(C2)". The group id is the grade id, so
									// all classes of one grade share it.
									JSONArray parentGradeItems = data.optJSONArray("parentGrade");
									List<HeadGrade> list = new ArrayList<HeadGrade>();
									if(parentGradeItems!=null){
										for(int i =0;i<parentGradeItems.length();i++){
											JSONObject gobj = parentGradeItems.optJSONObject(i);
											//年级名称
											String gra_name = gobj.optString("gra_name");
											JSONArray cls_items = gobj.optJSONArray("classItem");
											if(cls_items!=null){
												for(int j =0;j<cls_items.length();j++){
													JSONObject cobj = cls_items.optJSONObject(j);
													//班级name
													String cls_name = cobj.optString("cls_name");
													HeadGrade hg = new HeadGrade();
													//年级(班级)名称
													hg.setGradeName(gra_name+"("+cls_name+")");
													hg.setGradeId(gobj.optString("gra_id"));
													// A class with no parentItem array still gets a
													// group, but its member list is never set.
													JSONArray cls_rel_items = cobj.optJSONArray("parentItem");
													if(cls_rel_items!=null){
														List<HeadGradeTeacher> list2;
														list2 = new ArrayList<HeadGradeTeacher>();
														for(int k =0;k<cls_rel_items.length();k++){
															JSONObject crobj = cls_rel_items.optJSONObject(k);
															HeadGradeTeacher hgt = new HeadGradeTeacher();
															hgt.setTeacherName(crobj.optString("usr_name"));
															String userid = crobj.optString("usr_id");
															// Parents are pre-checked against hashMap2, not the
															// teacher map.
															if(hashMap2.get(userid)!=null){
																hgt.setChecked(true);
															}
															hgt.setTeacherId(userid);
															hgt.setClassName(cls_name);
															list2.add(hgt);
														}
														hg.setTeacherList(list2);
													}
													list.add(hg);
												}
											}
										}
									}
								    notifyChange(listTeacher,list);
								}
							}
						} else {
							Toast.makeText(CameraSetActivity.this, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.othererror));
						}
					}
				});
		// the request carries the user token, so only the api name is logged
		LogUtil.e("url", param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}
	
	/**
	 * 保存设置
	 * @param sch_id
	 * @param camera_id
	 */
    public void reqForset(String sch_id,String camera_id,String schcmdec,String parentItem,String teacherItem) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		 // pd is shared with reqForsetHasSet; each callback dismisses whatever dialog pd refers to
		 // when it runs.
		 pd = ProgressDialog.show(this, "", "正在获取保存...");
		try {
			TimeUtil.getIns().longTimeToStirng(System.currentTimeMillis(),
					new SimpleDateFormat("yyyy-MM-dd"));
			data.put("sch_id", sch_id);
			data.put("camera_id", camera_id);
			// Sent back as read from the last cameraAccount response.
			data.put("sca_type", sca_type);
			try {
				new String(schcmdec.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Comma-joined id strings from getParentItem and getTeacherItem; either may be empty.
			data.put("parentItem", parentItem);
			data.put("teacherItem", teacherItem);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			param.put("biz", "com.api.v2.monitor.cameraAllot");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST, "http://admin.campus-api.example/api?params="+param.toString() , null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Result code 0 is set before finish so the calling screen receives it. A
						// success without a data object leaves this screen open.
						if (returnCode.equals("0")) {
							if (data != null) {
								setResult(0);
								finish();
							}
						} else {
							Toast.makeText(CameraSetActivity.this, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.othererror));
						}
						pd.dismiss();
					}
				});
		// the request carries the user token, so only the api name is logged
		LogUtil.e("url", param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}
    /**
     * 获取已配置的老师和家长
     * @param camera_id
     */
    public void reqForsetHasSet(String camera_id) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		pd = ProgressDialog.show(this, "", "正在获取数据...");
		try {
			// Same school id rule as the save handler, with the comparison written the other way
			// round.
			if(MainLogic.getIns().getSchools().size() > 1){
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			}else{
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}
			data.put("camera_id", camera_id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.monitor.cameraAccount");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST, "http://admin.campus-api.example/api?params="+param.toString() , null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							if (data != null) {
								// sca_type 0 shows both choices. Any other value hides the parent
								// choice and leaves only the teacher list selectable, but it does
								// not switch the list already on screen.
								sca_type = data.optInt("sca_type");
								if(sca_type==0){//两者都显示
									chooseBranch.setVisibility(View.VISIBLE);
									chooseGrade.setVisibility(View.VISIBLE);
								}else{
									chooseBranch.setVisibility(View.GONE);
									chooseGrade.setVisibility(View.VISIBLE);
								}
								// Each map is cleared before it is refilled, so a reload replaces
								// the previous assignment instead of merging with it. Ids are read
								// as strings to match the usr_id values looked up during member
								// parsing.
								hashMap.clear();
								JSONArray array = data.optJSONArray("teacherItem");
								for(int i =0;i<array.length();i++){
									String s = array.optString(i);
									hashMap.put(s, s);
								}
								hashMap2.clear();
								JSONArray array2 = data.optJSONArray("parentItem");
								for(int i =0;i<array2.length();i++){
									String s = array2.optString(i);
									hashMap2.put(s, s);
								}
								// The member list is requested only here, after both maps are
								// filled, so the pre-checking in reqForSchoolGradeTeacher sees the
								// current assignment.
								if(MainLogic.getIns().getSchools().size() <= 1){
									reqForSchoolGradeTeacher(ConfigApp.getConfig().getString("schoolId",""));
								}else{
									reqForSchoolGradeTeacher(MainLogic.getIns().getCurSchool().getId());
								}
							}
						} else {
							Toast.makeText(CameraSetActivity.this, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
						// The dialog closes as soon as this response is handled; the member list
						// request chained above shows no dialog of its own.
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(CameraSetActivity.this, getResources()
									.getString(R.string.othererror));
						}
						pd.dismiss();
					}
				});
		// the request carries the user token, so only the api name is logged
		LogUtil.e("url", param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}

}
