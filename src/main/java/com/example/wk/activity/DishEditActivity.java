/*
 * Edits an existing weekly recipe that arrives in the intent. The title and seven day fields are
 * prefilled from the bean, and the time and school rows are hidden, so only those texts can
 * change. Save posts a modify request that pairs each day's content with that day's id from the
 * bean and includes the recipe id. On code "0" it returns result code 3 with the recipe id and
 * finishes.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.bean.DishBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishEditActivity extends BaseActivity implements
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
	private EditText schEt;
	private TextView timeTv;
	private EditText nameEt;
	private RelativeLayout chooseTimeRel;
	private RelativeLayout schRel;
	private Context context;
	private DishBean dishBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dish_editlayout);
		// The starting intent must carry a bundle named "b" holding a serializable "dishBean";
		// initView reads it right away.
		dishBean = (DishBean) this.getIntent().getBundleExtra("b")
				.getSerializable("dishBean");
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
		wk.setText("编辑餐点");
		week1.setText(dishBean.getMondayContent());
		week2.setText(dishBean.getTuesdayContent());
		week3.setText(dishBean.getWednesdayContent());
		week4.setText(dishBean.getThursdayContent());
		week5.setText(dishBean.getFridayContent());
		week6.setText(dishBean.getSatdayContent());
		week7.setText(dishBean.getSundayContent());
		nameEt.setText(dishBean.getTitle());
		chooseTimeRel = (RelativeLayout) findViewById(R.id.chooseTimeRel);
		schRel = (RelativeLayout) findViewById(R.id.schRel);
		// Both rows are hidden and get no click listener, because the modify request sends neither
		// a time nor schools.
		schRel.setVisibility(View.GONE);
		chooseTimeRel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the two header buttons are registered, so these are the only clicks handled.
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			reqForModifyDish(dishBean.getId());
			break;
		}

	}

	/**
	 * id becomes drc_id; onClick passes the id of the recipe being edited.
	 */
	private void reqForModifyDish(String id) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray ids = new JSONArray();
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
			// Each day's text is sent together with that day's id taken from the original bean, so
			// the ids stay as they were loaded.
			data.put("drc_monday_id", dishBean.getMondayId());
			data.put("drc_tuesday_id", dishBean.getTuesdayId());
			data.put("drc_wednesday_id", dishBean.getWednesdayId());
			data.put("drc_thursday_id", dishBean.getThursdayId());
			data.put("drc_friday_id", dishBean.getFridayId());
			data.put("drc_saturday_id", dishBean.getSatdayId());
			data.put("drc_sunday_id",dishBean.getSundayId());
			data.put("drc_id", id);
			// This biz name differs from the one used for creating; the outer envelope has the
			// same shape.
			param.put("biz", "com.api.v3.daily.recipe.modify");
			param.put("data", data);
			map.put("params", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		// The body is one "params" form field, as in the create screen, and a progress dialog is
		// shown until the reply or the error arrives.
		HttpUtil.showProgress(context, null,
				DishEditActivity.this.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://server.example/api",
				npList, "post", new HttpResultCallback<String>() {

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", object);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							@SuppressWarnings("unused")
							JSONObject loginObject = response
									.optJSONObject("data");
							if (returnCode.equals("0")) {
								HttpUtil.showToast(context, "修改成功");
								// The starting activity receives result code 3 with the edited
								// recipe's id under "id".
								Intent idata = new Intent();
								idata.putExtra("id", dishBean.getId());
								setResult(3,idata);
								finish();
						
							} else {
								HttpUtil.showToast(context, returnMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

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
									DishEditActivity.this.getResources()
											.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									DishEditActivity.this.getResources()
											.getString(R.string.othererror));
						}
					}
				});
	}
}
