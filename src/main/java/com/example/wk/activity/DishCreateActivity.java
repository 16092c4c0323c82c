/*
 * Form for publishing a weekly recipe with a title, a date, target schools and one text for each
 * weekday. The school chooser overlay returns the picked schools through CallBack, which stores
 * their ids in a JSON array and shows their names joined together. The submit button checks that a
 * time, a school and a title are present, then reqForCreateDish wraps the fields in a
 * params/biz/data JSON object and posts it as one form field through HttpUtil, with a progress
 * dialog shown. A response code of "0" means success and closes the screen. onDestroy clears the
 * choose flag on MainLogic's shared school list.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.bean.Schools;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.util.TimePickerUtil;
import com.example.wk.view.ChooseSchoolView;
import com.example.wk.view.ChooseSchoolView.CallBack;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishCreateActivity extends BaseActivity implements
		OnClickListener {
	private TextView wk;
	private TextView leftBtn;
	private TextView rightBtn;
	private EditText week1;
	private EditText week2;
	private EditText week3;
	private EditText week4;
	private EditText week5;
	private EditText week6;
	private EditText week7;
	private TextView schTv;
	private TextView timeTv;
	private EditText nameEt;
	private RelativeLayout chooseTimeRel;
	private RelativeLayout schRel;
	private Context context;
	private ChooseSchoolView dialogView;
	/**
	 * School ids from the last chooser result; it stays null until the chooser returns and is sent
	 * as drc_school_ids.
	 */
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dish_editlayout);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		week1 = (EditText) findViewById(R.id.week1);
		week2 = (EditText) findViewById(R.id.week2);
		week3 = (EditText) findViewById(R.id.week3);
		week4 = (EditText) findViewById(R.id.week4);
		week5 = (EditText) findViewById(R.id.week5);
		week6 = (EditText) findViewById(R.id.week6);
		week7 = (EditText) findViewById(R.id.week7);
		nameEt = (EditText) findViewById(R.id.nameEt);
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("发布餐点");
		timeTv = (TextView) findViewById(R.id.timeTv);
		schTv = (TextView) findViewById(R.id.schTv);
		chooseTimeRel = (RelativeLayout) findViewById(R.id.chooseTimeRel);
		chooseTimeRel.setOnClickListener(this);
		schRel = (RelativeLayout) findViewById(R.id.schRel);
		schRel.setOnClickListener(this);
		dialogView = (ChooseSchoolView) findViewById(R.id.dialog);
		dialogView.setBack(new CallBack() {

			@Override
			public void onResult(List<Schools> sch) {
				// A new array on every result replaces the previous selection, so only the latest
				// pick is sent.
				array = new JSONArray();
				String schName = "";
				for (int i = 0; i < sch.size(); i++) {
					array.put(sch.get(i).getId());
					// The first name is added without a separator; e.g. schools A and B give
					// "A、B", and an empty result leaves the text empty.
					if (StringUtil.isStringEmpty(schName)) {
						schName += sch.get(i).getName();
					} else {
						schName += "、" + sch.get(i).getName();
					}
				}

				schTv.setText(schName);
			}

			@Override
			public void onCancle() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			// 完成
			if (StringUtil.isStringEmpty(timeTv.getText().toString())) {
				Toast.makeText(context, "请选择时间", Toast.LENGTH_LONG).show();
			} else if (StringUtil.isStringEmpty(schTv.getText().toString())) {
				Toast.makeText(context, "请选择学校", Toast.LENGTH_LONG).show();
			} else if (StringUtil.isStringEmpty(nameEt.getText().toString())) {
				Toast.makeText(context, "请输入标题", Toast.LENGTH_LONG).show();
			} else {
				reqForCreateDish();
			}
			break;
		case R.id.chooseTimeRel:
			// The picker writes the chosen date into timeTv, starting from the text already shown.
			TimePickerUtil.showDatePicker(context, timeTv, timeTv.getText()
					.toString(), null);
			break;
		case R.id.schRel:
			dialogView.setVisibility(View.VISIBLE);
			break;
		}

	}

	private void reqForCreateDish() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject map = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("drc_title", nameEt.getText().toString());
			data.put("drc_monday_content", week1.getText().toString());
			data.put("drc_tuesday_content", week2.getText().toString());
			data.put("drc_wednesday_content", week3.getText().toString());
			data.put("drc_thursday_content", week4.getText().toString());
			data.put("drc_friday_content", week5.getText().toString());
			data.put("drc_saturday_content", week6.getText().toString());
			data.put("drc_sunday_content", week7.getText().toString());
			data.put("drc_school_ids", array);
			// "年" and "月" become dashes and "日" is removed, turning the picker's text into a
			// dash-separated date.
			data.put("drc_time", timeTv.getText().toString().replace("年", "-")
					.replace("月", "-").replace("日", ""));

			// biz names the server operation; the form values go under data.
			param.put("biz", "com.api.v4.daily.recipe.create");
			param.put("data", data);
			map.put("params", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON object is sent as the value of a single form field named "params".
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null,
				DishCreateActivity.this.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://server.example/api",
				npList, "post", new HttpResultCallback<String>() {

					@Override
					public void onHandlerPost(String object) {
						// The progress dialog is dismissed before the response is parsed, so it
						// closes on every outcome.
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", object);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							@SuppressWarnings("unused")
							JSONObject loginObject = response
									.optJSONObject("data");
							// Only code "0" counts as success; any other code shows the server's
							// message and keeps the form open for another try.
							if (returnCode.equals("0")) {
								HttpUtil.showToast(context, "发布成功");
								finish();
							} else {
								HttpUtil.showToast(context, returnMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(
									context,
									DishCreateActivity.this.getResources()
											.getString(R.string.othererror));
						}
					}

					// Passes the raw body through unchanged to onHandlerPost.
					@Override
					public String onResult(String arg0) {
						return arg0;
					}

					@Override
					public void onError(String result, Exception ex) {
						HttpUtil.disProgress();
						// Only this exact connection-failure text selects the network-error
						// message; every other error shows the generic one.
						if (result
								.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(
									context,
									DishCreateActivity.this.getResources()
											.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									DishCreateActivity.this.getResources()
											.getString(R.string.othererror));
						}
					}
				});
	}

	protected void onDestroy() {
		// Clears the choose flag on each shared school before super.onDestroy, so the next chooser
		// starts with nothing selected.
		for (int i = 0; i < MainLogic.getIns().getSchools().size(); i++) {
			MainLogic.getIns().getSchools().get(i).setChooce(false);
		}
		super.onDestroy();
	};

}
