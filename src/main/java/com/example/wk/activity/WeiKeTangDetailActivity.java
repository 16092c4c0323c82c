/*
 * Shows one micro-lesson, taken from the "wktb" extra, together with its replies, and supports
 * replying to it or to a reply's writer. reqReplies fetches the replies for wktb.vid, keeps the
 * raw array in items and rebuilds list from it in the same order, so a row position indexes both.
 * Tapping a row stores that writer's usr_id in receiverId. Sending posts the text with that
 * receiverId, then clears the field, the hint and the target and reloads the replies. Deleting
 * needs a confirmation and then posts the lesson id.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.WeiKeTangReplyAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.WeiKeTangBean;
import com.example.wk.bean.WeiKeTangReplyBean;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精彩60秒 of one lesson (extra wktb): the cover plays it in WeiKeTangPlayActivity; the replies, a reply
 * to the lesson or, after tapping a reply, to its writer; its uploader deletes it (result 3); 设置 opens the
 * cache and autoplay settings of the player (WeiKeTangLocalEditActivity).
 */
public class WeiKeTangDetailActivity extends BaseActivity implements View.OnClickListener {
	private RequestQueue mrq;
	private WeiKeTangBean wktb;
	private EditText replyEt;
	/**
	 * Backing list handed to the adapter. It is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private List<WeiKeTangReplyBean> list = new ArrayList<WeiKeTangReplyBean>();
	/**
	 * Raw reply array, index-aligned with list. Row taps read the writer's id and name from it.
	 */
	private JSONArray items = new JSONArray();
	private WeiKeTangReplyAdapter adapter;
	/**
	 * Empty means the reply targets the lesson itself. A row tap sets it, and each successful send
	 * resets it.
	 */
	private String receiverId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiketang_detail);
		mrq = Volley.newRequestQueue(this);
		wktb = (WeiKeTangBean) getIntent().getSerializableExtra("wktb");
		findViewById(R.id.leftBtn).setOnClickListener(this);
		TextView rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setText("删除");
		rightBtn.setOnClickListener(this);
		// The delete button shows only when the stored "Id" equals the lesson's user_id. Otherwise
		// it is removed from the layout.
		rightBtn.setVisibility(ConfigApp.getConfig().getString("Id", "").equals(wktb.user_id) ? View.VISIBLE : View.GONE);
		TextView setBtn = (TextView) findViewById(R.id.rightBtn2);
		setBtn.setText("设置");
		setBtn.setOnClickListener(this);
		ImageView img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		// With no photo url nothing is loaded, and the layout's default image stays.
		if (!StringUtil.isStringEmpty(wktb.photo_url)) {
			Picasso.with(this).load(wktb.photo_url).placeholder(R.drawable.icon_loading).into(img);
		}
		((TextView) findViewById(R.id.title)).setText(wktb.title);
		((TextView) findViewById(R.id.name)).setText(wktb.user_name);
		((TextView) findViewById(R.id.time)).setText(StringUtil.subString(wktb.create_time, 0, 16));
		((TextView) findViewById(R.id.content)).setText(wktb.content);
		replyEt = (EditText) findViewById(R.id.replyEt);
		findViewById(R.id.sendBtn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new WeiKeTangReplyAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, which works because list was built from items
				// in the same order.
				receiverId = items.optJSONObject(position).optString("usr_id");
				replyEt.setHint("回复" + items.optJSONObject(position).optString("usr_name"));
			}
		});
		reqReplies();
	}

	private void reqReplies() {
		ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_WEIKETANG_REPLY, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				// A missing items array is treated as empty, so the list ends up empty instead of
				// keeping old replies.
				items = data.optJSONArray("items") == null ? new JSONArray() : data.optJSONArray("items");
				list.clear();
				for (int i = 0; i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					list.add(new WeiKeTangReplyBean(o.optString("usr_name"), o.optString("receiver_id"), o.optString("receiver_name"), o.optString("cvc_content")));
				}
				adapter.notifyDataSetChanged();
			}
		}, "cvo_id", wktb.vid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn2:
			startActivity(new Intent(this, WeiKeTangLocalEditActivity.class));
			break;
		case R.id.img:
			startActivity(new Intent(this, WeiKeTangPlayActivity.class).putExtra("url", wktb.url));
			break;
		case R.id.sendBtn:
			// Trimming is used only for the emptiness check. The text that gets posted is the
			// untrimmed field content.
			if (StringUtil.isStringEmpty(replyEt.getText().toString().trim())) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				break;
			}
			ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.UPLOAD_WEIKETANG_REPLY, new ApiRequest.Done() {
				@Override
				public void onData(JSONObject data) {
					// Once the send succeeds, the text, the "reply to" hint and receiverId are
					// reset, so the next reply targets the lesson, and then the list is reloaded.
					replyEt.setText("");
					replyEt.setHint("");
					receiverId = "";
					hideKeyboard(replyEt);
					reqReplies();
				}
			}, "cvo_id", wktb.vid, "cvc_content", replyEt.getText().toString(), "receiver_id", receiverId);
			break;
		case R.id.rightBtn:
			new AlertDialog.Builder(this).setMessage("确定删除？").setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The lesson id is sent wrapped in a one-element JSON array.
							ApiRequest.post(WeiKeTangDetailActivity.this, mrq, AppApplication.BIZ_TYPE.DELETE_WEIKETANG, new ApiRequest.Done() {
								@Override
								public void onData(JSONObject data) {
									// Result code 3 reports the deletion to the screen that
									// started this one.
									setResult(3);
									finish();
								}
							}, "cvo_id", new JSONArray().put(wktb.vid));
						}
					}).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mrq != null) {
			mrq.stop();
		}
		super.onDestroy();
	}
}
