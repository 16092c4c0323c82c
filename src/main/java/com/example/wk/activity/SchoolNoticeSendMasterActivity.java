/*
 * Lets a user write a school notice with a title and body, pick one or more target schools from a
 * ChooseSchoolView overlay, and post it to the server. The header button runs regEt, which checks
 * the three inputs in turn and only then calls reqForSendNotice. The selected school ids sit in
 * array, and their names are joined into schTv by the overlay's callback. On a "0" reply the
 * screen closes. On destroy, the choose flag is cleared on every school in MainLogic's shared
 * list.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.example.wk.view.BaseGridView;
import com.example.wk.view.ChooseSchoolView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNoticeSendMasterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton leftBtn;
	private TextView rightBtn;
	private EditText nameEt, contentEt;
	private BaseGridView gridView;
	private TextView top;
	private TextView schTv;
	/**
	 * Ids of the chosen schools, sent as the "id" field; it stays null until the overlay's
	 * onResult has run at least once.
	 */
	private JSONArray array;
	private ChooseSchoolView dialogView;
	private RelativeLayout schRel;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolnews_send_master);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);

		nameEt = (EditText) findViewById(R.id.name);
		contentEt = (EditText) findViewById(R.id.content);
		gridView = (BaseGridView) findViewById(R.id.gridview);
		gridView.setVisibility(View.GONE);
		top = (TextView) findViewById(R.id.wk);
		top.setText("最新公告");
		schTv = (TextView) findViewById(R.id.schTv);
		schRel = (RelativeLayout) findViewById(R.id.schRel);
		schRel.setOnClickListener(this);
		dialogView = (ChooseSchoolView) findViewById(R.id.dialog);
		dialogView.setBack(new ChooseSchoolView.CallBack() {

			@Override
			public void onResult(List<Schools> schools) {
				// Each result rebuilds the array and the label from scratch, so a new selection
				// replaces the earlier one rather than adding to it.
				array = new JSONArray();
				String scha = "";
				for (int i = 0; i < schools.size(); i++) {
					array.put(schools.get(i).getId());
					// Only the first name is added without a separator, so schools named A and B
					// give the label "A、B" and the array [idA, idB].
					if(StringUtil.isStringEmpty(scha)){
						scha += schools.get(i).getName();
					}else{
						scha += "、" + schools.get(i).getName();
					}
				}
				// An empty selection leaves the label empty, which regEt then treats as no school
				// chosen.
				schTv.setText(scha);
			}

			@Override
			public void onCancle() {
			}
		});

	}

	private void reqForSendNotice() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			// User id, school id and token are read from the saved config with "" as the default,
			// so a missing value is sent as an empty string.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snc_title", nameEt.getText().toString());
			data.put("snc_content", contentEt.getText().toString());
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("id", array);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));

			// The notice fields are nested under "data", beside the "biz" method name, and the
			// whole object is then posted as the single form field "params".
			param.put("biz", "com.api.v1.pc.school.notice.create");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);

		// The progress dialog opened here is dismissed first thing in both onHandlerPost and
		// onError.
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));

		HttpUtil.httpExecute("http://server.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String resultStr) {
						return resultStr;
					}

					@Override
					public void onHandlerPost(String resultStr) {
						HttpUtil.disProgress();
						try {
							// 转成jsonobject
							JSONObject response = new JSONObject(resultStr);
							LogUtil.e("response", resultStr);
							// 得到返回码和返回信息
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							// 判断返回码
							if (returnCode.equals("0")) {
								HttpUtil.showToast(
										context,
										context.getString(R.string.fasongchenggong));
								// The screen closes only on success; on any failure it stays open
								// with the typed text kept.
								finish();
							} else {
								HttpUtil.showToast(context, returnMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String errorCode, Exception ex) {
						HttpUtil.disProgress();
						// 判断错误信息
						if (errorCode
								.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}

				});

	}

	/**
	 * Checks title, then content, then the school label, shows a toast for the first empty one,
	 * and sends only when all three are filled.
	 */
	private void regEt() {
		if (StringUtil.isStringEmpty(nameEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.biaotimunengweikong),
					Toast.LENGTH_LONG).show();
		} else if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.nengrongbuenngweikong),
					Toast.LENGTH_LONG).show();
		} else if(StringUtil.isStringEmpty(schTv.getText().toString())){
			Toast.makeText(context, "请选择学校",
					Toast.LENGTH_LONG).show();
		}else {
			reqForSendNotice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			regEt();
			break;
		case R.id.schRel:
			//选择学校
			dialogView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Resets the choose flag on every shared school so the next screen that uses the list
		// starts with nothing selected.
		for (int i = 0; i < MainLogic.getIns().getSchools().size(); i++) {
			MainLogic.getIns().getSchools().get(i).setChooce(false);
		}
		super.onDestroy();
	}
}
