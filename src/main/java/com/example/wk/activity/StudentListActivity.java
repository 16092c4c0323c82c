/*
 * Shows a teacher the students of a class and, depending on the "isChengzhang" intent flag, either
 * opens another screen for a tapped student or runs a chain of growth-record requests for them.
 * onCreate reads the flag, builds the views and calls reqGetStudnets, whose Volley response fills
 * the student array kept in the MainLogic singleton; the list adapter and item clicks both read
 * that array. In growth mode a tap stores the student and fetches its terms. One term goes
 * straight to reqForClassmate, while several open the chooser view, whose onResult does the same;
 * reqForClassmate then calls reqForTeacher, which opens ChengzhangPagerActivity. The saved "root"
 * value decides whether class and school ids come from MainLogic's current class and school (0) or
 * from saved config strings (1), and onDestroy resets the growth state the chain stored in
 * MainLogic.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.example.wk.adapter.StudentListAdapter;
import com.example.wk.bean.ChengZhangGradeBean;
import com.example.wk.bean.ChengZhangTermBean;
import com.example.wk.bean.GrowthAtHomeInfo;
import com.example.wk.bean.GrowthAtSchoolInfo;
import com.example.wk.bean.Student;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.view.ChengZhangChooseDialogView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师进入家长，我的学生
 */

