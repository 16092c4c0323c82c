/*
 * Edits a notice title and content, then either creates a new notice for the current school or
 * modifies an existing one. When opened with an "snb" extra (from the detail screen's edit
 * button), the fields are prefilled and submitting sends a modify request for that bean's sncId.
 * Without the extra, submitting creates a notice. regEt checks both fields before any request is
 * made. Both requests send JSON in a form field "params" through HttpUtil with a progress
 * indicator. Reply code "0" shows a success toast and closes the screen; other replies show the
 * server message or a generic error.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.bean.SchoolNoticeBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.view.BaseGridView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNoticeSendActivity extends BaseActivity implements
		OnClickListener {

	private Context context;
	private TextView rightBtn;
	private ImageButton leftBtn;
	private TextView top;
	private EditText nameEt;
	private EditText contentEt;
	private BaseGridView gridView;
	/**
	 * Null selects create mode; non-null selects edit mode and supplies the prefilled text and
	 * notice id.
	 */
	private SchoolNoticeBean snb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolnews_send);
		snb = (SchoolNoticeBean) getIntent().getSerializableExtra("snb");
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
		// The image grid from the shared layout is hidden; no images are sent with a notice.
		gridView.setVisibility(View.GONE);
		top = (TextView) findViewById(R.id.wk);
		top.setText("最新公告");
		if (snb != null) {
			nameEt.setText(snb.getTitle());
			contentEt.setText(snb.getContent());
		}
	}

	private void reqForSendNotice() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The user id comes from config key "Id"; it is an empty string when not stored.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snc_title", nameEt.getText().toString());
			data.put("snc_content", contentEt.getText().toString());
			// The current school id is sent twice: plain as sch_id, and wrapped in brackets as
			// "id". For example, school id 12 gives "[12]".
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			data.put("id", "[" + MainLogic.getIns().getCurSchool().getId()
					+ "]");
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.pc.school.notice.create");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));
		// onResult passes the raw response body through unchanged, and onHandlerPost then parses
		// it.
		HttpUtil.httpExecute("http://admin.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String result) {
						HttpUtil.disProgress();
						try {
							// A body that is not valid JSON lands in the catch and shows the
							// generic error. The progress indicator is already dismissed before
							// parsing.
							JSONObject response = new JSONObject(result);
							LogUtil.e("response", result);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							if (returnCode.equals("0")) {
								HttpUtil.showToast(context, context
										.getString(R.string.fasongchenggong));
								// Closing returns to the previous screen. If that is the detail
								// screen, its onResume fetches the notice again and shows the
								// saved text.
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
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						// The error text is compared with one fixed message string. A match shows
						// the network-error toast, and any other text shows the generic error.
						// error must be non-null for this comparison.
						if (error.equals("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u73af\u5883\uff01")) {
							HttpUtil.showToast(
									context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									context.getString(R.string.othererror));
						}
					}
				});
	}

	/**
	 * Same request shape and reply handling as reqForSendNotice, but the biz is the modify call
	 * and the data carries snc_id instead of the school fields.
	 */
	private void reqForModifyNotice(String sncid) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snc_title", nameEt.getText().toString());
			data.put("snc_content", contentEt.getText().toString());
			// sncid is the id that the detail screen stored in the bean after loading that notice.
			data.put("snc_id", sncid);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.pc.school.notice.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://admin.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String result) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(result);
							LogUtil.e("response", result);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							if (returnCode.equals("0")) {
								HttpUtil.showToast(context, context
										.getString(R.string.fasongchenggong));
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
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (error.equals("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u73af\u5883\uff01")) {
							HttpUtil.showToast(
									context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									context.getString(R.string.othererror));
						}
					}
				});
	}

	/**
	 * Checks the title first, then the content, so at most one toast appears per tap. A request is
	 * made only when StringUtil.isStringEmpty rejects neither field.
	 */
	private void regEt() {
		if (StringUtil.isStringEmpty(nameEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.biaotimunengweikong), Toast.LENGTH_LONG)
					.show();
		} else if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(context,
					context.getString(R.string.nengrongbuenngweikong), Toast.LENGTH_LONG).show();
		} else {
			// For example, opening this screen from the detail screen's edit button gives a
			// non-null snb, so the modify path runs.
			if (snb == null) {
				reqForSendNotice();
			} else {
				reqForModifyNotice(snb.getSncId());
			}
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
		default:
			break;
		}
	}
}
