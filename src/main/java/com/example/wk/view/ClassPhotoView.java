/*
 * Shows a class photo album list, pages it from a JSON API through a Volley queue, and lets the
 * user open, create or delete albums. The albums loaded here are stored in the list held by
 * MainLogic, and row clicks read from that same list. This view does not start the first load; a
 * caller sets page and calls requestForPhotoList. Navigation is not done here: each action posts a
 * constant and an album to ClassPhotoActivity.sendHandlerMessage. The config value "root" picks
 * the header style and which buttons are shown, and "is_graduate" equal to 0 hides the editing
 * controls.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.example.wk.activity.ClassPhotoActivity;
import com.example.wk.adapter.ClassPhotoAdapter;
import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 班级相册界面
 */
public class ClassPhotoView extends RelativeLayout implements View.OnClickListener {
	/**
	 * wk is the header title. rightBtn posts TO_MENU and is visible only for root 1, unless
	 * is_graduate is 0.
	 */
	private TextView wk, rightBtn;// title
	private ListView listView;
	/**
	 * While true, row clicks are ignored. A successful delete resets it to false, but nothing in
	 * this class sets it to true.
	 */
	private boolean isEdit = false;
	private ClassPhotoAdapter adapter;
	private RequestQueue mrq;// 请求队列
	/**
	 * Page index starting at 1; it is public so callers can reset it before a reload. It is raised
	 * before a next-page request and lowered again if that request fails.
	 */
	public int page = 1;
	/**
	 * limit is the fixed page size. total is read from data.total in each successful list response
	 * and only decides whether another page is fetched.
	 */
	private int limit = 50, total;// 根据页码获取到的总条数
	private PullToRefreshListView refreshView;
	private Context context;
	private RelativeLayout top, zhebi;
	private LinearLayout menuLayout;
	private ImageButton leftBtn;
	private ImageView hintImg;
	/**
	 * Created only when requestForPhotoList is called with true, and dismissed in both callbacks
	 * under that same flag.
	 */
	private ProgressDialog pd;