public class StudentListActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton leftBtn;
	private Context context;
	private TextView wk;
	private ListView list;
	/**
	 * Volley queue created in onCreate, used only by reqGetStudnets and stopped in onDestroy; the
	 * growth requests go through HttpUtil instead.
	 */
	private RequestQueue mrq;
	private StudentListAdapter adapter;
	/**
	 * Shown by reqGetStudnets and dismissed by both its success and error listeners.
	 */
	private ProgressDialog pd;
	private RelativeLayout top;
	private TextView classname;
	/**
	 * Looked up only in growth mode and null otherwise, so onBackPressed checks it for null first.
	 */
	private ChengZhangChooseDialogView chooseview;
	/**
	 * Read once in onCreate; it picks the title, whether the chooser is wired up, and what a list
	 * tap does.
	 */
	private boolean isChengzhang;
	private ImageView line;
	public final Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Must be read before initView, which branches on it three times.
		isChengzhang = getIntent().getBooleanExtra("isChengzhang", false);
		setContentView(R.layout.studentlist);
		mrq = Volley.newRequestQueue(context);
		// initView has to run before the request, because the response handler sets the adapter on
		// the list view found there.
		initView();
		reqGetStudnets();
	};

	@Override
	protected void onDestroy()
	{
		// Clears the collections in place and nulls or resets the other growth values held by
		// MainLogic, so the next visit starts without the previous student's terms, classmates or
		// teachers.
		MainLogic.getIns().getTermbean().clear();
		MainLogic.getIns().setGrowthCurStudent(null);
		MainLogic.getIns().setGrowthFamilyInfo(null);
		MainLogic.getIns().setChooseTerm(new ChengZhangTermBean());
		MainLogic.getIns().getGrowthStudents().clear();
		MainLogic.getIns().getGrowthTeachers().clear();
		MainLogic.getIns().setAtHomeList(null);
		MainLogic.getIns().setAtSchoolList(null);
		MainLogic.getIns().setGrowthHealth(null);
		MainLogic.getIns().setGrowthHoliday(null);
		MainLogic.getIns().setGrowthHolidayPlan(null);
		MainLogic.getIns().setGrowthHolidayWish(null);
		MainLogic.getIns().setGrowthSign(null);
		MainLogic.getIns().setGrowthCurStudent(null);
		MainLogic.getIns().setGrowthSchoolInfo(null);
		// Stopping the queue halts its dispatchers, so a student request still pending is not
		// delivered to this finished screen.
		mrq.stop();
		System.gc();
		super.onDestroy();
	};
	
	/**
	 * Builds a Student array the same length as "student_items" and stores it through
	 * MainLogic.setStudent; list taps later index this array by row position, so three items give
	 * ss[0..2] and tapping row 2 reads ss[2].
	 */
	private void initData(JSONObject data)
	{
		JSONArray student_itemsArray = data.optJSONArray("student_items");
		// A missing array produces a zero-length array rather than null, so the adapter receives
		// an empty student list.
		Student[] ss = new Student[student_itemsArray != null ? student_itemsArray.length() : 0];
		if (student_itemsArray != null)
		{
			for (int i = 0; i < student_itemsArray.length(); i++)
			{
				Student s = new Student();
				s.setId(student_itemsArray.optJSONObject(i).optString("usr_id"));
				s.setGravatar(student_itemsArray.optJSONObject(i).optString("usr_avatar"));
				s.setName(student_itemsArray.optJSONObject(i).optString("usr_name"));
				s.setBirthday(student_itemsArray.optJSONObject(i).optString("grd_datetime"));
				s.setIsReply(student_itemsArray.optJSONObject(i).optInt("isReply"));
				ss[i] = s;
			}
		}
		MainLogic.getIns().setStudent(ss);
	}

	private void initView()
	{
		top = (RelativeLayout) findViewById(R.id.top);
		// These blue defaults are the final style only for root 1 or an unknown root; the switch
		// at the end replaces them for root 0.
		top.setBackgroundResource(R.drawable.a2_bg1);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		wk = (TextView) findViewById(R.id.wk);
		if(isChengzhang){
			wk.setText("成长档案");
		}else{
			wk.setText("我的学生");
		}
		list = (ListView) findViewById(R.id.listview);
		classname = (TextView) findViewById(R.id.classname);
		// The class name and divider start hidden; only root 0 shows the class name again below.
		classname.setVisibility(View.GONE);
		line = (ImageView) findViewById(R.id.line);
		line.setVisibility(View.GONE);
		if(isChengzhang){
			chooseview = (ChengZhangChooseDialogView) findViewById(R.id.chengzhangchooseview);
			chooseview.setBack(new ChengZhangChooseDialogView.CallBack()
			{
				@Override
				public void onResult()
				{
					// cztb stays null until a term is picked, so confirming without a choice keeps
					// the chooser open and shows a toast.
					if(chooseview.cztb != null){
						MainLogic.getIns().setChooseTerm(chooseview.cztb);
						// Both per-week arrays get gtm_number empty slots, for example 18 slots
						// each when the chosen term has gtm_number 18, and the same count is saved
						// under "trem_num".
						MainLogic.getIns().setAtHomeList(new GrowthAtHomeInfo[MainLogic.getIns().getChooseTerm().gtm_number]);
						MainLogic.getIns().setAtSchoolList(new GrowthAtSchoolInfo[MainLogic.getIns().getChooseTerm().gtm_number]);
						ConfigApp.getConfig().edit().putInt("trem_num", MainLogic.getIns().getChooseTerm().gtm_number).commit();
						// Hides the chooser before loading, then starts the classmate and teacher
						// requests.
						chooseview.setVisibility(View.GONE);
						HttpUtil.showProgress(context,null, "正在加载...");
						reqForClassmate();
					}else{
						Toast.makeText(context, "请选择学期", Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void onCancle()
				{
					// Cancelling only hides the chooser; any term already stored in MainLogic is
					// left unchanged.
					chooseview.setVisibility(View.GONE);
				}
			});
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if(isChengzhang){
					// position is used directly as an index into the array initData stored, and
					// the chosen student is saved before its terms are requested.
					MainLogic.getIns().setGrowthCurStudent(MainLogic.getIns().getStudent()[position]);
					reqForChengzhangTermList(MainLogic.getIns().getStudent()[position].getId());//成长请求
				}else{
					Intent intent = new Intent(StudentListActivity.this, OtherActivity.class);
					intent.putExtra("usr_id", MainLogic.getIns().getStudent()[position].getId());
					startActivity(intent);
				}
			}
		});
		// Here a missing "root" defaults to 0, which gives the brown header and shows grade name
		// followed by class name; reqGetStudnets defaults the same key to -1.
		switch (ConfigApp.getConfig().getInt("root", 0))
		{
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			classname.setVisibility(View.VISIBLE);
			classname.setText(MainLogic.getIns().getCurClass().getGrandeName()+MainLogic.getIns().getCurClass().getClassName());
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			classname.setVisibility(View.GONE);
			classname.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * The rightBtn branch refreshes the chooser's adapter before showing it, the same steps used
	 * when several terms come back.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			chooseview.setAdapter();
			chooseview.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Serialises {"biz": ..., "data": {cls_id, usr_token}} into the query string of a POST with no
	 * body. Code "0" with data rebuilds the student array and sets a new adapter, any other code
	 * toasts the server message, and the progress dialog closes in every outcome.
	 */
	private void reqGetStudnets()
	{
		int root = -1;
		pd = ProgressDialog.show(this, "", "正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try
		{
			// With no saved root the value is -1, neither case matches, and cls_id is left out of
			// the request.
			root = ConfigApp.getConfig().getInt("root", -1);
			switch (root)
			{
			case 0:
				data.put("cls_id", MainLogic.getIns().getCurClass().getId());
				break;
			case 1:
				data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
				break;
			default:
				break;
			}
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.growth.student.find");
			param.put("data", data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.wkschool.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject response)
					{
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// optString gives an empty string when "code" is absent, so such a
						// response takes the toast branch with an empty message.
						if (returnCode.equals("0"))
						{
							// Code "0" without data sets no adapter, so the list stays as it was.
							if(data != null){
								initData(data);
								adapter = new StudentListAdapter(context);
								list.setAdapter(adapter);
							}
						}
						else
						{
							Toast.makeText(StudentListActivity.this,
									returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						pd.dismiss();
						// Timeouts are checked first; network and auth failures share the network
						// message, and every other error gets the generic one.
						if (error instanceof TimeoutError)
						{
							HttpUtil.showToast(context,
									getResources().getString(
											R.string.timeouterror));
						}
						else if (error instanceof NetworkError
								|| error instanceof AuthFailureError)
						{
							HttpUtil.showToast(context,
									getResources().getString(
											R.string.netwrokerror));
						}
						else
						{
							HttpUtil.showToast(context,
									getResources().getString(
											R.string.othererror));
						}
					}
				});
		mrq.add(jr);
		mrq.start();
	}
	
	/**
	 * Reuses the student-find API but takes cls_id from the chosen term and sends no token. The
	 * JSON goes as the form field "params" through HttpUtil rather than Volley. Each item keeps
	 * only name and avatar, and any code "0" continues to reqForTeacher.
	 */
	private void reqForClassmate(){
		HttpUtil.showProgress(context,null, getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try
		{
			// Both roots send the same term class id; any other root sends no cls_id.
			switch (ConfigApp.getConfig().getInt("root", -1))
			{
			case 0:
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			case 1:
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			default:
				break;
			}
			param.put("biz", "com.api.v1.growth.student.find");
			param.put("data", data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.wkschool.example/api",npList, "post", new HttpResultCallback<String>(){

			@Override
			public String onResult(String result)
			{
				// Passes the response text through unchanged for onHandlerPost to parse.
				return result;
			}

			@Override
			public void onHandlerPost(String object)
			{
				// Dismissed before parsing; reqForTeacher shows no dialog of its own, so the
				// teacher request runs without a progress indicator.
				HttpUtil.disProgress();
				try
				{
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					JSONObject data = response.optJSONObject("data");
					if (returnCode.equals("0"))
					{
						if(data != null){
							JSONArray array = data.optJSONArray("student_items");
							List<Student> list = new ArrayList<Student>();
							// When the array is missing, setGrowthStudents is not called and
							// whatever list MainLogic already holds remains.
							if(array != null){
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject obj = array.optJSONObject(i);
									Student s = new Student();
									s.setName(obj.optString("usr_name"));
									s.setGravatar(obj.optString("usr_avatar"));
									list.add(s);
								}
								MainLogic.getIns().setGrowthStudents(list);
							}
						}						
						// Reached for every code "0", even when data or the student array was
						// absent.
						reqForTeacher();
					}
					else
					{
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					HttpUtil.showToast(context, getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception)
			{
				HttpUtil.disProgress();
				exception.printStackTrace();
				// Only an exact match with this fixed message gets the network-error string; any
				// other error text gets the generic one.
				if (error.equals("无法连接到网络，请检查您的网络环境！"))
				{
					HttpUtil.showToast(context,
							getString(R.string.netwrokerror));
				}
				else
				{
					HttpUtil.showToast(context,
							getString(R.string.othererror));
				}
			}
			
		});
	}
	
	/**
	 * Requests teachers for the chosen term's class and grade with fixed paging, page 1 and limit
	 * 100, so at most one page of 100 is asked for. The filter fields are sent as empty strings.
	 * On code "0" it stores name, avatar and sign per teacher and opens the growth pager as the
	 * last step of the chain.
	 */
	private void reqForTeacher(){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try
		{
			data.put("page", 1);
			data.put("limit", 100);
			switch (ConfigApp.getConfig().getInt("root", -1))
			{
			case 0:
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				// Root 0 takes the school id from MainLogic's current school, root 1 from the
				// saved "schoolId"; class and grade come from the chosen term either way.
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			case 1:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			default:
				break;
			}
			data.put("dpm_id", "");
			data.put("usr_like_name",  "");
			data.put("type", "");
			param.put("biz", "com.api.v1.grow.teacher.find");
			param.put("data", data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.wkschool.example/api",npList, "post", new HttpResultCallback<String>(){

			@Override
			public String onResult(String result)
			{
				return result;
			}

			@Override
			public void onHandlerPost(String object)
			{
				// Closes the dialog left open from the earlier steps of the chain.
				HttpUtil.disProgress();
				try
				{
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					JSONObject data = response.optJSONObject("data");
					if (returnCode.equals("0"))
					{
						if(data != null){
							JSONArray array = data.optJSONArray("items");
							List<Teacher> list = new ArrayList<Teacher>();
							if(array != null){
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject obj = array.optJSONObject(i);
									Teacher t = new Teacher();
									t.setName(obj.optString("usr_name"));
									t.setGravater(obj.optString("usr_avatar"));
									t.setSign(obj.optString("usr_sign"));
									list.add(t);
								}
								MainLogic.getIns().setGrowthTeachers(list);
							}						
						}						
						// The pager opens for any code "0", even if no teacher items were
						// returned.
						Intent intent = new Intent(StudentListActivity.this, ChengzhangPagerActivity.class);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					HttpUtil.showToast(context, getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception)
			{
				HttpUtil.disProgress();
				exception.printStackTrace();
				if (error.equals("无法连接到网络，请检查您的网络环境！"))
				{
					HttpUtil.showToast(context,
							getString(R.string.netwrokerror));
				}
				else
				{
					HttpUtil.showToast(context,
							getString(R.string.othererror));
				}
			}
			
		});
	}
	
	/**
	 * Sends the student id, the saved user "Id" and the school and class ids to the all-terms API;
	 * here a missing root counts as 0 and uses MainLogic's current school and class. What happens
	 * next depends on how many terms come back.
	 */
	private void reqForChengzhangTermList(String id)
	{
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try
		{
			data.put("student", id);
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			if (ConfigApp.getConfig().getInt("root", 0) == 0)
			{
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				data.put("cls_id", MainLogic.getIns().getCurClass().getId());
			}
			else
			{
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
			}
			param.put("biz", "com.api.v2.grow.terms.all.find");
			param.put("data", data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// Shown after the parameters are built and closed first thing in both callbacks.
		HttpUtil.showProgress(context,null, getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://admin.wkschool.example/api",npList, "post", new HttpResultCallback<String>(){

			@Override
			public String onResult(String result)
			{
				return result;
			}

			@Override
			public void onHandlerPost(String object)
			{
				HttpUtil.disProgress();
				try
				{
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					JSONObject data = response.optJSONObject("data");
					if (returnCode.equals("0"))
					{
						if (data != null)
						{
							JSONArray items = data.optJSONArray("items");
							List<ChengZhangTermBean> list = new ArrayList<ChengZhangTermBean>();
							// The null check sits in the loop condition, so a missing "items"
							// array yields an empty list and the zero-terms toast.
							for (int i = 0; items != null && i < items.length(); i++) {
								JSONObject obj = items.optJSONObject(i);
								ChengZhangTermBean cztb = new ChengZhangTermBean();
								// Every term gets the saved "schoolId", whatever the root value
								// and whatever the item contains.
								cztb.sch_id = ConfigApp.getConfig().getString("schoolId", "");
								cztb.gtm_term = obj.optString("gtm_term");
								cztb.gtm_number = obj.optInt("gtm_number");
								cztb.gtm_id = obj.optString("gtm_id");
								cztb.gtm_term_start = obj.optString("gtm_term_start");
								cztb.gtm_term_end = obj.optString("gtm_term_end");
								cztb.cls_id = obj.optString("cls_id");
								cztb.cls_name = obj.optString("cls_name");
								cztb.year = obj.optString("year");
								// gtm_term is read again as an int: 1 gives the first-term label,
								// and any other value, including 0 when the field is missing,
								// gives the second-term label.
								cztb.term_content = obj.optInt("gtm_term") == 1?"第一学期":"第二学期";
								cztb.is_now = obj.optInt("now_term");
								cztb.grade_id = obj.optString("gtm_grade_id");
								cztb.isChoose = false;
								list.add(cztb);
							}
							// Stored before the grade loop because that loop reads the terms back
							// through getTermbean.
							MainLogic.getIns().setTermbean(list);
							
							// one grade entry per distinct year, the first one preselected
							List<String> tempList = new ArrayList<String>();
							MainLogic.getIns().getGradebean().clear();
							for (int i = 0; i < MainLogic.getIns().getTermbean().size(); i++)
							{
								if (!tempList.contains(MainLogic.getIns().getTermbean().get(i).year))
								{
									tempList.add(MainLogic.getIns().getTermbean().get(i).year);
									// At i == 0 the year list is still empty, so the first term's
									// year is always added and is the one selected; with years A,
									// A, B the entries are A selected and B not.
									if (i == 0)
									{
										MainLogic.getIns().getGradebean().add(new ChengZhangGradeBean(MainLogic.getIns().getTermbean().get(i).year,true));
									}else{
										MainLogic.getIns().getGradebean().add(new ChengZhangGradeBean(MainLogic.getIns().getTermbean().get(i).year,false));
									}
								}
							}
							
							// Zero terms stop with a toast, exactly one is chosen automatically,
							// and two or more open the chooser, which is bound because this method
							// runs only in growth mode.
							if (list.size() == 0)
							{
								Toast.makeText(context, "学校未设置本学期期数，请先设置期数再进行操作", Toast.LENGTH_LONG).show();
							}
							else if (list.size() == 1)
							{
								// Mirrors the chooser's onResult: it stores the term, sizes both
								// arrays by gtm_number and saves "trem_num" before loading
								// classmates.
								MainLogic.getIns().setChooseTerm(list.get(0));
								MainLogic.getIns().setAtHomeList(new GrowthAtHomeInfo[list.get(0).gtm_number]);
								MainLogic.getIns().setAtSchoolList(new GrowthAtSchoolInfo[list.get(0).gtm_number]);
								ConfigApp.getConfig().edit().putInt("trem_num", list.get(0).gtm_number).commit();
								reqForClassmate();
							}
							else
							{
								chooseview.setAdapter();
								chooseview.setVisibility(View.VISIBLE);
							}
						}
					}
					else
					{
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					HttpUtil.showToast(context, getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception)
			{
				HttpUtil.disProgress();
				exception.printStackTrace();
				if (error.equals("无法连接到网络，请检查您的网络环境！"))
				{
					HttpUtil.showToast(context,
							getString(R.string.netwrokerror));
				}
				else
				{
					HttpUtil.showToast(context, getString(R.string.othererror));
				}
			}

		});
	}
	
	@Override
	public void onBackPressed(){
		// The first back press only closes an open chooser; the null check covers list mode, where
		// chooseview is never looked up.
		if(chooseview != null && chooseview.getVisibility() == View.VISIBLE){
			chooseview.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
}
