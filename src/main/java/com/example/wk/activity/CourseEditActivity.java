/*
 * Lets the user create a new weekly plan or edit an existing one, with a name, a goal and one text
 * for each day from Monday to Sunday. The isEdit extra chooses the mode: in initView it fills the
 * fields from intent extras and switches the title, and in onClick it sends the right button to
 * the modify or the create request. Both requests build a JSON object with a biz name and a data
 * object, and post it as a single form value. On a "0" code they set result 3 and finish; any
 * other code shows the server's message.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEditActivity extends BaseActivity implements View.OnClickListener{
	private EditText week1;
	private EditText week2;
	private EditText week3;
	private EditText week4;
	private EditText week5;
	private EditText week6;
	private EditText week7;
	private EditText nameEt;
	private EditText goalEt;
	private TextView leftBtn;
	private TextView rightBtn;
	private TextView wk;
	private Context context;
	/**
	 * Id of the plan being edited. It is set only in edit mode and is sent back as ccs_id by the
	 * modify request.
	 */
	private String id;
	private boolean isEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.course_editlayout);
		// Read before initView, because initView uses it to decide whether to prefill the fields.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		initView();
	}
	private void initView(){
		leftBtn = (TextView)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		week1 = (EditText)findViewById(R.id.week1);
		week2 = (EditText)findViewById(R.id.week2);
		week3 = (EditText)findViewById(R.id.week3);
		week4 = (EditText)findViewById(R.id.week4);
		week5 = (EditText)findViewById(R.id.week5);
		week6 = (EditText)findViewById(R.id.week6);
		week7 = (EditText)findViewById(R.id.week7);
		nameEt = (EditText)findViewById(R.id.nameEt);
		goalEt = (EditText)findViewById(R.id.goalEt);
		wk = (TextView)findViewById(R.id.wk);
		// The title defaults to the create text and is overwritten below in edit mode.
		wk.setText("创建周计划");
		if(isEdit)
		{
			id = getIntent().getStringExtra("id");
			wk.setText("编辑周计划");
			// A missing extra comes back as null, which leaves the field empty.
			week1.setText(getIntent().getStringExtra("week1"));
			week2.setText(getIntent().getStringExtra("week2"));
			week3.setText(getIntent().getStringExtra("week3"));
			week4.setText(getIntent().getStringExtra("week4"));
			week5.setText(getIntent().getStringExtra("week5"));
			week6.setText(getIntent().getStringExtra("week6"));
			week7.setText(getIntent().getStringExtra("week7"));
			nameEt.setText(getIntent().getStringExtra("name"));
			goalEt.setText(getIntent().getStringExtra("goal"));
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			if(isEdit)
			{
				reqForModifyCourse();
			}
			else
			{
				reqForCreateCourse();
			}
			break;
		}
	}
	/*创建周计划*/
	private void reqForCreateCourse()
	{
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject map = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id",""));
			data.put("ccs_title", nameEt.getText().toString());
			data.put("ccs_goal", goalEt.getText().toString());
			// When the stored root is non-zero, the classId saved in config is used. When root is
			// 0, which is also the default, the id of MainLogic's current class is used.
			data.put("ccs_class_id", ConfigApp.getConfig().getInt("root", 0) != 0 ? ConfigApp.getConfig().getString("classId", "") : MainLogic.getIns().getCurClass().getId());

			data.put("ccs_monday_content", week1.getText().toString());
			data.put("ccs_tuesday_content", week2.getText().toString());
			data.put("ccs_wednesday_content", week3.getText().toString());
			data.put("ccs_thursday_content", week4.getText().toString());
			data.put("ccs_friday_content", week5.getText().toString());
			data.put("ccs_saturday_content", week6.getText().toString());
			data.put("ccs_sunday_content", week7.getText().toString());
			
			param.put("biz","com.api.v1.course.schedule.create");
			param.put("data", data);
			map.put("params", param);
		} catch (JSONException e) {
			// A JSON error is only printed, and the request below is still sent with whatever had
			// been added so far.
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		// The whole param object, biz and data together, travels as the single form value
		// "params".
		BasicNameValuePair bn = new BasicNameValuePair("params",param.toString());
		npList.add(bn);
		// The progress dialog opened here is closed first in both onHandlerPost and onError.
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap("http://wk-server.example/api", npList, null, "post", new HttpResultCallback<String>(){

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", object);
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					response.optJSONObject("data");
					// Success is the string code "0". Any other code, including a missing one that
					// optString reads as an empty string, shows the server's message.
					if(returnCode.equals("0"))
					{
						HttpUtil.showToast(context, "创建成功");
						// Result code 3 tells the caller that a plan was created, and no data
						// intent is attached.
						setResult(3);
						finish();
					}
					else
					{
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// Only this exact connectivity message maps to the network-error toast, and every
				// other error text gets the generic one.
				if(error.equals("无法连接到网络，请检查您的网络环境！"))
				{
					HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
				}
				else
				{
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
	}
	private void reqForModifyCourse()
	{
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject map = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id",""));
			data.put("ccs_title", nameEt.getText().toString());
			data.put("ccs_goal", goalEt.getText().toString());

			data.put("ccs_monday_content", week1.getText().toString());
			data.put("ccs_tuesday_content", week2.getText().toString());
			data.put("ccs_wednesday_content", week3.getText().toString());
			data.put("ccs_thursday_content", week4.getText().toString());
			data.put("ccs_friday_content", week5.getText().toString());
			data.put("ccs_saturday_content", week6.getText().toString());
			data.put("ccs_sunday_content", week7.getText().toString());
			// Unlike create, no class id is sent here; the plan is identified by ccs_id instead.
			data.put("ccs_id", id);
			
			// Modify uses a v2 biz name, while create uses v1.
			param.put("biz","com.api.v2.course.schedule.modify");
			param.put("data", data);
			map.put("params", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap("http://wk-server.example/api", npList, null, "post", new HttpResultCallback<String>(){

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", object);
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					response.optJSONObject("data");
					if(returnCode.equals("0"))
					{
						HttpUtil.showToast(context, "修改成功");
						Intent idata = new Intent();
						// The edited id is returned with result code 3, so the caller can tell
						// which plan changed.
						idata.putExtra("id", id);
						setResult(3,idata);
						finish();
					}
					else
					{
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if(error.equals("无法连接到网络，请检查您的网络环境！"))
				{
					HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
				}
				else
				{
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
	}

}
