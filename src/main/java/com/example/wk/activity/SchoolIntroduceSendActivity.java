/*
 * Reuses the news-sending screen to edit the school introduction: the title field is hidden, the
 * text field is filled from the "content" extra, and checked requires only text. send posts the
 * text first. If no photos are chosen in Bimp.drr, the screen returns result 3 at once. Otherwise
 * a second upload carries the photos through the parent's postWithImages, which returns result 3
 * on success.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.application.AppApplication;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑学校简介 (extra content): the text, and the photos when new ones are chosen; returns result 3.
 */
public class SchoolIntroduceSendActivity extends SchoolNewsSendActivity {

	/**
	 * Created lazily on the first send and stopped in onDestroy, so pending requests end with the
	 * screen.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nameEt.setVisibility(View.GONE);
		((TextView) findViewById(R.id.wk)).setText("编辑学校简介");
		contentEt.setText(getIntent().getStringExtra("content"));
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	protected boolean checked() {
		if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void send() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		ApiRequest.post(this, requestQueue, AppApplication.BIZ_TYPE.MODIFY_SCHOOL_INTRDUCE_CONTENT, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				if (Bimp.drr.isEmpty()) {
					setResult(3);
					finish();
				} else {
					// The photo request carries only sch_id; postWithImages adds the user id and
					// token itself.
					JSONObject d = new JSONObject();
					try {
						d.put("sch_id", schId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					postWithImages(AppApplication.BIZ_TYPE.MODIFY_SCHOOL_INTRDUCE_PHOTO, d);
				}
			}
		}, "sch_id", schId, "sin_content", contentEt.getText().toString());
	}
}
