/*
 * Shows one discussion post followed by its paged replies in a pull-to-refresh list, and lets the
 * post's owner delete the post and a user delete their own replies. requestForCommitList posts a
 * JSON request through Volley and, on success, either replaces the reply list held by MainLogic
 * (page 1, with the post itself put at index 0) or appends to it, then notifies the adapter. The
 * page, total and mainDiscuss fields are shared by the refresh listeners, the long-click handler
 * and the three request methods, so requestForCommitList must run once before any scrolling or
 * deleting. Deleting a reply reloads from page 1; deleting the post hands control back to the
 * hosting activity with message 1002.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.MyDiscussMainActivity;
import com.example.wk.adapter.CommitAdapter;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommitView extends RelativeLayout implements View.OnClickListener {
	private Discuss mainDiscuss;
	/**
	 * Reply count the server reports, stored only when page 1 loads; the last-item listener
	 * compares it with page * limit to decide whether another page exists.
	 */
	private int total;
	private int[] imageIds = new int[86];
	/**
	 * Raised before a next-page request and lowered again when that request fails, so it returns
	 * to the last page that loaded.
	 */
	public int page = 1; // 分页请求的页码
	private final int limit = 10; // 每一页请求获得的条目数量
	private Context context;
	private PullToRefreshListView mPullRefreshListView;
	private ImageView photo, expression;
	private TextView send, wk;
	private ProgressDialog pd;
	private Bitmap bitMap[] = new Bitmap[1];
	private RelativeLayout top, bottom;
	private EditText commitcontent;
	private ListView listView;
	private RequestQueue mrq;
	private CommitAdapter adapter;
	private ImageButton leftBtn;
	private Button voice;
	public static int id;
	private Dialog builder;
	private boolean isPhoto = false;

	public MyCommitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.commit, this);
		mrq = Volley.newRequestQueue(context);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new CommitAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position arg2 reads list entry arg2 - 1, so positions 0 and 1 are ignored; arg2
				// of 2 reads entry 1, the first reply after the post row at entry 0. The delete
				// dialog opens only when that reply's user id matches the stored "Id".
				if (arg2 > 1) {
					if (MainLogic.getIns().getCommit().get(arg2 - 1)
							.getUserId()
							.equals(ConfigApp.getConfig().getString("Id", "")))
						showDeleteDialog(MainLogic.getIns().getCommit()
								.get(arg2 - 1).getId());
				}

				return false;
			}
		});
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("我的博客");
		expression = (ImageView) findViewById(R.id.expression);
		commitcontent = (EditText) findViewById(R.id.commitcontent);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		voice = (Button) findViewById(R.id.voice);
		voice.setTag("0");
		photo = (ImageView) findViewById(R.id.photo);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		send.setText("删除");
		send.setVisibility(View.GONE);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		// The "root" setting picks one of three header colour sets; any value other than 0, 1 or 2
		// keeps the layout's own backgrounds.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			send.setBackgroundResource(R.drawable.topbtn_red);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			send.setBackgroundResource(R.drawable.topbtn_blue);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			send.setBackgroundResource(R.drawable.topbtn_brown);
		}

		voice.setOnClickListener(this);
		photo.setOnClickListener(this);
		expression.setOnClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always reloads from the first page, which also replaces the
						// shared list rather than appending to it.
						page = 1;
						requestForCommitList(mainDiscuss);
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.onRefreshComplete();

					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						// With limit 10 and total 25: page 1 gives 10 < 25, so page 2 loads; then
						// 20 < 25 loads page 3; then 30 < 25 fails and the "no more data" toast
						// shows.
						if (page * limit < total) {
							page++;
							requestForCommitList(mainDiscuss);
							mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(context, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void requestForCommitList(Discuss discuss) {
		commitcontent.setText("");
		// Kept so the refresh listeners and both delete requests can reuse this post without a new
		// argument.
		mainDiscuss = discuss;
		// The top-right button, labelled as delete, is shown only when the signed-in user owns the
		// post; tapping it calls reqForDeleteDiscuss.
		if (discuss.getUserId().equals(
				ConfigApp.getConfig().getString("Id", ""))) {
			send.setVisibility(View.VISIBLE);
		} else {
			send.setVisibility(View.GONE);
		}
		pd = ProgressDialog.show(context, "", "正在加载...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Asks for one page of replies for this post, using the current page and the fixed
			// limit of 10.
			data.put("fry_post_id", discuss.getId());
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",
					""));
			param.put("biz", "com.api.v1.class.forum.reply.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole request is JSON serialized into the "params" query value; the body argument is
		// null.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST,
				"http://admin.wk.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						List<Commit> commitList = new ArrayList<>();
						// A code of "0" marks success; any other code shows the server's message
						// instead.
						if (returnCode.equals("0")) {
							if (data != null) {
								// The post's comment count takes the server total on every page,
								// while the total field is updated only on page 1.
								mainDiscuss.setCommentNum(data.optInt("total"));
								if (page == 1)
									total = data.optInt("total");
								JSONArray items = data.optJSONArray("items");
								if (null != items) {
									for (int i = 0; i < items.length(); i++) {
										JSONObject obj = items.optJSONObject(i);
										Commit commit = new Commit();
										commit.setGravatar(obj
												.optString("usr_avatar"));
										commit.setName(obj
												.optString("usr_name"));
										commit.setId(obj.optString("fry_id"));
										// A value shaped "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd
										// HH:mm:ss", and characters 5 to 15 keep "MM.dd HH:mm".
										commit.setTime(obj.optString(
												"fry_modify_time").replace("-",
												".").substring(5, 16));
										commit.setContent(obj
												.optString("fry_content"));
										commit.setUserId(obj
												.optString("usr_id"));
										commit.setVoice(obj
												.optString("fry_voice"));
										// The voice length is parsed only when a voice value is
										// present, so replies without voice keep the Commit
										// default.
										if (!StringUtil.isStringEmpty(obj
												.optString("fry_voice")))
											commit.setVoiceLength(Integer
													.parseInt(obj
															.optString("fry_voice_length")));
										commit.setGravatar(obj
												.optString("usr_avatar"));
										JSONArray picItems = obj
												.optJSONArray("pho_items");
										if (picItems != null) {
											ImageEntity pics[] = new ImageEntity[picItems
													.length()];
											for (int j = 0; j < picItems
													.length(); j++) {
												ImageEntity entity = new ImageEntity();
												JSONObject picObj = picItems
														.optJSONObject(j);
												entity.setId(picObj
														.optString("frp_id"));
												entity.setImg(picObj
														.optString("frp_url"));
												pics[j] = entity;
											}
											commit.setPicture(pics);
										}
										commitList.add(commit);
									}
								}
							}
							// Page 1 replaces the shared reply list and later pages append to it;
							// this also runs when the response has no data, so page 1 then leaves
							// only the post row.
							if (page == 1)
								MainLogic.getIns().setCommit(commitList);
							else
								MainLogic.getIns().addCommit(commitList);
							if (page == 1) {
								List<Commit> list = MainLogic.getIns()
										.getCommit();
								// The post itself goes in front of the replies at entry 0, which
								// is why the long-click handler maps positions with an offset of
								// one.
								list.add(0, new Commit(mainDiscuss));
								MainLogic.getIns().setCommit(list);
								adapter.notifyDataSetChanged();
								listView.setSelection(0);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// Undo the increment made by the last-item listener so the same page
							// is asked for again on the next scroll.
							if (page > 1)
								page--;
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same rollback as for a failed code, so a network failure does not skip a
						// page.
						if (page > 1)
							page--;
						pd.dismiss();
						// Timeouts, network or authentication failures, and every other error each
						// show their own string resource.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * Resets paging and empties the shared reply list, then tells the adapter the data changed.
	 */
	public void clear() {
		page = 1;
		MainLogic.getIns().getCommit().clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the current post (mainDiscuss), so requestForCommitList must have set it first;
	 * success is reported to the activity rather than refreshing this view.
	 */
	public void reqForDeleteDiscuss() {
		pd = ProgressDialog.show(context, "", "正在删除...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The server takes post ids as an array; a single id is wrapped in a one-element
			// array.
			JSONArray fptid = new JSONArray();
			fptid.put(mainDiscuss.getId());
			data.put("fpt_id", fptid);
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",
					""));
			param.put("biz", "com.api.v1.class.forum.post.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST,
				"http://admin.wk.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG)
									.show();
							// Message 1002 tells the hosting activity the post is gone; this view
							// does not reload anything itself.
							MyDiscussMainActivity
									.sendHandlerMessage(
											1002,
											null);
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * Deletes one reply by the id taken from the long-clicked row, sending the same user id,
	 * account id and token as the post delete.
	 */
	public void reqForDeleteCommit(String id) {
		pd = ProgressDialog.show(context, "", "正在删除...");
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			JSONArray fryid = new JSONArray();
			fryid.put(id);
			data.put("fry_id", fryid);
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",
					""));
			param.put("biz", "com.api.v1.class.forum.reply.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST,
				"http://admin.wk.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// The progress dialog is dismissed before a success path that opens a new
						// one through requestForCommitList.
						pd.dismiss();
						if (returnCode.equals("0")) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG)
									.show();
							// After a delete, reload from page 1 so entry positions and total
							// match the server again.
							page = 1;
							requestForCommitList(mainDiscuss);
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources()
									.getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};

	@Override
	public void onClick(View view) {
		// Only the back button and the delete-post button are handled; clicks on voice, photo and
		// expression reach this method and match no case.
		int id = view.getId();
		switch (id) {
		case R.id.leftBtn:
			// TO_BACK hands navigation to the activity's handler instead of closing anything here.
			MyDiscussMainActivity.sendHandlerMessage(
					MyDiscussMainActivity.TO_BACK, null);
			break;
		case R.id.send:
			reqForDeleteDiscuss();
			break;
		}
	}

	/**
	 * Asks for confirmation first; only the positive button sends the delete request for this
	 * reply id.
	 */
	private void showDeleteDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("删除我的回复").setMessage("是否确定删除本条回复?");
		builder.setPositiveButton("确定",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				reqForDeleteCommit(id);
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();

	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the request queue when the view leaves the window, so queued requests are not
		// dispatched after that.
		mrq.stop();
	}
}
