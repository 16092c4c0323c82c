/*
 * Loads the notice detail and its replies by cne_id in two separate requests when created. The
 * sender-only buttons and the reply bar are shown or hidden once, from the isSelf and isEdit
 * extras. Sending a reply or deleting the notice sets result 3; after a reply the reply list
 * reloads, after a delete the screen closes. showReceivers is static so other screens can show the
 * read list of a class or office notice with their own queue.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.application.AppApplication;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知详情: the notice with its replies; a reply bar while isEdit; the sender (isSelf) sees who read it,
 * reminds the others and deletes it. A reply or a delete returns result 3, which reloads the list.
 */
public class ClassNoticeReplyActivity extends BaseActivity implements View.OnClickListener {
	private RequestQueue mrq;
	private String id;
	private TextView name, time, content;
	private EditText replyEt;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classnoticereply);
		mrq = Volley.newRequestQueue(this);
		id = getIntent().getStringExtra("id");
		// Both sender buttons, 统计 and delete, share this visibility.
		int self = getIntent().getBooleanExtra("isSelf", false) ? View.VISIBLE : View.GONE;
		findViewById(R.id.leftBtn).setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		TextView tongjiBtn = (TextView) findViewById(R.id.tongjiBtn);
		tongjiBtn.setOnClickListener(this);
		tongjiBtn.setVisibility(self);
		TextView deleteBtn = (TextView) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		deleteBtn.setVisibility(self);
		// The reply field and the send button appear only when isEdit is true.
		int edit = getIntent().getBooleanExtra("isEdit", false) ? View.VISIBLE : View.GONE;
		replyEt = (EditText) findViewById(R.id.replyEt);
		replyEt.setVisibility(edit);
		View sendBtn = findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		sendBtn.setVisibility(edit);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_NOTICE_DETAIL, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				name.setText(data.optString("usr_name"));
				time.setText(StringUtil.subString(data.optString("cne_modify_time"), 0, 16));
				content.setText(data.optString("cne_content"));
			}
		}, "cne_id", id);
		reqReplies();
	}

	private void reqReplies() {
		ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_NOTICE_REPLY, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				// Cleared first so a reload after a reply replaces the list instead of appending
				// to it.
				adapter.clear();
				JSONArray items = data.optJSONArray("items");
				// A response without items leaves the list empty.
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					adapter.add(o.optString("usr_name") + "：" + o.optString("cny_content"));
				}
			}
		}, "cne_id", id, "page", "1", "limit", "100");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.tongjiBtn:
			showReceivers(this, mrq, false, id);
			break;
		case R.id.sendBtn:
			// Blank or whitespace-only input is refused, but the text actually sent is the
			// untrimmed field.
			if (StringUtil.isStringEmpty(replyEt.getText().toString().trim())) {
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
				break;
			}
			ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.SEND_NOTICE_REPLY, new ApiRequest.Done() {
				@Override
				public void onData(JSONObject data) {
					// After a reply the field is emptied, the keyboard hidden and the list
					// reloaded.
					replyEt.setText("");
					hideKeyboard(replyEt);
					setResult(3);
					reqReplies();
				}
			}, "cne_id", id, "cny_content", replyEt.getText().toString());
			break;
		case R.id.deleteBtn:
			new AlertDialog.Builder(this).setMessage("确定删除该通知？").setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete request sends the id inside a one-element JSON array.
							ApiRequest.post(ClassNoticeReplyActivity.this, mrq, AppApplication.BIZ_TYPE.DELETE_NOTICE, new ApiRequest.Done() {
								@Override
								public void onData(JSONObject data) {
									Toast.makeText(ClassNoticeReplyActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									setResult(3);
									finish();
								}
							}, "cne_id", new JSONArray().put(id));
						}
					}).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mrq.stop();
		super.onDestroy();
	}

	/**
	 * Receivers of a class notice, or of an office notice when oa, with their read state; the unread
	 * receivers of a class notice can be reminded.
	 */
	public static void showReceivers(final Activity act, final RequestQueue mrq, final boolean oa, final String id) {
		// n picks the key prefix: "one" for office notices and "cne" for class notices. It gives
		// the request key one_id or cne_id and the read-flag key.
		final String n = oa ? "one" : "cne";
		ApiRequest.post(act, mrq, oa ? AppApplication.BIZ_TYPE.GET_OA_NOTICE_RECEIVER : AppApplication.BIZ_TYPE.GET_NOTICE_TONGJI, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				JSONArray items = data.optJSONArray("items");
				// A response without items gives no rows and a 0/0 title.
				String[] rows = new String[items == null ? 0 : items.length()];
				int unread = 0;
				for (int i = 0; i < rows.length; i++) {
					// The read-flag key is the prefix's first two letters plus r_is_read, so
					// onr_is_read or cnr_is_read; 1 means read.
					boolean read = items.optJSONObject(i).optInt(n.substring(0, 2) + "r_is_read") == 1;
					rows[i] = items.optJSONObject(i).optString("usr_name") + (read ? "  已读" : "  未读");
					unread += read ? 0 : 1;
				}
				// Example: 5 receivers with 2 unread give the title 已读3人，未读2人.
				AlertDialog.Builder b = new AlertDialog.Builder(act).setTitle("已读" + (rows.length - unread) + "人，未读" + unread + "人")
						.setItems(rows, null).setNegativeButton("关闭", null);
				// Reminding is offered only for a class notice with at least one unread receiver,
				// and the request sends the notice's cne_id.
				if (!oa && unread > 0) {
					b.setPositiveButton("提醒未读", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ApiRequest.post(act, mrq, AppApplication.BIZ_TYPE.PARENT_OA_SEND, new ApiRequest.Done() {
								@Override
								public void onData(JSONObject data) {
									Toast.makeText(act, "已提醒", Toast.LENGTH_SHORT).show();
								}
							}, "cne_id", id);
						}
					});
				}
				b.show();
			}
		}, n + "_id", id);
	}
}