	public ClassPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.classphoto_list2,
				this);
		// Each view owns its own queue, and that queue is stopped when the view is detached.
		mrq = Volley.newRequestQueue(context);// 得到请求队列对象
		initView();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the queue's dispatching. Both request methods call start() after add(), so later
		// requests still run.
		mrq.stop();
	}

	private void initView() {
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("班级相册");
		refreshView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = refreshView.getRefreshableView();
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: with page 2, limit 50 and total 120, 100 < 120, so page 3 is requested.
				// On page 3, 150 ≥ 120, so no more pages are fetched.
				if (page * limit < total) {
					// 如果没全部显示出来的，就去获取下一页数据
					page++;
					requestForPhotoList(false);
				} else {
					//没有更多去获取的数据，就直接将上拉箭头刷新关掉
					refreshView.onRefreshComplete();
				}

			}
		});
		hintImg = (ImageView)findViewById(R.id.hintImg);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//当是管理模式时，listview点击无效
				if (isEdit)
					return;
				// Row arg2 maps to album index arg2 - 1. Root 1 with an empty first photo and
				// is_graduate not 0 posts TO_NEW_ALBUM; every other case posts TO_ALBUM with the
				// same album.
				if (ConfigApp.getConfig().getInt("root", 0) == 1// 作为老师
						&& StringUtil.isStringEmpty(MainLogic.getIns()
								.getPhotoAlbumList().get(arg2 - 1).getPhotos()[0])// 且相册没有图片
						&& ConfigApp.getConfig().getInt("is_graduate", 1) != 0)// 且没毕业
				{
					ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.TO_NEW_ALBUM, MainLogic.getIns()
							.getPhotoAlbumList().get(arg2 - 1));
				} else {
					//跳到班级相册详情图
					ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.TO_ALBUM, MainLogic.getIns()
							.getPhotoAlbumList().get(arg2 - 1));
				}
			}
		});
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		zhebi = (RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		// 根据身份设置界面样式
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:// 家长
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setVisibility(View.GONE);
			break;
		case 1:// 老师
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.VISIBLE);
			break;
		case 2:// 园长
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setVisibility(View.GONE);
			break;
		
		}
		// 初始化adapter
		adapter = new ClassPhotoAdapter(context, 2);
		listView.setAdapter(adapter);
		// Runs after the switch, so it hides the menu button even for root 1.
		if (ConfigApp.getConfig().getInt("is_graduate",1)==0) {
			rightBtn.setVisibility(View.GONE);
			hintImg.setVisibility(View.GONE);
		}
	}

	/*
	 * 删除相册
	 */
	public void requestForDeleteAlbum(final String albumId) {
		// The request is a "params" JSON object holding biz and data, sent as a URL query
		// parameter with a null body. A JSONException only prints, and the request still goes out
		// with the fields filled so far.
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("cam_id", albumId);
			data.put("usr_token",ConfigApp.getConfig().getString("userToken", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			param.put("biz", "com.api.v2.class.album.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST, "http://api.school.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						response.optJSONObject("data");
						// Code "0" means success. The list is then reloaded from page 1 with a
						// dialog, so the shared list is replaced rather than appended to.
						if (returnCode.equals("0")) {
							Toast.makeText(context, "删除成功",
									Toast.LENGTH_LONG).show();
							isEdit = false;
							page = 1;
							requestForPhotoList(true);
						} else {
							Toast.makeText(context,
									returnMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Maps the Volley error type to a string resource: timeout, then network
						// or auth failure, then anything else.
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
		// start() after add() restarts the queue in case onDetachedFromWindow stopped it.
		mrq.start();
	}

	/*
	 * 获取相册列表
	 */
	public void requestForPhotoList(final boolean flag) {
		// true shows a blocking progress dialog for a full reload; paging calls pass false.
		if (flag) {
			pd = ProgressDialog.show(context, "", "正在加载...");
		}
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("page", page);
			data.put("limit", limit);
			data.put("cls_id", ConfigApp.getConfig().getString(
					"classId", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token",ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.class.album.limit.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST,
				"http://api.school.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The pull indicator is cleared on every response, whatever its code.
						refreshView.onRefreshComplete();
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							// With no data object, total becomes 0, which ends paging.
							total = data != null ? data.optInt("total") : 0;
							List<AlbumBean> albumList = new ArrayList<AlbumBean>();
							if (data != null) {
								JSONArray items = data.optJSONArray("items");
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										AlbumBean ab = new AlbumBean();
										JSONObject obj = items.optJSONObject(i);
										ab.setTop(obj.optString("gra_year"));
										ab.setId(obj.optString("cam_id"));
										ab.setName(obj.optString("cam_name"));
										// Turns "YYYY-MM-DD hh:mm" into "YYYY.MM.DD" by replacing
										// dashes and keeping the first 10 characters.
										ab.setTime(obj.optString(
												"cam_modify_time").replace("-",
												".").substring(0, 10));
										ab.setUper(obj.optString("usr_name"));
										// An album counts as shared when cam_share is 0; a missing
										// field also reads as 0.
										ab.setShare(obj.optInt("cam_share") == 0);
										ab.setSum(obj.optString("cpoCount"));
										JSONArray photos = obj
												.optJSONArray("pho_items");
										if (photos != null
												&& photos.length() != 0) {
											// Four slots are filled in response order, and slots
											// without a photo stay null.
											String[] ps = new String[4];
											for (int j = 0; j < photos.length(); j++) {
												String ss = photos
														.optJSONObject(j)
														.optString("cpo_photo");
												if (!StringUtil
														.isStringEmpty(ss)) {
													// Replaces the character just before the extension
													// with "1", for example "p/img0.jpg" becomes
													// "p/img1.jpg". Empty paths are stored as they are.
													String s = ss.substring(0,
															ss.lastIndexOf("."));
													String s2 = ss.substring(
															ss.lastIndexOf("."),
															ss.length());
													ss = s.substring(0, s
															.length() - 1)
															+ "1" + s2;
												}
												ps[j] = ss;
											}
											ab.setPhotos(ps);
										} else {
											// For root other than 1, albums without photos are
											// dropped. The continue also skips the year-header
											// logic below for them.
											if (ConfigApp.getConfig().getInt(
													"root", 0) != 1) // 不是老师时跳过空相册
												continue;
										}
										
										// setShow marks a change of year from the album before.
										// The first item of page 1 keeps the bean default. Item 0
										// of a later page is compared with the last album already
										// in the shared list. Other items are compared with the
										// last album kept on this page, so nothing is set while
										// albumList is still empty.
										if (page==1&&i==0) {
											
										}else {
											if (i==0&&MainLogic.getIns().getPhotoAlbumList().size()>0) {
												ab.setShow(!MainLogic.getIns().getPhotoAlbumList().get(MainLogic.getIns().getPhotoAlbumList().size()-1).getTop().equals(ab.getTop()));
											}else{
												if (albumList.size()>0) {
													ab.setShow(!albumList.get(albumList.size()-1).getTop().equals(ab.getTop()));
												}
											}
										}
										albumList.add(ab);
									}
								}
							}
							// Page 1 replaces the shared list; later pages are appended to it.
							if (page == 1) {
								MainLogic.getIns().setPhotoAlbumList(albumList);
							} else {
								MainLogic.getIns().getPhotoAlbumList()
										.addAll(albumList);
							}
							adapter.notifyDataSetChanged();
							// The hint is checked per response, so a later page that adds no
							// albums also shows it for root 1.
							if (ConfigApp.getConfig().getInt("root", 0) == 1
									&& albumList.size() == 0) {
								hintImg.setVisibility(View.VISIBLE);
							}else {
								hintImg.setVisibility(View.GONE);
							}
						} else {
							// A failed page is rolled back, so the next scroll to the end asks for
							// the same page again.
							if (page > 1)
								page--;
							Toast.makeText(context,
									returnMessage,
									Toast.LENGTH_LONG).show();
						}
						if (flag) {
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same rollback as for an error code. The dialog and the indicator are
						// cleared before the toast.
						if (page > 1)
							page--;
						refreshView.onRefreshComplete();
						if (flag) {
							pd.dismiss();
						}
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

	@Override
	public void onClick(View v) {
		// Tapping the zhebi overlay hides both it and menuLayout. Nothing in this class shows
		// them.
		switch (v.getId()) {
		case R.id.leftBtn:
			ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.TO_BACK, null);
			break;
		
		case R.id.rightBtn:
			ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.TO_MENU, null);
			break;
		case R.id.zhebi:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		}
	}

	/*
	 * 新建一个主题
	 */
	public void showCreateDialog() {
		View textEntryView = LayoutInflater.from(context).inflate(
				R.layout.create_album_dialog, null);

		final EditText nameEdit = (EditText) textEntryView
				.findViewById(R.id.name);
		// Names are capped at 12 characters as typed; empty names are rejected in createAlbum.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle("新建主题")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// AlertDialog buttons dismiss the dialog themselves, so the empty negative
						// handler just closes it.
						createAlbum(nameEdit.getText().toString());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dlg.show();
	}

	/*
	 * 删除相册
	 */
	public void showDeleteDialog(final String albumId) {

		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("删除相册")
				.setMessage("删除相册将失去所有图片，是否确定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The delete request is sent only after the user confirms.
						requestForDeleteAlbum(albumId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dlg.show();
	}

	/*
	 * 创建相册
	 */
	private void createAlbum(final String albumName) {
		if (StringUtil.isStringEmpty(albumName)) {
			Toast.makeText(context, "请输入相册主题",
					Toast.LENGTH_LONG).show();
		} else {
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject map = new JSONObject();
			try {
				data.put("cam_creator",
						ConfigApp.getConfig().getString("Id", ""));
				data.put("usr_token",
						ConfigApp.getConfig().getString("userToken", ""));
				data.put("cam_name", albumName);
				data.put("usr_token",
						ConfigApp.getConfig().getString("userToken", ""));
				// Unlike the Volley requests, this sends params as a form field in the POST body
				// through HttpUtil.
				param.put("biz", "com.api.v1.class.album.create");
				param.put("data", data);
				map.put("params", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("params",
					param.toString());
			npList.add(bn);
			HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
					new HttpResultCallback<String>() {

						@Override
						public void onError(String error, Exception exception) {

							// Only this exact error text counts as a network error; any other
							// error shows the generic message.
							if (error
									.equals("无法连接到网络，请检查您的网络环境！")) {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}
						}

						@Override
						public String onResult(String result) {
							try {
								JSONObject response = new JSONObject(result);
								LogUtil.e("response", result);
								String returnCode = response
										.optString("code");
								String returnMessage = response
										.optString("message");
								JSONObject data = response
										.optJSONObject("data");
								// On success, a bean holding only the new id and name is posted as
								// TO_NEW_ALBUM. The album list is not reloaded here.
								if (returnCode.equals("0")) {
									AlbumBean ab = new AlbumBean();
									String id = data.optString("cam_id");
									ab.setId(id);
									ab.setName(albumName);
									HttpUtil.showToast(context, "创建成功");
									ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.TO_NEW_ALBUM, ab);
								} else {
									HttpUtil.showToast(context,
											returnMessage);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}

							// Returns the raw response text; onHandlerPost below does nothing with
							// it.
							return result;
						}

						@Override
						public void onHandlerPost(String object) {

						}
					});
		}
	}
	
}
