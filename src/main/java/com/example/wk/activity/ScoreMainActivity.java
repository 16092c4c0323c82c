/*
 * Lists the user's monthly points and expands a month to show its detail lines, which load once
 * per month on the first expand. All three server calls go through request. It wraps the biz name
 * with the user id, school id and token into a "params" query value, shows a progress dialog, and
 * hands the reply's data object to a listener only when code is "0". The month beans are held in
 * MainLogic's shared score list, which is cleared before the first load.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.ScoreAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ScoreMonthBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分: the points of each month; a month opens to its details, and rightBtn shows the rules.
 */
public class ScoreMainActivity extends BaseActivity implements View.OnClickListener {

	private ScoreAdapter adapter;
	private RequestQueue mrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_main_layout);
		mrq = Volley.newRequestQueue(this);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.rightBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.scoreTv)).setText("本月积分：" + ConfigApp.getConfig().getString("jifen", "0") + "分");
		adapter = new ScoreAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes MainLogic's score list, so the click relies on the rows
				// following that list's order.
				final ScoreMonthBean bean = MainLogic.getIns().getScoreList().get(position);
				// A tap toggles the month open or closed, and the list redraws before any detail
				// load starts.
				bean.setCheck(!bean.isCheck());
				adapter.notifyDataSetChanged();
				// A null content means the details are not loaded yet; once set, later openings
				// reuse it without a request.
				if (bean.isCheck() && bean.getContent() == null) {
					request(AppApplication.BIZ_TYPE.GET_SCORE_DETAIL, bean.getTime(), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject data) {
							StringBuilder sb = new StringBuilder();
							JSONArray items = data.optJSONArray("items");
							for (int i = 0; items != null && i < items.length(); i++) {
								JSONObject obj = items.optJSONObject(i);
								// Lines are joined by newlines, e.g. items {content "a", score
								// "2"} and {content "b", score "5"} give "a +2\nb +5".
								sb.append(i == 0 ? "" : "\n").append(obj.optString("content")).append(" +")
										.append(obj.optString("score"));
							}
							bean.setContent(sb.toString());
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		// Cleared first so reopening the screen does not add the months twice to the shared list.
		MainLogic.getIns().getScoreList().clear();
		request(AppApplication.BIZ_TYPE.GET_SCORE_LIST, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject data) {
				JSONArray items = data.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject obj = items.optJSONObject(i);
					MainLogic.getIns().getScoreList().add(new ScoreMonthBean(obj.optString("month"), obj.optString("score")));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		mrq.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			// Fetches the rules on each tap and shows their content text in a dialog.
			request(AppApplication.BIZ_TYPE.GET_SCORE_ROLE, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject data) {
					new AlertDialog.Builder(ScoreMainActivity.this).setTitle("积分规则")
							.setMessage(data.optString("content")).setPositiveButton("确定", null).show();
				}
			});
			break;
		}
	}

	/** Sends biz for this user and school (and month if given); listener gets the reply's data. */
	private void request(String biz, String month, final Response.Listener<JSONObject> listener) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			// Only the detail call passes a month; the list and rules calls pass null and omit the
			// key.
			if (month != null) {
				data.put("month", month);
			}
			param.put("biz", biz);
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.showProgress(this, "", getString(R.string.zhengzaijiazai));
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.school.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						HttpUtil.disProgress();
						LogUtil.e("response", response.toString());
						// A code "0" reply without a data object is treated as a failure and shows
						// the message.
						if (response.optString("code").equals("0") && response.optJSONObject("data") != null) {
							listener.onResponse(response.optJSONObject("data"));
						} else {
							Toast.makeText(ScoreMainActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpUtil.disProgress();
						// Timeouts get their own message; every other Volley error shows the
						// network error.
						HttpUtil.showToast(ScoreMainActivity.this, getString(error instanceof TimeoutError
								? R.string.timeouterror : R.string.netwrokerror));
					}
				});
		mrq.add(jr);
		mrq.start();
	}
}
