/*
 * Shows one of two notice lists, chosen by initType: type 101 loads parent notices and type 100
 * loads teacher notices, paged from a JSON API through Volley. initType and refresh start again at
 * page 1, and reaching the last list item asks for the next page. Each successful response is
 * parsed into ClassNotice or OATeacher beans that are appended to lists held by the MainLogic
 * singleton, and then a list adapter is installed or notified. The page, total and type fields are
 * shared across these calls. Item clicks and the two top buttons are passed on to
 * OAHeadMainActivity as handler messages.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.OAHeadMainActivity;
import com.example.wk.adapter.ClassNoticeAdapter;
import com.example.wk.adapter.OATeacherAdapter;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.OATeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAHeadRecordView extends RelativeLayout implements
		android.view.View.OnClickListener {
	private ImageButton leftBtn;
	private TextView wk;
	private TextView send;
	private RelativeLayout top;
	private RequestQueue mrq;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Next page to request, counted from 1; it goes up only after a successful response and is
	 * reset to 1 by refresh and initType.
	 */
	private int page = 1;
	/**
	 * Page size used in the more-data check; the request sends the literal "10", so both must
	 * change together.
	 */
	private final int limit = 10;
	/**
	 * Item count from the last successful response; initType resets it to 1.
	 */
	private int total = 1;
	/**
	 * 101 means parent notices and 100 means teacher notices; any other value makes initType,
	 * refresh, item clicks and the last-item listener do nothing.
	 */
	private int type;
	/**
	 * Holds the dialog of the most recent request; each callback dismisses whatever dialog is
	 * stored here when it runs.
	 */
	private ProgressDialog pd;
	private ListView list;
	private Context ctx;
	private OATeacherAdapter adapter1;
	private ClassNoticeAdapter adapter2;

	public OAHeadRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		// Inflates the layout into this view; this must run before initView, whose findViewById
		// calls depend on it.
		LayoutInflater.from(context).inflate(R.layout.oaforteacher, this);
		// This view owns its own queue, which onDetachedFromWindow stops.
		mrq = Volley.newRequestQueue(context);
		initView();
	}

	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		send.setVisibility(View.VISIBLE);

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		wk = (TextView) findViewById(R.id.wk);

		top.setBackgroundResource(R.drawable.ld_topbg);
		send.setBackgroundResource(R.drawable.topbtn_brown);
		leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The inner ListView is the one that gets the adapter and the item click listener.
		list = mPullRefreshListView.getRefreshableView();

		// Loads the next page; page is not reset here, so loading continues from where the last
		// successful response left off.
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if(type == 101){
							wk.setText(R.string.jiazhangtongzhiliebiao);
							reqParentNoticeList();
						}else if(type == 100){
							wk.setText(R.string.laoshitongzhiliebiao);
							reqTeacherNoticeList();
						}
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(type == 101){
					// The click position is lowered by one before it indexes the MainLogic list,
					// so position 1 opens the first stored notice; the notice id is sent as the
					// message payload.
					OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_PARENT_DETAIL,MainLogic.getIns().getClassNotice().get(arg2 -1).getId());
				}
				if(type == 100){
					OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_TEACHER_DETAIL,MainLogic.getIns().getOaTeacher().get(arg2 -1).getId());
				}
			}
		});
	}

	/**
	 * Only page is reset; total keeps the value from the last response, and the page-1 response
	 * clears the old items.
	 */
	public void refresh() {
		page = 1;
		if (type == 101) {
			reqParentNoticeList();
		} else if (type == 100) {
			reqTeacherNoticeList();
		}
	}

	// 获取家长通知列表
	public void reqParentNoticeList() {
		// Page 1 always loads; a later page loads only while the items already requested, (page -
		// 1) * limit, are fewer than total. With total 25: page 2 gives 10 < 25 and page 3 gives
		// 20 < 25, so both load; page 4 gives 30, so the no-more-data toast is shown instead.
		if (page == 1 || ((page - 1) * limit < total)) {
			pd = ProgressDialog.show(ctx, "", getResources().getString(
					R.string.zhengzaijiazai));
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				data.put("usr_id",
						ConfigApp.getConfig().getString(
								"Id", ""));
				data.put("uac_id",
						ConfigApp.getConfig().getString(
								"newId", ""));
				data.put("page", page + "");
				// With at most one school, the school id comes from the stored config; otherwise
				// the id of the school currently selected in MainLogic is used.
				if (MainLogic.getIns().getSchools().size() <= 1) {
					data.put(
							"sch_id",
							ConfigApp.getConfig().getString(
									"schoolId", ""));
				} else {
					data.put("sch_id", MainLogic.getIns()
							.getCurSchool().getId());
				}
				data.put("limit", "10");
				data.put("usr_token", ConfigApp.getConfig().getString(
						"userToken", ""));
				// biz names the server operation; the whole param object is serialized into the
				// query string of the POST URL, and the request body is null.
				param.put("biz",
						"com.api.v2.headmaster.class.notice.school.self.find");
				param.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST,
					"http://api.service.example/api" + "?params=" + param.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Stops the pull-to-refresh indicator whether or not the server
							// reports success.
							mPullRefreshListView.onRefreshComplete();
							LogUtil.e("response", response.toString());
							String returnCode = response
									.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response
									.optJSONObject("data");
							// Code "0" means success; any other code shows the server message and
							// leaves page unchanged. A success with no data object also leaves
							// page unchanged.
							if (returnCode.equals("0")) {
								if (data != null) {
									// Clearing on page 1 makes a refresh replace the shared list
									// instead of adding to it.
									if (page == 1) {
										MainLogic.getIns().getClassNotice()
												.clear();
									}
									total = data.optInt("total");
									List<ClassNotice> cnlist = new ArrayList<ClassNotice>();
									JSONArray jsonArray = data
											.optJSONArray("items");

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.optJSONObject(i);
										ClassNotice cn = new ClassNotice();
										cn.setDay(jsonObject
												.optString("cne_modify_time"));
										cn.setName(jsonObject
												.optString("usr_name"));
										cn.setIsRead(jsonObject
												.optInt("cnr_is_read"));
										cn.setContent(jsonObject
												.optString("cne_content"));
										cn.setId(jsonObject.optString("cne_id"));
										cn.setCount(jsonObject.optInt("cne_count"));
										cn.setHead(jsonObject.optString("usr_avatar"));
										JSONArray replyArray = jsonObject
												.optJSONArray("cny_items");
										// Only the first three replies are kept, in the fixed
										// slots name1/line1 to name3/line3; any further replies
										// are dropped.
										if (replyArray != null && replyArray.length() > 0) {
											for (int j = 0; j < replyArray
													.length(); j++) {
												JSONObject jobj = replyArray
														.optJSONObject(j);
												if (j == 0) {
													cn.setName1(jobj
															.optString("usr_name")
															);
													cn.setLine1(jobj
															.optString("cny_content"));
												} else if (j == 1) {
													cn.setName2(jobj
															.optString("usr_name"));
													cn.setLine2(jobj
															.optString("cny_content"));
												} else if (j == 2) {
													cn.setName3(jobj
															.optString("usr_name"));
													cn.setLine3(jobj
															.optString("cny_content"));
												}
											}
										}
										cnlist.add(cn);
									}
									MainLogic.getIns().getClassNotice()
											.addAll(cnlist);
									// Page 1 installs a new adapter; later pages only notify the
									// existing one, which a page-1 response must already have
									// created.
									if (page == 1) {
										adapter2 = new ClassNoticeAdapter(ctx);
										list.setAdapter(adapter2);
									} else {
										adapter2.notifyDataSetChanged();
									}
									// Moves on to the next page only after a parsed successful
									// response.
									page++;
								}
							} else {
								Toast.makeText(ctx, returnMessage,
										Toast.LENGTH_LONG).show();

							}
							pd.dismiss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// page is not changed on error, so the next attempt asks for the same
							// page again.
							mPullRefreshListView.onRefreshComplete();
							pd.dismiss();
							if (error instanceof TimeoutError) {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.timeouterror));
							} else if ((error instanceof NetworkError)
									|| (error instanceof AuthFailureError)) {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.othererror));
							}

						}
					});
			mrq.add(jr);
			// start is called after every add, which also restarts the queue if
			// onDetachedFromWindow stopped it.
			mrq.start();
		} else {
			Toast.makeText(ctx,
					getResources().getString(R.string.meiyougengduoshuju),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 获取老师通知列表
	public void reqTeacherNoticeList() {
		// Same paging check as the parent list: page 1 always loads, and later pages load only
		// while (page - 1) * limit is below total.
		if (page == 1 || ((page - 1) * limit < total)) {
			pd = ProgressDialog.show(ctx, "", getResources().getString(
					R.string.zhengzaijiazai));
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				data.put("usr_id",
						ConfigApp.getConfig().getString(
								"Id", ""));
				data.put("uac_id",
						ConfigApp.getConfig().getString(
								"newId", ""));
				if (MainLogic.getIns().getSchools().size() <= 1) {
					data.put(
							"sch_id",
							ConfigApp.getConfig().getString(
									"schoolId", ""));
				} else {
					data.put("sch_id", MainLogic.getIns()
							.getCurSchool().getId());
				}

				data.put("usr_token", ConfigApp.getConfig().getString(
						"userToken", ""));
				data.put("page", page + "");
				data.put("limit", "10");
				// Same request shape as the parent list, but with the teacher notice operation;
				// the data fields are the same.
				param.put("biz", "com.api.v2.office.notice.find");
				param.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST,
					"http://api.service.example/api" + "?params=" + param.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mPullRefreshListView.onRefreshComplete();
							String returnCode = response
									.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response
									.optJSONObject("data");
							if (returnCode.equals("0")) {
								// Unlike the parent list, this clears the list before checking
								// that data is present.
								if (page == 1) {
									MainLogic.getIns().getOaTeacher().clear();
								}
								total = data.optInt("total");
								JSONArray items = data
										.optJSONArray("items");
								// When items is missing, no entity is added and no adapter is set
								// or notified, yet page still goes up below.
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										OATeacher entity = new OATeacher();
										JSONObject obj = items.optJSONObject(i);
										entity.setId(obj
												.optString("one_id"));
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
										// The title is always blank for these entries.
										entity.setTitle("");
										entity.setSender(obj
												.optString("one_sender"));
										entity.setHead(obj
												.optString("usr_avatar"));
										// The count is stored as a string here, while the parent
										// list stores its count as an int.
										entity.setCount(obj
												.optString("one_count"));
										JSONArray replyArray = obj
												.optJSONArray("ony_items");
										// Keeps the same three-reply slot rule as the parent list;
										// an empty array simply skips the loop.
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

										// Each entity goes straight into the shared MainLogic list
										// instead of being collected in a temporary list first.
										MainLogic.getIns().getOaTeacher()
												.add(entity);
									}
									if (page == 1) {
										adapter1 = new OATeacherAdapter(ctx);
										list.setAdapter(adapter1);
									} else {
										adapter1.notifyDataSetChanged();
									}
								}
								// page goes up on every response with code "0", including one that
								// has no items.
								page++;
							} else {
								Toast.makeText(ctx, returnMessage,
										Toast.LENGTH_LONG).show();

							}
							pd.dismiss();
							LogUtil.e("response", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mPullRefreshListView.onRefreshComplete();
							pd.dismiss();
							if (error instanceof TimeoutError) {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.timeouterror));
							} else if ((error instanceof NetworkError)
									|| (error instanceof AuthFailureError)) {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(ctx, getResources()
										.getString(R.string.othererror));
							}

						}
					});
			mrq.add(jr);
			mrq.start();
		} else {
			Toast.makeText(ctx,
					getResources().getString(R.string.meiyougengduoshuju),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons only send a message with a null payload; the activity decides what to do.
		switch (v.getId()) {
		case R.id.leftBtn:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		case R.id.send:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_SEND, null);
			break;
		}
	}

	/**
	 * Sets the list kind and loads its first page. This must be called before refresh or scrolling
	 * can do anything, because type starts at 0. The title here is literal text, while the
	 * last-item listener sets it from string resources.
	 */
	public void initType(int type) {
		page = 1;
		total = 1;
		this.type = type;
		if (type == 101) {
			wk.setText("家长通知列表");
			reqParentNoticeList();
		} else if (type == 100) {
			wk.setText("老师通知列表");
			reqTeacherNoticeList();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the queue when the view leaves the window, then lets the superclass finish
		// detaching.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
