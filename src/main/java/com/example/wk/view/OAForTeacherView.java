/*
 * Shows the teacher's notice list, loaded page by page from the server, and decides whether the
 * send button is shown. The constructor creates a Volley queue, wires the views (which also fires
 * the department request), then asks for page 1. Both requests POST a JSON envelope carried in the
 * URL query, with a "biz" name and user, school and token fields read from ConfigApp. Parsed
 * notices and departments go into the shared MainLogic singleton, where the adapter and other
 * screens read them. Paging state is kept in page, total and loading, which requestForOAList and
 * its callbacks share. Navigation goes out as messages to OAForTeacherMainActivity.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.adapter.OATeacherAdapter;
import com.example.wk.bean.OATeacher;
import com.example.wk.bean.TeacherGroup;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAForTeacherView extends RelativeLayout implements View.OnClickListener {
	private ListView list;
	private OATeacherAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private Context ctx;
	private RequestQueue mrq;
	private ProgressDialog pd;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView send;

	public OAForTeacherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.oaforteacher, this);
		mrq = Volley.newRequestQueue(context);
		initView();
		requestForOAList();
	}

	/**
	 * These field initializers run before the constructor body, so paging state is already set
	 * when the constructor calls requestForOAList. limit is the page size, page is the next page
	 * to fetch, total is the server's item count, and loading blocks a second fetch while one is
	 * pending.
	 */
	private int limit = 10;
	private int page = 1;
	private int total = 1;
	private boolean loading = false;

	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		// Root value 1 gives the blue theme and 0 the brown one. Any other value, including the -1
		// default, leaves the layout's own styling and the send button's layout visibility
		// unchanged.
		if (ConfigApp.getConfig().getInt("root", -1) == 1) {
			top.setBackgroundResource(R.drawable.a2_bg1);
			send.setBackgroundResource(R.drawable.topbtn_blue);
			send.setVisibility(View.VISIBLE);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		} else if (ConfigApp.getConfig().getInt("root", -1) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			send.setVisibility(View.VISIBLE);
			send.setBackgroundResource(R.drawable.topbtn_brown);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
		}
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The list library can report the last item more than once while a page is
						// still loading, and this guard stops that from sending duplicate requests
						// for the same page.
						if (!loading)
							requestForOAList();

					}
				});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				MainLogic.getIns().getOaTeacher().get(position - 1)
						.setIsRead(1);
				// Only the local read flag in the shared list changes here; no request is sent
				// from this view.
				adapter.notifyDataSetChanged();
				OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_DETAIL, MainLogic
						.getIns().getOaTeacher().get(position - 1).getId());
			}
		});
		// This hides the button only until the department response arrives, because that callback
		// sets the visibility again from the number of groups.
		if (ConfigApp.getConfig().getInt("is_graduate", 1) == 0) {
			send.setVisibility(View.GONE);
		}
		reqForTeDp();
	}

	/**
	 * Setting page back to 1 makes the next successful response clear the shared list and attach a
	 * fresh adapter, so the list is replaced rather than appended to. The loading flag is not
	 * checked here.
	 */
	public void ref() {
		page = 1;
		requestForOAList();
	}

	private void reqForTeDp() {
		// The old groups are cleared first, so if this request fails the send click sees an empty
		// list and goes to the group screen.
		MainLogic.getIns().getTeacherGroups().clear();
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			data.put("sch_id",
					ConfigApp.getConfig().getString("schoolId", ""));
			param.put("biz", "com.api.v1.teacher.department.find");
			param.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.server.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");

						if (returnCode.equals("0")) {
							JSONArray itemsArray = data.optJSONArray("items");
							ArrayList<TeacherGroup> arrayList = new ArrayList<TeacherGroup>();
							for (int i = 0; itemsArray != null && i < itemsArray.length(); i++) {
								JSONObject jsonObject = itemsArray
										.optJSONObject(i);
								TeacherGroup group = new TeacherGroup();
								group.setDpm_id(jsonObject.optString("dpm_id"));
								group.setDpm_name(jsonObject
										.optString("dpm_name"));
								int role = jsonObject.optInt("dsr_role");
								group.setDsr_role(role);
								// Only departments with role 0 are kept. For example, items with
								// roles 0, 1 and 0 give two groups.
								if (role == 0)
									arrayList.add(group);
							}
							MainLogic.getIns().setTeacherGroups(arrayList);
							// With no usable group the send button is hidden; with at least one it
							// is shown, which overrides the is_graduate hiding done earlier.
							if (MainLogic.getIns().getTeacherGroups() == null
									|| MainLogic.getIns().getTeacherGroups()
											.size() == 0) {
								send.setVisibility(View.GONE);
							} else {
								send.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(ctx, returnMessage,
									Toast.LENGTH_LONG).show();
						}

						LogUtil.e("response", response.toString());
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.netwrokerror));
						} else {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	public void requestForOAList() {

		// Pages after the first stop once the pages already fetched cover total. For example, with
		// limit 10 and total 20, page 3 gives (3-1)*10 = 20 >= 20, so no request is sent and the
		// pull view is released. Page 1 is always requested.
		if (page != 1 && ((page - 1) * limit >= total)) {
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is shown only for the first page. Callbacks for later pages still call
			// dismiss on the dialog kept from page 1.
			if (page == 1)
				pd = ProgressDialog.show(ctx, "", "正在加载...");

			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("uac_id",
						ConfigApp.getConfig().getString("newId", ""));
				data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				data.put("usr_token",
						ConfigApp.getConfig().getString("userToken", ""));
				// The server receives page and limit as strings.
				data.put("page", page + "");
				data.put("limit", limit + "");
				param.put("biz", "com.api.v2.office.notice.find");
				param.put("data", data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
					"http://admin.server.example/api?params=" + param.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");

							if (returnCode.equals("0")) {
								// Clearing only on page 1 lets later pages append to the shared
								// list.
								if (page == 1) {
									MainLogic.getIns().getOaTeacher().clear();
								}
								// total is refreshed on every success, and the end-of-list check
								// uses it.
								total = data.optInt("total");
								JSONArray items = data.optJSONArray("items");
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										OATeacher entity = new OATeacher();
										JSONObject obj = items.optJSONObject(i);
										entity.setId(obj.optString("one_id"));
										entity.setIsRead(obj
												.optInt("onr_is_read"));
										entity.setName(obj
												.optString("usr_name"));
										entity.setTime(obj
												.optString("one_modify_time"));
										entity.setContent(obj
												.optString("one_content"));
										entity.setDpm_name(obj
												.optString("dpm_name"));
										entity.setTitle("");
										entity.setSender(obj
												.optString("one_sender"));
										entity.setHead(obj
												.optString("usr_avatar"));
										entity.setCount(obj
												.optString("one_count"));

										// Only the first three replies are copied into the
										// name1/line1 to name3/line3 slots; the rest are ignored.
										JSONArray replyArray = obj
												.optJSONArray("ony_items");
										if (replyArray != null) {

											for (int j = 0; j < replyArray
													.length(); j++) {
												JSONObject jobj = replyArray
														.optJSONObject(j);
												if (j == 0) {
													entity.setName1(jobj
															.optString("usr_name"));
													entity.setLine1(jobj
															.optString("ony_content"));
												} else if (j == 1) {
													entity.setName2(jobj
															.optString("usr_name"));
													entity.setLine2(jobj
															.optString("ony_content"));
												} else if (j == 2) {
													entity.setName3(jobj
															.optString("usr_name"));
													entity.setLine3(jobj
															.optString("ony_content"));
												}
											}
										}

										MainLogic.getIns().getOaTeacher()
												.add(entity);
									}
									// On page 1 a new adapter is attached; later pages only
									// refresh the existing one. If items is missing, neither
									// happens.
									if (page == 1) {
										adapter = new OATeacherAdapter(ctx);
										list.setAdapter(adapter);
									} else
										adapter.notifyDataSetChanged();

								}
								// page advances on every success code, even when no items came
								// back. On failure it is not advanced, so the next attempt asks
								// for the same page again.
								page++;
							} else {
								Toast.makeText(ctx, returnMessage,
										Toast.LENGTH_LONG).show();
							}
							// loading is cleared on both the success and the error path, so the
							// last-item listener can fire again.
							loading = false;
							pd.dismiss();
							LogUtil.e("response", response.toString());
							mPullRefreshListView.onRefreshComplete();
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							mPullRefreshListView.onRefreshComplete();
							pd.dismiss();
							if (error instanceof TimeoutError) {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.timeouterror));
							} else if (error instanceof NetworkError
									|| error instanceof AuthFailureError) {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.othererror));
							}
						}
					});
			LogUtil.e("url", jr.getUrl());
			// The flag is set before the request is queued, so a scroll event that arrives before
			// the response cannot start a second fetch.
			loading = true;
			mrq.add(jr);
			mrq.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_BACK, null);
			break;
		case R.id.send:
			// With exactly one department, its id is saved under "dpmId" and it becomes the
			// selected group, so the group step is skipped. With zero or several departments the
			// user goes to the group screen.
			if (MainLogic.getIns().getTeacherGroups().size() == 1) {
				String dpm_id = MainLogic.getIns().getTeacherGroups().get(0)
						.getDpm_id();
				ConfigApp
						.getConfig()
						.edit()
						.putString("dpmId", new StringBuilder().append(dpm_id)
								.toString()).commit();
				MainLogic
						.getIns()
						.setSelectTeacherGroup(
								MainLogic.getIns().getTeacherGroups().get(0));
				OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_ADD, null);
			} else
				OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_GROUP, null);
			break;

		default:
			break;
		}
	}

	/**
	 * No message types are handled; received messages are ignored.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the queue on detach halts its dispatchers, which are shared by both requests of
		// this view.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
