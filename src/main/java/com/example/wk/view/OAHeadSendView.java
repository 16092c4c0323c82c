/*
 * A notice-composing screen that sends either a parent notice or a teacher notice through a school
 * web API. The recipient directories are loaded with Volley into shared MainLogic data. Separate
 * choose screens mark entries as checked. setGradeList and setTeacherList then read those checks
 * back into local id collections and a comma-joined label. initType must run before the send and
 * add buttons do anything. The send methods read the typed content and the collected ids and post
 * them through HttpUtil. Navigation (back, choose, sent) is handed to OAHeadMainActivity as
 * handler messages.
 */
package com.example.wk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.OAHeadMainActivity;
import com.example.wk.bean.BuMeng;
import com.example.wk.bean.BuMengstfItem;
import com.example.wk.bean.HeadGrade;
import com.example.wk.bean.HeadGradeTeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAHeadSendView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Volley queue created once per view. The three directory loaders add to it, and
	 * onDetachedFromWindow stops it.
	 */
	private RequestQueue mrq;
	/**
	 * Set only by initType. Only 100 and 101 have behaviour anywhere in this view, so any other
	 * value leaves the send and add buttons doing nothing.
	 */
	private int type;
	private ImageButton leftBtn, addBtn;
	private EditText contentEt;
	private TextView sendtoTv, wk, hintTv;
	private TextView rightBtn;
	/**
	 * Ids of checked entries from MainLogic's class-grade data. setGradeList rebuilds it,
	 * reqForSendParent reads it, and clearChoose empties it.
	 */
	private List<String> parentList = new ArrayList<String>();
	/**
	 * Receiver ids for teacher notices, rebuilt by setTeacherList. As a set, identical id strings
	 * collected from both the department list and the grade list collapse into one receiver.
	 */
	private Set<String> set = new HashSet<String>();
	private Context context;
	/**
	 * Inflation must come before initView, because findViewById only finds children once the
	 * layout has been inflated into this view.
	 */
	public OAHeadSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.oaheadsend, this);
		this.context=context;
		mrq=Volley.newRequestQueue(context);
		initView();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		sendtoTv = (TextView) findViewById(R.id.edit_sendto);
		addBtn = (ImageButton) findViewById(R.id.btnAddPersons);
		addBtn.setOnClickListener(this);
		contentEt = (EditText) findViewById(R.id.content);
		wk = (TextView) findViewById(R.id.wk);
		hintTv = (TextView) findViewById(R.id.hintTv);
		// The hint text embeds the same limit that the watcher below compares against, so the
		// message and the check stay in step.
		hintTv.setText("输入字数" + Constant.MESSAGE_LENGTH + "字，短信将被截取");
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the full current text rather than the change range, and switches on a
				// strict greater-than. With a limit of N, text of exactly N characters keeps the
				// hint hidden, and N+1 shows it.
				if (contentEt.getText().toString().length() > Constant.MESSAGE_LENGTH) {
					hintTv.setVisibility(View.VISIBLE);
				} else {
					hintTv.setVisibility(View.GONE);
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
	}

	/**
	 * Stores the mode used by onClick and sets the title. Other values keep the field but leave
	 * the title text unchanged.
	 */
	public void initType(int type) {
		this.type = type;
		if (type == 101) {
			wk.setText("给家长发通知");
		} else if (type == 100) {
			wk.setText("给老师发通知");
		}
	}

	@Override
	public void onClick(View v) {
		// The back button always goes back. The send and add buttons branch on type: 101 uses the
		// parent path and 100 the teacher path.
		switch (v.getId()) {
		case R.id.leftBtn:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		case R.id.rightBtn: {
			if (type == 101) {
				reqForSendParent();
			} else if (type == 100) {
				reqForSendTeacher();
			}
			break;
		}
		case R.id.btnAddPersons: {
			if (type == 101) {
				OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_CHOOSE_PARENT, null);
			} else if (type == 100) {
				OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_CHOOSE_TEACHER, null);
			}
			break;
		}
		}

	}

	private void reqForSendParent() {
		// Checks run in order: empty content first, then no recipients. Only one toast is shown,
		// and no request is made unless both pass.
		if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(context, "请输入内容", Toast.LENGTH_LONG).show();
		} else if (parentList == null || parentList.size() == 0) {
			Toast.makeText(context, "请选择收件人", Toast.LENGTH_LONG).show();
		} else {
			// Copies the selected ids into a JSON array in the order setGradeList collected them.
			JSONArray gradeArray = new JSONArray();
			for (int i = 0; i < parentList.size(); i++) {
				gradeArray.put(parentList.get(i));
			}
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject obj = new JSONObject();
			JSONObject map = new JSONObject();
			try {
				// Each stored value falls back to an empty string when the config has no entry, so
				// the request is still built and sent.
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("uac_id",
						ConfigApp.getConfig().getString("newId", ""));
				data.put("cne_content", contentEt.getText().toString());
				// The selected ids go under rec_student, while the grade and class arrays are
				// always sent empty.
				data.put("rec_student", gradeArray);
				data.put("rec_grade", new JSONArray());
				data.put("rec_class", new JSONArray());
				data.put("usr_token",
						ConfigApp.getConfig().getString("userToken", ""));
				data.put("is_msg", 1);
				// With more than one school known to MainLogic, the currently chosen school's id
				// is used; otherwise the stored schoolId setting is used. For example, two schools
				// with the second selected sends the second's id.
				if(MainLogic.getIns().getSchools().size() > 1){
					data.put("sch_id",
						MainLogic.getIns().getCurSchool().getId());
				}else{
					data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				}
				// The biz string tells the server which operation to run, with the payload nested
				// under data.
				param.put("biz", "com.api.v1.class.notice.headmaster.one.create");
				param.put("data", data);
				map.put("params", param);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The whole JSON object is serialized into one form field named params for the POST.
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("params",
					param.toString());
			npList.add(bn);
			// The progress dialog opened here is dismissed in both onError and onHandlerPost, so
			// every finishing path closes it.
			HttpUtil.showProgress(context, null, "正在发送...");
			HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
					new HttpResultCallback<String>() {
						@Override
						public String onResult(String result) {
							return result;
						}

						@Override
						public void onError(String error, Exception e) {
							LogUtil.e("error", error.toString());
							HttpUtil.disProgress();
							// An exact text comparison. Only this one message text yields the
							// network-error toast, and any other error string gets the generic
							// error toast.
							if (error.equals("无法连接到网络，请检查您的网络环境！")) {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}
						}

						@Override
						public void onHandlerPost(String result) {
							HttpUtil.disProgress();
							// optString returns an empty string for a missing key, so a reply
							// without code falls to the else branch and shows its message, which
							// may also be empty. A non-JSON reply lands in the catch.
							try {
								JSONObject jb = new JSONObject(result);
								LogUtil.e("response", result);
								String returnCode = jb.optString("code");
								String returnMessage = jb.optString("message");
								JSONObject object = jb.optJSONObject("data");
								if (returnCode.equals("0")) {
									HttpUtil.showToast(context, "发送成功");
									// Success is signalled only for a code of exactly "0" as a
									// string; the activity then receives SENT with no payload.
									OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.SENT,
											null);
								} else {
									HttpUtil.showToast(context, returnMessage);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}
						}
					});
		}
	}

	private void reqForSendTeacher() {
		// Same validation order as the parent send, but recipients come from set, which
		// setTeacherList fills.
		if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(context, "请输入内容", Toast.LENGTH_LONG).show();
		} else if (set == null || set.size() == 0) {
			Toast.makeText(context, "请选择收件人", Toast.LENGTH_LONG).show();
		} else {
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject map = new JSONObject();
			JSONArray receiverArray = new JSONArray();
			// HashSet iteration order is unspecified, so receivers may be sent in a different
			// order than they were checked.
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				receiverArray.put(iter.next());
			}
			try {
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("uac_id",
						ConfigApp.getConfig().getString("newId", ""));
				// The teacher endpoint uses its own field names (one_content, onr_receiver) and is
				// sent an empty dpm_id.
				data.put("one_content", contentEt.getText().toString());
				data.put("onr_receiver", receiverArray);
				data.put("usr_token",
						ConfigApp.getConfig().getString("userToken", ""));
				data.put("is_msg", 1);
				data.put("dpm_id", "");
				if(MainLogic.getIns().getSchools().size() > 1){
					data.put("sch_id",
						MainLogic.getIns().getCurSchool().getId());
				}else{
					data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				}
				param.put("biz", "com.api.v3.office.notice.headmaster.create");
				param.put("data", data);
				map.put("params", param);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("params",
					param.toString());
			npList.add(bn);
			HttpUtil.showProgress(context, null, "正在发送...");
			HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
					new HttpResultCallback<String>() {
						@Override
						public String onResult(String result) {
							return result;
						}

						@Override
						public void onError(String error, Exception e) {
							LogUtil.e("error", error.toString());
							HttpUtil.disProgress();
							if (error.equals("无法连接到网络，请检查您的网络环境！")) {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}
						}

						@Override
						public void onHandlerPost(String result) {
							HttpUtil.disProgress();
							try {
								JSONObject jb = new JSONObject(result);
								LogUtil.e("response", result);
								String returnCode = jb.optString("code");
								String returnMessage = jb.optString("message");
								JSONObject object = jb.optJSONObject("data");
								if (returnCode.equals("0")) {
									HttpUtil.showToast(context, "发送成功");
									OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.SENT,
											null);
								} else {
									HttpUtil.showToast(context, returnMessage);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}
						}
					});
		}
	}

	/**
	 * Assigns a new list instead of clearing, then walks every class entry's people and keeps the
	 * checked ones. For example, checked entries A then B give ids [a, b] and the label "A,B".
	 * Entries whose teacher list is null or empty are skipped.
	 */
	public void setGradeList() {
		parentList = new ArrayList<String>();
		String s = "";
		for (HeadGrade g : MainLogic.getIns().getClassGrade()) {
			if (g.getTeacherList() != null && g.getTeacherList().size() > 0) {
				for (HeadGradeTeacher t : g.getTeacherList()) {
					if (t.isChecked()) {
						parentList.add(t.getTeacherId());
						// The first name is added without a leading comma, and every later one is
						// prefixed with a comma.
						if (s.equals("")) {
							s += t.getTeacherName();
						} else {
							s += "," + t.getTeacherName();
						}
					}
				}
			}
		}
		sendtoTv.setText(s);
	}

	/**
	 * Only the local selections and label are reset. Check flags on the MainLogic entries are not
	 * touched here, so a later setGradeList or setTeacherList call rebuilds from whatever is still
	 * checked.
	 */
	public void clearChoose() {
		parentList.clear();
		set.clear();
		sendtoTv.setText("");
	}

	/**
	 * Loads classes and their parents for a school. The serialized JSON is appended to the URL
	 * query and the body is null. Results replace MainLogic's class-grade list used by
	 * setGradeList.
	 */
	public void reqForSchoolGradeClass(String schoolId) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", schoolId);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.monitor.gradeClassMembers");
			param.put("data", data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtil.showProgress(context, null, "正在加载...");
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				com.android.volley.Request.Method.POST, "http://admin.school.example/api?params="
						+ param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only a "0" code with a data object updates the shared list. Any other
						// reply leaves the previous list in place and shows no toast; it is only
						// logged.
						if (returnCode.equals("0") && data != null) {
							JSONArray parentGradeItems = data
									.optJSONArray("parentGrade");
							List<HeadGrade> list = new ArrayList<HeadGrade>();
							if (parentGradeItems != null) {
								for (int i = 0; i < parentGradeItems.length(); i++) {
									JSONObject gobj = parentGradeItems
											.optJSONObject(i);
									String gra_name = gobj.optString("gra_name");
									JSONArray cls_items = gobj
											.optJSONArray("classItem");
									if (cls_items != null) {
										for (int j = 0; j < cls_items.length(); j++) {
											JSONObject cobj = cls_items
													.optJSONObject(j);
											String cls_name = cobj
													.optString("cls_name");
											// One entry is made per class, not per grade. Its name
											// combines both, so grade "G1" with class "C2" becomes
											// "G1(C2)". The grade id is shared by every class of
											// that grade.
											HeadGrade hg = new HeadGrade();
											hg.setGradeName(gra_name + "("
													+ cls_name + ")");
											hg.setGradeId(gobj
													.optString("gra_id"));
											JSONArray cls_rel_items = cobj
													.optJSONArray("parentItem");
											// When a class has no parentItem array, its teacher
											// list is never set, which is why setGradeList
											// null-checks it.
											if (cls_rel_items != null) {
												List<HeadGradeTeacher> list2 = new ArrayList<HeadGradeTeacher>();
												for (int k = 0; k < cls_rel_items
														.length(); k++) {
													JSONObject crobj = cls_rel_items
															.optJSONObject(k);
													HeadGradeTeacher hgt = new HeadGradeTeacher();
													hgt.setTeacherName(crobj
															.optString("usr_name"));
													String userid = crobj
															.optString("usr_id");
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
							// Clearing and refilling keeps the same list instance that other
							// holders may reference, and the swap happens only after parsing
							// finishes.
							MainLogic.getIns().getClassGrade().clear();
							MainLogic.getIns().getClassGrade().addAll(list);
						}
						LogUtil.e("response", response.toString());
						// The loading dialog is closed on both success and error, matching the
						// showProgress above.
						HttpUtil.disProgress();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						HttpUtil.disProgress();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}

					}
				});
		mrq.add(jr);
		// start is called after each add. Because the queue is stopped on detach, this also
		// restarts it if a request is made afterwards.
		mrq.start();
	}

	/**
	 * Loads the teacher directory grouped by grade, without a progress dialog. Unlike the class
	 * loader, a non-zero code shows the server message as a toast.
	 */
	public void reqForSchoolGradeTeacher(String schoolId) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", schoolId);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.user.teacher.find");
			param.put("data", data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				com.android.volley.Request.Method.POST, "http://admin.school.example/api?params="
						+ param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							if (data != null) {
								JSONArray gradeItems = data
										.optJSONArray("items");
								List<HeadGrade> list = new ArrayList<HeadGrade>();
								if (gradeItems != null) {
									for (int i = 0; i < gradeItems.length(); i++) {
										JSONObject gobj = gradeItems
												.optJSONObject(i);
										// One entry per grade. Teachers from all its classes are
										// flattened into a single list, each keeping its class
										// name.
										HeadGrade hg = new HeadGrade();
										hg.setGradeName(gobj
												.optString("gra_name"));
										hg.setGradeId(gobj.optString("gra_id"));
										List<HeadGradeTeacher> list2 = new ArrayList<HeadGradeTeacher>();
										JSONArray cls_items = gobj
												.optJSONArray("cls_items");
										if (cls_items != null) {
											for (int j = 0; j < cls_items
													.length(); j++) {
												JSONObject cobj = cls_items
														.optJSONObject(j);
												JSONArray cls_rel_items = cobj
														.optJSONArray("cls_rel_items");
												if (cls_rel_items != null) {
													for (int k = 0; k < cls_rel_items
															.length(); k++) {
														JSONObject crobj = cls_rel_items
																.optJSONObject(k);
														HeadGradeTeacher hgt = new HeadGradeTeacher();
														hgt.setTeacherName(crobj
																.optString("usr_name"));
														hgt.setTeacherId(crobj
																.optString("usr_id"));
														hgt.setClassName(cobj
																.optString("cls_name"));
														list2.add(hgt);
													}
												}
											}
										}
										// The teacher list is always set, possibly empty, which
										// matters because setTeacherList iterates it without a
										// null check.
										hg.setTeacherList(list2);
										list.add(hg);
									}
									// Replaces the shared list only when the items array exists. A
									// reply with code "0" but no items keeps the old list.
									MainLogic.getIns().setHeadGrade(list);
								}
							}
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}

					}
				});
		mrq.add(jr);
		mrq.start();
	}
	
	/**
	 * Loads departments and their staff for a school into MainLogic's branch list. It follows the
	 * same request and error pattern as the teacher loader.
	 */
	public void reqForSchoolBranch(String schoolId){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", schoolId);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.department.staff.find");
			param.put("data", data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				com.android.volley.Request.Method.POST, "http://admin.school.example/api?params="
						+ param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							if (data != null) {
								JSONArray brachItems = data
										.optJSONArray("items");
								List<BuMeng> list = new ArrayList<BuMeng>();
								if (brachItems != null) {
									for (int i = 0; i < brachItems.length(); i++) {
										JSONObject gobj = brachItems
												.optJSONObject(i);
										BuMeng bm = new BuMeng();
										bm.setDpm_name(gobj
												.optString("dpm_name"));
										bm.setDpm_id(gobj
												.optString("dpm_id"));
										JSONArray stfitems = gobj
												.optJSONArray("stf_items");
										ArrayList<BuMengstfItem> bumengitems = new ArrayList<BuMengstfItem>();
										if(stfitems != null){
											for(int j = 0; j < stfitems.length(); j++){
												JSONObject sobj = stfitems.optJSONObject(j);
												BuMengstfItem bmi = new BuMengstfItem();
												// Every fresh load starts all staff unchecked, so
												// checks made against an earlier branch list do not
												// carry over.
												bmi.setChecked(false);
												bmi.setDsr_department_id(sobj.optString("dsr_department_id"));
												bmi.setUsr_name(sobj.optString("usr_name"));
												bmi.setUsr_id(sobj.optString("usr_id"));
												bumengitems.add(bmi);
											}
										}
										// The staff list is always set, possibly empty, so
										// setTeacherList can iterate it directly.
										bm.setBuMengstfItems(bumengitems);
										list.add(bm);
									}
									MainLogic.getIns().setBranchList(list);
								}
							}
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}

					}
				});
		mrq.add(jr);
		mrq.start();
	}

	public void setTeacherList() {
		// rebuild the receivers from the current check state, like the shown names
		set.clear();
		String s = "";
		// Departments are walked before grades, so their names appear first in the label. A person
		// checked in both places is shown twice in the label but kept once in the set.
		for(BuMeng g : MainLogic.getIns().getBranchList()){
			for(BuMengstfItem bmi : g.getBuMengstfItems()){
				if(bmi.isChecked()){
					if(s.equals("")){
						s += bmi.getUsr_name();
					}else{
						s += "," + bmi.getUsr_name();
					}
					// Concatenating an empty string turns the id into a String before it goes into
					// the set.
					set.add(bmi.getUsr_id() + "");
				}
			}
		}
		for (HeadGrade hg : MainLogic.getIns().getHeadGrade()) {
			for (HeadGradeTeacher hgt : hg.getTeacherList()) {
				if (hgt.isChecked()) {
					if (s.equals("")) {
						s += hgt.getTeacherName();
					} else {
						s += "," + hgt.getTeacherName();
					}
					set.add(hgt.getTeacherId());
				}
			}
		}
		sendtoTv.setText(s);
	}


	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
