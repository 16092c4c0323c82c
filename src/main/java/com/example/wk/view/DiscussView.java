/*
 * Shows a paginated list of forum posts, fetched with Volley POST requests and stored in the
 * shared MainLogic discuss list that DiscussAdapter draws. The "root" config value picks the
 * toolbar look and whether the school-wide feed (reqForNewDisscussList) or a class feed
 * (requestForDisscussList) loads first. Reaching the last row raises page and calls the matching
 * request method again. Each successful response replaces the shared list on page 1 and appends to
 * it on later pages, and endLoadMore rolls page back when a load-more fails. Clicks become handler
 * messages to DiscussMainActivity for going back, opening a post or writing a new one.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.adapter.DiscussAdapter;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.SchoolClassBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ClassPickerUtil;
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

public class DiscussView extends RelativeLayout implements View.OnClickListener {
	private Context ctx;
	private RelativeLayout top, title;
	private ImageButton leftBtn, rightBtn;
	private TextView discuss;
	/**
	 * One-based page number sent with every list request; reset to 1 when a class is picked,
	 * raised by the last-item listener and lowered again by endLoadMore on failure.
	 */
	public int page = 1;
	/**
	 * Post count the server reports; it is read only from page-1 responses and caps paging through
	 * page * limit < total.
	 */
	private int total;
	/**
	 * Page size sent as "limit" and used in the paging bound.
	 */
	private final int limit = 10;
	private ListView list;
	private DiscussAdapter adapter;
	private RequestQueue mrq;
	private LinearLayout menuLayout;
	private RelativeLayout chooseClassRel, addDisscussRel, zhebiRel;
	public SchoolClassBean schoolBean;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Class that new posts are written to; empty means none is chosen yet, so the new-post menu
	 * item opens the class picker first.
	 */
	private String curClassId;
	private TextView hots;
	private String name = "";
	/**
	 * Set when the last-item listener starts a load-more request and cleared by endLoadMore, so
	 * the listener cannot start a second page while one is pending.
	 */
	private boolean loadingMore;
	/**
	 * Class the list is filtered by; empty in root mode 0 means the school-wide feed, which
	 * decides which request method load-more calls.
	 */
	private String listClassId;

	public DiscussView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.discuss, this);
		mrq = Volley.newRequestQueue(ctx);
		initView();

		// Root mode 0 starts on the school-wide feed. Other modes call the class request with
		// null, which falls back to the "classId" stored in config.
		if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			reqForNewDisscussList();
		} else {
			requestForDisscussList(null);
		}
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		discuss = (TextView) findViewById(R.id.discusssend);
		discuss.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		title = (RelativeLayout) findViewById(R.id.title);
		hots = (TextView) findViewById(R.id.hots);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		chooseClassRel = (RelativeLayout) findViewById(R.id.chooseRel);
		addDisscussRel = (RelativeLayout) findViewById(R.id.newDiscussRel);
		zhebiRel = (RelativeLayout) findViewById(R.id.zhebi);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		// Modes 2 and 1 differ only in background drawables. Both hide the title, the menu, its
		// overlay and rightBtn, and keep the discusssend button for new posts.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg_top);
			title.setVisibility(View.GONE);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			discuss.setBackgroundResource(R.drawable.topbtn_red);
			menuLayout.setVisibility(View.GONE);
			chooseClassRel.setVisibility(View.GONE);
			addDisscussRel.setVisibility(View.GONE);
			zhebiRel.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			discuss.setBackgroundResource(R.drawable.topbtn_blue);
			title.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			chooseClassRel.setVisibility(View.GONE);
			addDisscussRel.setVisibility(View.GONE);
			zhebiRel.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.ld_topbg);
			title.setVisibility(View.VISIBLE);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			discuss.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			chooseClassRel.setOnClickListener(this);
			addDisscussRel.setOnClickListener(this);
			zhebiRel.setVisibility(View.GONE);
			zhebiRel.setOnClickListener(this);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();
		adapter = new DiscussAdapter(ctx);
		list.setAdapter(adapter);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Example with total 25: page 1 gives 10 < 25 and loads page 2, page 2
						// gives 20 < 25 and loads page 3, page 3 gives 30, which is not below 25,
						// so no more requests are made.
						if (!loadingMore && page * limit < total) {
							loadingMore = true;
							page++;

							// In mode 0 with no class filter, the next page comes from the
							// school-wide feed; otherwise the class feed with the current filter
							// is used.
							if (ConfigApp.getConfig().getInt("root", 0) == 0
									&& StringUtil.isStringEmpty(listClassId)) {
								reqForNewDisscussList();
							} else {
								requestForDisscussList(listClassId);
							}
							// The pull indicator is released right after the request is queued,
							// not when it answers; loadingMore is what guards the pending page.
							mPullRefreshListView.onRefreshComplete();
						} else
							mPullRefreshListView.onRefreshComplete();
					}
				});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is lowered by one before indexing the shared discuss list,
				// which assumes one header row above the posts.
				DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_COMMIT, MainLogic.getIns()
						.getDiscuss().get(position - 1));
			}
		});
		// A graduate flag of 0 hides both ways of starting a post (discusssend and the menu
		// button) after the mode styling, whatever the root mode.
		if (ConfigApp.getConfig().getInt("is_graduate", 1) == 0) {
			discuss.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
		}
	}

	public void updateView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both doBack and stopVoice delegate to the adapter's stop; only doBack checks for a null
	 * adapter.
	 */
	public void doBack() {
		if (adapter != null) {
			adapter.stop();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:
			// The zhebi layer is shown together with the menu, and a click on it hides both again.
			zhebiRel.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.zhebi:
			zhebiRel.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.discusssend:
			DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_ADD_NEW, null);
			break;
		case R.id.newDiscussRel:
			// With no class remembered, a picker runs first and the activity is told only after a
			// real class is chosen. Later clicks reuse curClassId without asking again.
			if (StringUtil.isStringEmpty(curClassId)) {
				ClassPickerUtil.showClassPickerWithAll(ctx, null,
						null, null, new ClassPickerUtil.ClassPickerCallBack() {

							@Override
							public void callback(String id, String className) {
								// The 全校 entry or an empty id cannot receive a post, so the choice
								// is cleared and the label goes back to 热帖. listClassId is
								// untouched here, so the list keeps its current filter.
								if (id.equals("全校")
										|| StringUtil.isStringEmpty(id)) {
									curClassId = "";
									Toast.makeText(ctx, "必须选择班级进行发帖",
											Toast.LENGTH_LONG).show();
									hots.setText("热帖");
								} else {
									curClassId = id;
									DiscussMainActivity.sendHandlerMessage(
											DiscussMainActivity.TO_ADD_NEW, id);
									hots.setText(className);
								}
							}
						});
			} else {
				DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_ADD_NEW, curClassId);
			}
			// The menu closes as soon as the picker is opened, without waiting for its callback.
			zhebiRel.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.chooseRel:
			ClassPickerUtil.showClassPickerWithAll(ctx,
					null, null, null, new ClassPickerUtil.ClassPickerCallBack() {

						@Override
						public void callback(String id, String className) {
							// Picking 全校 clears both class ids and reloads the school-wide feed
							// from page 1. Any other class becomes both the post target and the
							// list filter.
							if (id.equals("全校")) {
								page = 1;
								curClassId = "";
								listClassId = "";
								reqForNewDisscussList();
								hots.setText("热帖");
							} else {
								page = 1;
								curClassId = id;
								listClassId = id;
								requestForDisscussList(id);
								hots.setText(className);
							}
						}
					});
			zhebiRel.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求讨论列表
	 */
	public void reqForNewDisscussList() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The school-wide feed is keyed by the current school id, and page and limit select
			// the slice.
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			data.put("page", page);
			data.put("limit", limit);
			param.put("biz", "com.api.v1.new.forum.post.find");
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.school.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						JSONArray items;
						String returnCode = response.optString("code");
						// endLoadMore runs before parsing: any code other than "0" counts as a
						// failure and undoes a pending page increment.
						endLoadMore(!returnCode.equals("0"));
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						List<Discuss> discussList = new ArrayList<Discuss>();
						if (returnCode.equals("0")) {
							if (data != null) {
								// total is refreshed only on page 1, so later pages keep the count
								// from the first response.
								if (page == 1) {
									total = data.optInt("total");
								}
								items = data.optJSONArray("items");
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										JSONObject obj = items.optJSONObject(i);
										Discuss discuss = new Discuss();
										String role = obj
												.optString("usr_role");
										String end = "";
										// Roles "1" and "2" get the 老师 suffix on the display name.
										if (role.equals("2")
												|| role.equals("1"))
											end = "老师";

										// Root is stored as the role minus one, so role "2"
										// becomes 1 and role "1" becomes 0.
										discuss.setRoot(Integer
												.valueOf(role).intValue() - 1);
										discuss.setName(obj
												.optString("usr_name") + end);
										discuss.setId(obj.optString("fpt_id"));
										// Dashes become dots, then the first five characters are
										// dropped and the next eleven kept; for a "yyyy-MM-dd
										// HH:mm:ss" value that leaves "MM.dd HH:mm".
										discuss.setTime(obj.optString(
												"fpt_modify_time")
												.replace("-", ".")
												.substring(5, 16));
										discuss.setContent(obj
												.optString("fpt_content"));
										discuss.setUserId(obj
												.optString("usr_id"));
										discuss.setCommentNum(obj
												.optInt("rep_num"));
										discuss.setVoice(obj
												.optString("fpt_voice"));
										discuss.setTop(obj.optString("gra_year"));
										// Voice length is parsed only when a voice value is
										// present, so posts without voice keep the Discuss
										// default.
										if (!StringUtil.isStringEmpty(obj
												.optString("fpt_voice"))) {
											discuss.setVoiceLength(Integer
													.parseInt(obj
															.optString("fpt_voice_length")));
										}
										discuss.setGravatar(obj
												.optString("usr_avatar"));
										JSONArray picItems = obj
												.optJSONArray("pho_items");
										// Each entry in pho_items becomes an ImageEntity holding
										// its id and URL, in server order.
										if (picItems != null) {
											ImageEntity[] pics = new ImageEntity[picItems
													.length()];
											for (int j = 0; j < picItems
													.length(); j++) {
												ImageEntity entity = new ImageEntity();
												JSONObject picObj = picItems
														.optJSONObject(j);
												entity.setId(picObj
														.optString("fpp_id"));
												entity.setImg(picObj
														.optString("fpp_url"));
												pics[j] = entity;
											}
											discuss.setPicture(pics);
										}

										discussList.add(discuss);
									}
								}

								// Page 1 replaces the shared list and later pages append to it;
								// the adapter is notified in both cases.
								if (page == 1) {
									MainLogic.getIns().setDiscuss(discussList);
									adapter.notifyDataSetChanged();
								} else {
									MainLogic.getIns().addDiscuss(discussList);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// A non-zero code shows the server's message and leaves the shared
							// list as it was.
							Toast.makeText(ctx, returnMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A transport error always counts as failed, so a pending load-more gives
						// its page number back before the error toast is chosen by error type.
						endLoadMore(true);
						if (volleyError instanceof TimeoutError) {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.timeouterror));
						} else if (volleyError instanceof NetworkError
								|| volleyError instanceof AuthFailureError) {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.netwrokerror));
						} else {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.othererror));
						}
					}
				});

		LogUtil.e("url", jr.getUrl());
		// start is called after every add, so a queue stopped in onDetachedFromWindow starts
		// dispatching again on the next request.
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * 请求班级讨论列表
	 */
	public void requestForDisscussList(final String classId) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Class id resolution: empty uses the stored "classId", "-1" uses curClassId and also
			// makes it the list filter, and any other value is sent as given.
			if (StringUtil.isStringEmpty(classId)) {
				data.put("cls_id", ConfigApp.getConfig().getString("classId",
						""));
			} else {
				if (classId.equals("-1")) {
					data.put("cls_id", curClassId);
					listClassId = curClassId;
				} else {
					data.put("cls_id", classId);
				}

			}
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.class.forum.post.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the class feed shows a progress dialog; both of its listeners dismiss it before
		// doing anything else.
		HttpUtil.showProgress(ctx, null, "正在加载...");
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.school.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						HttpUtil.disProgress();
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						endLoadMore(!returnCode.equals("0"));
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						List<Discuss> discussList = new ArrayList<Discuss>();
						if (returnCode.equals("0")) {
							if (data != null) {
								if (page == 1) {
									total = data.optInt("total");
								}
								JSONArray items = data.optJSONArray("items");
								for (int i = 0; items != null && i < items.length(); i++) {
									JSONObject obj = items.optJSONObject(i);
									Discuss discuss = new Discuss();
									String role = obj.optString("usr_role");
									String end = "";
									if (role.equals("2") || role.equals("1"))
										end = "老师";

									discuss.setRoot(Integer.valueOf(role)
											.intValue() - 1);
									discuss.setName(obj.optString("usr_name")
											+ end);
									discuss.setId(obj.optString("fpt_id"));
									discuss.setTime(obj
											.optString("fpt_modify_time")
											.replace("-", ".")
											.substring(5, 16));
									discuss.setContent(obj
											.optString("fpt_content"));
									discuss.setUserId(obj.optString("usr_id"));
									discuss.setCommentNum(obj
											.optInt("rep_num"));
									discuss.setVoice(obj.optString("fpt_voice"));
									discuss.setTop(obj.optString("gra_year"));
									if (!StringUtil.isStringEmpty(obj
											.optString("fpt_voice"))) {
										discuss.setVoiceLength(Integer
												.parseInt(obj
														.optString("fpt_voice_length")));
									}
									discuss.setGravatar(obj
											.optString("usr_avatar"));
									JSONArray picItems = obj
											.optJSONArray("pho_items");
									if (picItems != null) {
										ImageEntity[] pics = new ImageEntity[picItems
												.length()];
										for (int j = 0; j < picItems.length(); j++) {
											ImageEntity entity = new ImageEntity();
											JSONObject picObj = picItems
													.optJSONObject(j);
											entity.setId(picObj
													.optString("fpp_id"));
											entity.setImg(picObj
													.optString("fpp_url"));
											pics[j] = entity;
										}
										discuss.setPicture(pics);
									}
									// gra_year 与上一条不同时标记显示
									if (page == 1 && i == 0) {

									} else {
										// The first row of a later page compares its gra_year with
										// the last row already in the shared list, which still
										// holds the earlier pages because appending happens after
										// this loop. The first row of page 1 keeps the default
										// flag.
										if (i == 0) {
											if (MainLogic
													.getIns()
													.getDiscuss()
													.size() > 0)
												discuss.setShow(!MainLogic
														.getIns()
														.getDiscuss()
														.get(MainLogic.getIns()
																.getDiscuss()
																.size() - 1)
														.getTop()
														.equals(discuss
																.getTop()));
										} else {
											// Any other row compares with the row just before it
											// in this page; show is true when gra_year changes.
											if (discussList.size() > 0)
												discuss.setShow(!discussList
														.get(discussList.size() - 1)
														.getTop().equals(
																discuss.getTop()));
										}
									}

									discussList.add(discuss);
								}
								if (page == 1) {
									MainLogic.getIns().setDiscuss(discussList);
									adapter.notifyDataSetChanged();
								} else {
									MainLogic.getIns().addDiscuss(discussList);
									adapter.notifyDataSetChanged();
								}
							}

						} else {
							Toast.makeText(ctx, returnMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						HttpUtil.disProgress();
						endLoadMore(true);
						if (volleyError instanceof TimeoutError) {
							HttpUtil.showToast(ctx, getResources().getString(
									R.string.timeouterror));
						} else if (volleyError instanceof NetworkError
								|| volleyError instanceof AuthFailureError) {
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

	private void endLoadMore(boolean failed) {
		// Only a pending load-more is undone. Example: if page 3 fails, page returns to 2 and the
		// next last-item event asks for page 3 again. A failed first-page or class-switch load
		// leaves page alone, and the page > 1 guard keeps page from dropping below 1.
		if (loadingMore && failed && page > 1) {
			page--;
		}
		loadingMore = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The queue is stopped when the view leaves the window, which halts dispatch of queued
		// requests.
		mrq.stop();
	}

	public void stopVoice() {
		adapter.stop();
	}

	public final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		}
	};
}
