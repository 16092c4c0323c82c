/*
 * Lists class videos fetched from a backend ten at a time into the shared list held by MainLogic,
 * and notifies the adapter after each page arrives. onCreate styles the header by the configured
 * "root" role, then requests page 1. Scrolling to the last item requests the next page while
 * page*limit stays below the total reported with page 1. Tapping an item opens a detail screen,
 * and certain returns reload from page 1. The two right buttons start an external recorder package
 * when it is installed, and otherwise fetch a download URL and offer to download it through
 * DownloadService.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.adapter.WeiketangAdapter;
import com.example.wk.bean.WeiKeTangBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.DownloadService;
import com.example.wk.service.MessageWKService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiKeTangMainActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton leftBtn, rightBtn, rightBtn2;
	private ListView listView;
	private WeiketangAdapter adapter;
	private Context context;
	/**
	 * page is the page last requested, starting at 1 and reset to 1 for a full reload; total is
	 * the item count the server reported with page 1 and bounds further paging.
	 */
	private int page = 1, total;
	/**
	 * Page size sent as "limit"; together with page it decides whether another page exists.
	 */
	private final int limit = 10;
	/**
	 * Shared by item clicks and both launcher buttons; each click overwrites it.
	 */
	private Intent intent;
	private RelativeLayout top;
	private PullToRefreshListView refreshView;
	private ImageView hintImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.weiketang_layout);
		// Views must exist before the first request, because its callback touches refreshView,
		// hintImg and adapter.
		initView();
		reqForWVideoList();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		rightBtn2 = (ImageButton) findViewById(R.id.rightBtn2);
		rightBtn2.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		hintImg = (ImageView) findViewById(R.id.hintImg);
		// Role 0 and role 2 hide both record buttons, and role 1 keeps them; a missing value (-1)
		// or any other role leaves the layout defaults.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.GONE);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn2.setBackgroundResource(R.drawable.topbtn_blue);
			hintImg.setImageResource(R.drawable.empty2);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.GONE);
			hintImg.setImageResource(R.drawable.empty);
			break;
		}
		// is_graduate equal to 0 hides the record buttons whatever the role.
		if (ConfigApp.getConfig().getInt("is_graduate", -1) == 0) {
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.GONE);
		}
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = refreshView.getRefreshableView();
		adapter = new WeiketangAdapter(context);
		listView.setAdapter(adapter);
		refreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Example: with limit 10 and total 25, at page 2 the check 20 < 25 holds,
						// so page 3 is requested; at page 3 the check 30 < 25 fails and the toast
						// shows.
						if ((page * limit) < total) {
							page++;
							reqForWVideoList();
						} else {
							// Ends the refresh indicator here because no request will do it.
							refreshView.onRefreshComplete();
							Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(context, WeiKeTangDetailActivity.class);
				Bundle b = new Bundle();
				// position is offset by the list's refresh header
				b.putSerializable("wktb", (Serializable) MainLogic.getIns().getWeiketangList()
						.get(position - 1));
				intent.putExtras(b);
				// Request code 10001 is matched in onActivityResult to decide whether to reload.
				startActivityForResult(intent, 10001);
			}
		});
	}
	/**
	 * Builds a JSON body with "biz" naming the API and "data" holding scope ids, paging and user
	 * credentials, and sends it as the single form field "params". Role 0 takes the school and
	 * class from MainLogic's current selection, roles 1 and 2 read ids from config with empty
	 * strings when missing, and any other role sends no scope ids.
	 */
	private void reqForWVideoList() {
		final JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				data.put("gra_id", MainLogic.getIns().getCurClass()
						.getGradeId());
				data.put("cls_id", MainLogic.getIns().getCurClass().getId());
				break;

			case 1:
				data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				data.put("gra_id",
						ConfigApp.getConfig().getString("gradeId", ""));
				data.put("cls_id",
						ConfigApp.getConfig().getString("classId", ""));
				break;
			case 2:
				data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				data.put("gra_id",
						ConfigApp.getConfig().getString("gradeId", ""));
				data.put("cls_id",
						ConfigApp.getConfig().getString("classId", ""));
				break;
			}

			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_id",
					ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId",
					""));
			data.put("usr_token",
					ConfigApp.getConfig()
							.getString("userToken", ""));
			param.put("biz", "com.api.v1.smallclass.find");
			param.put("data", data);
		} catch (JSONException e) {
			// A JSONException is only printed; the request is still sent with whatever fields were
			// added.
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		// Progress is shown before the call, and each callback path hides it again.
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://backend.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// Stopping the refresh indicator first means it stops even when parsing
						// later fails.
						refreshView.onRefreshComplete();
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							// Only code "0" counts as success; any other code toasts the server
							// message and leaves the list unchanged.
							if (returnCode.equals("0")) {
								if (data != null) {
									// total is read only on the first page, so later pages keep
									// using the first count.
									if (page == 1)
										total = data.optInt("total");
									JSONArray items = data
											.optJSONArray("items");
									List<WeiKeTangBean> list = new ArrayList<WeiKeTangBean>();
									// The empty hint shows when items is absent or when page 1
									// comes back empty; an empty later page hides it.
									if (items == null
											|| (items.length()==0 && page==1)
											) {
										hintImg.setVisibility(View.VISIBLE);
									}else{
										hintImg.setVisibility(View.GONE);
									}
									if (items != null) {
										// Each item's cvo_ fields are copied into a bean; the opt
										// getters yield an empty string or 0 for missing keys.
										for (int i = 0; i < items.length(); i++) {
											JSONObject jobj = items
													.optJSONObject(i);
											WeiKeTangBean wktb = new WeiKeTangBean();
											wktb.user_name = jobj
													.optString("cvo_user");
											wktb.title = jobj
													.optString("cvo_title");
											wktb.time_length = jobj
													.optInt("cvo_time");
											wktb.content = jobj
													.optString("cvo_content");
											wktb.url = jobj
													.optString("cvo_path");
											wktb.photo_url = jobj
													.optString("cvo_photo_path");
											wktb.create_time = jobj
													.optString("cvo_create_time");
											wktb.vid = jobj.optString("cvo_id");
											wktb.user_id = jobj
													.optString("cvo_user_id");
											list.add(wktb);
										}
									}
									// Page 1 replaces the shared list and later pages append, so
									// list order follows page order.
									if (page == 1) {
										MainLogic.getIns().getWeiketangList()
												.clear();
									}
									MainLogic.getIns().getWeiketangList()
											.addAll(list);
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							// An unparsable response steps page back so the next scroll asks for
							// the same page again; page never drops below 1.
							if (page > 1)
								page--;
							e.printStackTrace();
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						refreshView.onRefreshComplete();
						HttpUtil.disProgress();
						// Transport failure rolls page back the same way as a parse failure.
						if (page > 1)
							page--;
						// Only an exact match with this fixed message gets the network-error
						// toast; any other text gets the generic one.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}

					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.leftBtn:
			this.onBackPressed();
			break;
		case R.id.rightBtn:

			// rightBtn opens the recorder activity of the external package, passing the backend
			// URL and the user and scope ids from config; code 10005 makes any return reload the
			// list.
			if (checkPackage("com.example.wkevolve.twcamera")) {

				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// 要启动的包名和Activity路径
				ComponentName cn = new ComponentName(
						"com.example.wkevolve.twcamera",
						"com.example.twcamera.FFmpegRecorderActivity");
				intent.setComponent(cn);
				intent.putExtra("root_url", "http://backend.example/api");
				intent.putExtra("id", ConfigApp.getConfig().getString("Id", ""));
				intent.putExtra("newid", ConfigApp.getConfig().getString("newId", ""));
				intent.putExtra("classid", ConfigApp.getConfig().getString("classId", ""));
				intent.putExtra("gradeid", ConfigApp.getConfig().getString("gradeId", ""));
				intent.putExtra("schoolid", ConfigApp.getConfig().getString("schoolId", ""));
				intent.putExtra("token", ConfigApp.getConfig().getString("userToken", ""));
				startActivityForResult(intent, 10005);
			} else {
				// Without the package, the plugin's download info is fetched instead.
				reqForDownload();
			}

			break;
		case R.id.rightBtn2:

			// Same launch as rightBtn, but it targets the package's local-video activity.
			if (checkPackage("com.example.wkevolve.twcamera")) {

				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// 要启动的包名和Activity路径
				ComponentName cn = new ComponentName(
						"com.example.wkevolve.twcamera",
						"com.example.twcamera.WeiKeTangLocalActivity");
				intent.setComponent(cn);
				intent.putExtra("root_url", "http://backend.example/api");
				intent.putExtra("id", ConfigApp.getConfig().getString("Id", ""));
				intent.putExtra("newid", ConfigApp.getConfig().getString("newId", ""));
				intent.putExtra("classid", ConfigApp.getConfig().getString("classId", ""));
				intent.putExtra("gradeid", ConfigApp.getConfig().getString("gradeId", ""));
				intent.putExtra("schoolid", ConfigApp.getConfig().getString("schoolId", ""));
				intent.putExtra("token", ConfigApp.getConfig().getString("userToken", ""));
				startActivityForResult(intent, 10005);
			} else {
				reqForDownload();
			}

			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The detail screen triggers a reload only with result code 3, while any return from
			// the external app reloads regardless of result. Both paths reset page to 1, so the
			// list is replaced, not appended.
			if ((requestCode == 10001) && (resultCode == 3)) {
				page = 1;
				reqForWVideoList();
			}else if(requestCode == 10005){
				page = 1;
				reqForWVideoList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测该包名所对应的应用是否存在
	 */
	public boolean checkPackage(String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// A NameNotFoundException means the package is absent; any successful lookup counts as
			// present.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	private void reqForDownload() {
		// Broadcasts MessageWKService.STOP_NEW_VERSION before querying the version API with device
		// type "8". On code "0" with data, the returned avn_url goes to the download dialog.
		sendBroadcast(new Intent(
				MessageWKService.STOP_NEW_VERSION));
		final JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("avn_device_type", "8");
			param.put("biz", "com.api.v1.version.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://backend.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String result) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(result);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data != null) {
									data.optDouble("avn_version");
									// A missing avn_url yields an empty string, which is passed to
									// the dialog unchanged.
									final String url = data.optString("avn_url");
									showDownLoadDialog(url);
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
							// The response is logged after handling, and only when it parsed.
							LogUtil.e("response", response.toString());
						} catch (JSONException e) {

							e.printStackTrace();
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						// Unlike the list request there is no paging state to roll back, so only
						// the progress and a toast are handled.
						HttpUtil.disProgress();
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}

					}
				});
	}
	/**
	 * Confirming starts DownloadService with the URL as the "url" extra, and cancelling only
	 * dismisses. Back still cancels the dialog, but a touch outside it does not.
	 */
	private void showDownLoadDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("插件下载");
		builder.setMessage("使用拍摄视频功能需要下载相应插件，是否确定");
		builder.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(context, DownloadService.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("url", url);
						context.startService(it);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.qvxiao,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final Dialog noticeDialog = builder.create();
		noticeDialog.setCancelable(true);
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}
}
