/*
 * Shows a form for writing a school notice: a title field, a content field and a hidden grid. The
 * right button checks that both fields are filled, then posts the notice through
 * HttpUtil.httpExecute as one form field holding a JSON envelope, with a progress dialog shown
 * until the callback runs. On a "0" code the form toasts success and asks SchoolNoticeActivity to
 * go back; the fields keep their text until clear() is called. Back simply forwards TO_BACK.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.SchoolNoticeActivity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNoticeSendView extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	private TextView top;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private EditText nameEt, contentEt;
	/**
	 * Looked up only to be hidden, so the form has no picture grid.
	 */
	private BaseGridView gridView;

	public SchoolNoticeSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.schoolnews_send, this);
		this.context = context;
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
	}
	/**
	 * Empties the title and content fields; the hidden grid is left untouched.
	 */
	public void clear(){
		nameEt.setText("");
		contentEt.setText("");
	}

	/**
	 * 发送公告请求
	 * 
	 */
	private void reqForSendNotice() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// usr_id is read from the "Id" preference and is empty when that is unset.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snc_title", nameEt.getText().toString());
			data.put("snc_content", contentEt.getText().toString());
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			// The same school id wrapped in brackets as text, for example 7 becomes the string
			// "[7]", not a JSON array.
			data.put("id", "["+MainLogic.getIns().getCurSchool().getId()+"]");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.pc.school.notice.create");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>() ;
		// The whole envelope goes in a single form parameter named params.
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// Both onHandlerPost and onError call disProgress, so the dialog closes on either outcome.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://admin.notice-service.example/api", npList, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				// Returns the raw body unchanged; parsing waits until onHandlerPost.
				return result;
			}

			@Override
			public void onHandlerPost(String result) {
				HttpUtil.disProgress();
				try {
					// A reply that is not JSON goes to the catch below, which shows the generic
					// error text.
					JSONObject response = new JSONObject(result);
					LogUtil.e("response", result);
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					if (returnCode.equals("0")) {
						HttpUtil.showToast(context, context.getString(R.string.fasongchenggong));
						// Success only navigates back and does not clear the fields.
						SchoolNoticeActivity.sendHandlerMessage(SchoolNoticeActivity.TO_BACK, null);
					} else {
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// The network toast is chosen only when the error text matches this exact
				// sentence; any other text, even another connection problem, gets the generic
				// message.
				if(error.equals("无法连接到网络，请检查您的网络环境！")){
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else{// 返回错误
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}

	private void regEt() {
		// The title is checked first, so when both fields are empty only the title warning shows,
		// and nothing is sent until both pass.
		if (StringUtil.isStringEmpty(nameEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.biaotimunengweikong),Toast.LENGTH_LONG).show();
		} else if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.nengrongbuenngweikong), Toast.LENGTH_LONG).show();
		} else {
			reqForSendNotice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			SchoolNoticeActivity.sendHandlerMessage(SchoolNoticeActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:
			// The right button only runs validation; reqForSendNotice is reached from regEt alone.
			regEt();
			break;
		}
	}
}
