/*
 * Shows a teacher's saved phrases grouped by category and returns the tapped phrase to the caller.
 * On creation it requests the categories, parses the reply into NomalWords objects stored in
 * MainLogic, and adds one radio button per category. Tapping a category puts its phrases into
 * MainLogic's shared phrase list and rebinds the list view. Tapping a phrase returns it as extra
 * "str" with result 3, and the shared list is cleared when the activity is destroyed.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ReplyHisAdapter;
import com.example.wk.bean.NomalWords;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyChengzhangContentActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private ListView listView;
	private TextView leftBtn;
	private ReplyHisAdapter replyAdapter;
	private RadioGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chengzhang_reply_layout);
		context = this;
		initView();
		reqForList();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		group = (RadioGroup) findViewById(R.id.rg);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the shared list last set by a category button, so rows
				// and list entries must stay in the same order.
				String s = MainLogic.getIns().getHisStrList().get(position);
				Intent intent = new Intent();
				intent.putExtra("str", s);
				setResult(3, intent);
				finish();
			}
		});

	}

	/**
	 * Must run only after setNomalWordsList, since it reads the categories from MainLogic; with no
	 * categories no button or adapter is created.
	 */
	private void initPage() {
		int i = 0;
		for (NomalWords nomalWords : MainLogic.getIns().getNomalWordsList()) {
			RadioButton rb = (RadioButton) LayoutInflater.from(context)
					.inflate(R.layout.his_top_item, null);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared list is replaced before a fresh adapter is attached, so the view
					// is rebuilt for the newly chosen category.
					MainLogic.getIns().setHisStrList(nomalWords.getItemList());
					replyAdapter = new ReplyHisAdapter(context);
					listView.setAdapter(replyAdapter);
				}
			});
			rb.setText(nomalWords.getGrt_content());
			group.addView(rb);
			if (i == 0) {
				replyAdapter = new ReplyHisAdapter(context);
				listView.setAdapter(replyAdapter);
				// Adding the button to the group first lets performClick check it and run the
				// listener above, so the first category's phrases appear on load.
				rb.performClick();
			}
			i++;
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the shared phrase list so the next screen to use MainLogic does not see this
		// screen's phrases.
		MainLogic.getIns().getHisStrList().clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 历史文字
	 */
	private void reqForList() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			data.put("teacher", ConfigApp.getConfig().getString("Id", ""));
			param.put("biz", "com.api.v1.grow.tag.all.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);

		HttpUtil.httpExecute("http://admin.schoolapp.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						LogUtil.e("result", result);
						return result;
					}

					@Override
					public void onHandlerPost(String content) {
						try {
							JSONObject response = new JSONObject(content);
							LogUtil.e("response", response.toString());

							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");

							if (returnCode.equals("0")) {
								// A success reply without "data" changes nothing and builds no
								// category buttons.
								if (data != null) {
									JSONArray array = data
											.optJSONArray("items");
									List<NomalWords> list = new ArrayList<NomalWords>();
									for (int i = 0; array != null
											&& i < array.length(); i++) {
										JSONObject jobj = array.optJSONObject(i);
										NomalWords nw = new NomalWords();
										nw.setGrt_content(jobj
												.optString("grt_content"));

										// Each category's phrases come from its "tow_items" array,
										// one "two_grt_content" string per entry; a missing array
										// gives the category an empty phrase list.
										JSONArray array2 = jobj
												.optJSONArray("tow_items");
										ArrayList<String> strList = new ArrayList<String>();
										for (int j = 0; array2 != null
												&& j < array2.length(); j++) {
											strList.add(array2.optJSONObject(j)
													.optString(
															"two_grt_content"));
										}
										nw.setItemList(strList);
										list.add(nw);
									}
									MainLogic.getIns().setNomalWordsList(list);
									initPage();
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						// The exception may be null, so it is only printed when present; the
						// message choice depends only on the error text.
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}
				});
	}
}
