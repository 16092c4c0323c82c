/*
 * Shows a pull-to-refresh list of photo albums, either the signed-in user's or another user's, and
 * sends album list, delete and create requests to the album API. requestForPhotoList builds a JSON
 * "params" object, parses the returned page into AlbumBean items, and replaces or extends the
 * album list held by MainLogic before refreshing the adapter. Navigation, menu and load-more
 * actions are not handled here but passed as messages to SelfPhotoActivity. showRightBtn sets
 * isSelf, which decides which user fields a list request sends, so it should run before the first
 * request. page is public so other code can move it, while a successful delete resets it to 1.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.example.wk.activity.SelfPhotoActivity;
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

public class SelfPhotoView extends RelativeLayout implements View.OnClickListener {
	/**
	 * One Volley queue per view; each request method adds to it, and it is stopped when the view
	 * is detached.
	 */
	private RequestQueue mrq;
	/**
	 * Only assigned when a list request is made with showPd true, and dismissed only under that
	 * same condition.
	 */
	private ProgressDialog pd;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private ImageView hintImg;
	private ClassPhotoAdapter adapter;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView rightBtn;

	private LinearLayout menuLayout;
	private RelativeLayout zhebi;

	private Context context;
	/**
	 * While true, item taps are ignored; a successful list load or delete sets it back to false.
	 */
	private boolean isEdit = false;

	/**
	 * Album count reported by the server on the last successful page; with page and limit it
	 * decides whether another page exists.
	 */
	private int total;
	// 是否是本人
	private boolean isSelf = false;

	// 页码
	public int page = 1;// 当前页
	// 每页包含的数据
	private int limit = 10;

	/**
	 * The layout is inflated into this view before initView so its findViewById calls can find the
	 * children.
	 */
	public SelfPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.classphoto_list2, this);
		mrq = Volley.newRequestQueue(context);
		initView();

	}

	private void initView() {
		refreshView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = refreshView.getRefreshableView();

		refreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Example: on page 2 with limit 10, twenty albums are covered, so a total
						// of 20 or less means nothing is left and only the refresh indicator is
						// cleared; a total of 25 sends message 1006 to the activity instead. Since
						// total starts at 0, nothing is requested from here before the first load.
						if (page * limit >= total) {
							refreshView.onRefreshComplete();
							return;
						}
						SelfPhotoActivity
								.sendHandlerMessage(
										1006,
										null);
					}
				});

		hintImg = (ImageView) findViewById(R.id.hintImg);
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);

		zhebi = (RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

		// The saved "root" value picks the colour set for the top bar and both buttons; any value
		// other than 0, 1 or 2 keeps the layout's own backgrounds.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;

		default:
			break;
		}

		// No list is passed in here; the loading code changes MainLogic's album list and then
		// calls notifyDataSetChanged on this adapter.
		adapter = new ClassPhotoAdapter(context, 1);
		listView.setAdapter(adapter);
	}

	/**
	 * Stores the owner flag in isSelf for later requests and re-registers the item listener, which
	 * captures the same flag.
	 */
	public void showRightBtn(final boolean flag) {
		isSelf = flag;
		if (flag) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				if (!isEdit) {
					if (flag) {
						// List positions run one ahead of the album list, so position 1 maps to
						// index 0. For the owner, an album whose first photo entry is empty opens
						// the new-album screen (TO_NEW_ALBUM); every other tap opens the album
						// (TO_ALBUM).
						if (StringUtil.isStringEmpty(MainLogic.getIns()
								.getPhotoAlbumList().get(position - 1).getPhotos()[0])) {
							SelfPhotoActivity.sendHandlerMessage(
									SelfPhotoActivity.TO_NEW_ALBUM,
									MainLogic.getIns().getPhotoAlbumList()
											.get(position - 1));
						} else {
							SelfPhotoActivity.sendHandlerMessage(
									SelfPhotoActivity.TO_ALBUM,
									MainLogic.getIns().getPhotoAlbumList()
											.get(position - 1));
						}
					} else {
						SelfPhotoActivity.sendHandlerMessage(
								SelfPhotoActivity.TO_ALBUM, MainLogic
										.getIns().getPhotoAlbumList()
										.get(position - 1));
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The left button sends TO_BACK and the right button sends TO_MENU; tapping the zhebi
		// layer hides both the menu and the layer itself.
		switch (v.getId()) {
		case R.id.leftBtn:
			SelfPhotoActivity.sendHandlerMessage(
					SelfPhotoActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:

			SelfPhotoActivity.sendHandlerMessage(
					SelfPhotoActivity.TO_MENU, null);
			break;
		case R.id.zhebi:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the current user's Id, newId and token with the album id. On code "0" it leaves edit
	 * mode, goes back to page 1 and reloads the user's own list without a progress dialog; any
	 * other code shows the server message.
	 */
	public void requestForDeleteAlbum(String uam_id) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("uam_id", uam_id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",
					""));

			param.put("biz", "com.api.v1.user.album.remove");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole params JSON is appended to the URL as the query value, and the POST carries no
		// body.
		String url = "http://admin.service.example/api?params=" + param.toString();
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());

						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG)
									.show();

							isEdit = false;
							page = 1;
							requestForPhotoList(false, ConfigApp.getConfig()
									.getString("Id", ""));
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley failures are split into three toasts: timeout, network or auth
						// failure, and everything else.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(
									context,
									getResources().getString(
											R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(
									context,
									getResources().getString(
											R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									getResources().getString(
											R.string.othererror));
						}

					}
				});

		mrq.add(jr);
		mrq.start();
	}

	/**
	 * 请求网络获取相册列表
	 * 
	 * @param showPd
	 */
	public void requestForPhotoList(final boolean showPd, String usr_id) {
		// With showPd false no dialog is created, so pd may still be null or belong to an earlier
		// request.
		if (showPd)
			pd = ProgressDialog.show(context, "", "正在加载...");

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			// For the owner, the stored Id and newId are sent and the usr_id argument is ignored;
			// for anyone else, only usr_id is sent. The isSelf field is sent inverted: 0 for the
			// owner, 1 otherwise.
			if (isSelf) {
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("uac_id",
						ConfigApp.getConfig().getString("newId", ""));
			} else {
				data.put("usr_id", usr_id);
			}

			data.put("page", page);
			data.put("limit", limit);
			data.put("isSelf", isSelf ? 0 : 1);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",
					""));

			param.put("biz", "com.api.v2.user.album.page.find");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://admin.service.example/api?params=" + param.toString();

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						// Runs before any parsing so the pull indicator is cleared whatever the
						// result code; the error listener does the same.
						refreshView.onRefreshComplete();
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");

						if (returnCode.equals("0")) {
							List<AlbumBean> albumList = new ArrayList<AlbumBean>();
							if (data != null) {
								// total changes only when the response has a data object;
								// otherwise the previous value stays.
								total = data.optInt("total");
								JSONArray items = data.optJSONArray("items");
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										AlbumBean ab = new AlbumBean();
										JSONObject obj = items.optJSONObject(i);

										ab.setTop(obj.optString("gra_year"));
										ab.setId(obj.optString("uam_id"));
										ab.setName(obj.optString("uam_name"));

										String modifyTime = obj
												.optString("uam_modify_time");
										// Dashes become dots and only the first ten characters are
										// kept, so the server time must be at least ten characters
										// long.
										ab.setTime(modifyTime.replace("-", ".")
												.substring(0, 10));

										String createTime = obj
												.optString("uam_create_time");
										ab.setCreateTime(createTime.replace(
												"-", ".").substring(0, 10));

										ab.setSum(obj.optString("upoCount"));
										ab.setUper(isSelf ? ConfigApp.getConfig()
												.getString("Name", "") : obj.optString("usr_name"));
										// A uam_share of 0 marks the album as shared; any other
										// value marks it not shared.
										ab.setShare(obj.optInt("uam_share") == 0 ? true
												: false);

										JSONArray photos = obj
												.optJSONArray("pho_items");
										if (photos != null
												&& photos.length() != 0) {
											// Photo paths are stored by their index in pho_items,
											// in a fixed array of four slots.
											String[] ps = new String[4];
											for (int j = 0; j < photos.length(); j++) {
												String ss = photos
														.optJSONObject(j)
														.optString("upo_photo");
												if (!StringUtil
														.isStringEmpty(ss)) {
													// Rewrites the path by replacing the character just
													// before the last dot with "1". Example: "a/b0.jpg"
													// gives s1 "a/b0" and s2 ".jpg", which becomes "a/b"
													// + "1" + ".jpg" = "a/b1.jpg". Empty paths are
													// stored unchanged.
													String s1 = ss.substring(
															0,
															ss.lastIndexOf("."));
													String s2 = ss.substring(
															ss.lastIndexOf("."),
															ss.length());
													ss = s1.substring(0,
															s1.length() - 1)
															+ "1" + s2;
												}
												ps[j] = ss;
											}
											ab.setPhotos(ps);
										} else {
											// 非本人时跳过没有图片的相册
											if (!isSelf)
												continue;
										}

										// The show flag marks where the top value (gra_year)
										// changes, so a group header can appear. The first item of
										// page 1 keeps the bean's default. The first item of a
										// later page is compared with the last album already in
										// MainLogic's list. Other items are compared with the last
										// album kept in this page, so skipped albums do not count.
										// Example: tops 2014, 2014, 2015 give false, then true for
										// the third.
										if (page == 1 && i == 0) {

										} else {
											if (i == 0
													&& MainLogic.getIns()
															.getPhotoAlbumList()
															.size() > 0) {
												// 当第一个与有一个的top不同显示为true,否则为false
												ab.setShow(!MainLogic
														.getIns()
														.getPhotoAlbumList()
														.get(MainLogic
																.getIns()
																.getPhotoAlbumList()
																.size() - 1)
														.getTop()
														.equals(ab.getTop()));
											} else {
												if (albumList.size() > 0) {
													ab.setShow(!albumList.get(
															albumList.size() - 1)
															.getTop()
															.equals(ab.getTop()));
												}
											}
										}
										albumList.add(ab);
									}

								}
							}
							// Page 1 replaces the whole shared list, which also drops albums
							// deleted on the server; later pages are appended after the albums
							// already loaded.
							if (page == 1) {
								MainLogic.getIns().setPhotoAlbumList(albumList);
							} else {
								MainLogic.getIns().getPhotoAlbumList()
										.addAll(albumList);
							}

							adapter.notifyDataSetChanged();

							isEdit = false;
						} else {
							Toast.makeText(context, returnMessage,
									Toast.LENGTH_LONG).show();
						}
						// Checks the same flag that created the dialog, so a request made without
						// a dialog never touches pd.
						if (showPd)
							pd.dismiss();

						// 本人且暂无相册时显示提示图
						if (MainLogic.getIns().getPhotoAlbumList().size() == 0
								&& isSelf) {
							hintImg.setVisibility(View.VISIBLE);
						} else
							hintImg.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; no toast is shown, and the list keeps its
						// current contents.
						LogUtil.e("error", error.toString());
						refreshView.onRefreshComplete();
						if (showPd) {
							pd.dismiss();
						}
					}
				});

		mrq.add(jr);
		mrq.start();

	}

	/**
	 * Asks for confirmation first; only the positive button sends the delete request, and the
	 * negative button just closes the dialog.
	 */
	public void showDeleteDialog(final String uam_id) {
		AlertDialog dlg;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("删除相册").setMessage("删除相册将失去所有图片，是否确定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						requestForDeleteAlbum(uam_id);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dlg = builder.create();
		dlg.show();
	}

	/**
	 * 创建相册
	 * 
	 * @param albumName
	 */
	public void createAlbum(final String albumName, boolean isShare) {
		// An empty name only shows a toast, and no request is sent.
		if (StringUtil.isStringEmpty(albumName)) {
			Toast.makeText(context, "请输入相册主题", Toast.LENGTH_LONG).show();
		} else {
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject map = new JSONObject();
			try {

				// The key for the share flag depends on the saved root value: 1 sends cam_share, 2
				// sends uam_share, and any other value sends neither.
				switch (ConfigApp.getConfig().getInt("root", -1)) {
				case 1:
					data.put("cam_share", isShare);
					break;
				case 2:
					data.put("uam_share", isShare);
					break;
				}

				data.put("uam_user_id",
						ConfigApp.getConfig().getString("Id", ""));
				data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
				data.put("usr_token", ConfigApp.getConfig().getString(
						"userToken", ""));
				data.put("uam_name", albumName);

				param.put("biz", "com.api.v1.user.album.create");
				param.put("data", data);
				map.put("params", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unlike the Volley requests, this one posts params as a form field through HttpUtil
			// instead of in the URL.
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("params",
					param.toString());
			npList.add(bn);
			HttpUtil.httpExecute("http://admin.service.example/api", npList, "post",
					new HttpResultCallback<String>() {

						@Override
						public String onResult(String result) {
							try {
								JSONObject response = new JSONObject(result);
								LogUtil.e("response", result);
								String returnCode = response.optString("code");
								String returnMessage = response
										.optString("message");
								JSONObject data = response.optJSONObject("data");
								// On success only the new id and the given name are filled in, and
								// that bean goes to the activity as TO_NEW_ALBUM; the list is not
								// reloaded here.
								if (returnCode.equals("0")) {
									String id = data.optString("uam_id");

									HttpUtil.showToast(context, "创建成功");

									AlbumBean ab = new AlbumBean();
									ab.setId(id);
									ab.setName(albumName);

									SelfPhotoActivity.sendHandlerMessage(
											SelfPhotoActivity.TO_NEW_ALBUM,
											ab);
								} else {
									HttpUtil.showToast(context, returnMessage);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}
							return result;
						}

						@Override
						public void onHandlerPost(String object) {

						}

						@Override
						public void onError(String msg, Exception e) {
							// Compares the failure message with a fixed network-failure text; a
							// match shows the network error string, and anything else shows the
							// generic one.
							if (msg.equals("无法连接到网络，请检查您的网络环境！")) {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context, getResources()
										.getString(R.string.othererror));
							}

						}

					});

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the queue's dispatchers once the view leaves the window; requests added later are
		// not processed unless start is called again, which each request method does.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
