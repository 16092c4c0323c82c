/*
 * A layout that shows a paged list of class albums, loads them from a POST API through Volley and
 * passes taps to GrowthClassPhotoActivity as numbered handler messages. requestForPhotoList builds
 * the request from page, limit and stored config values. Its success listener parses the albums,
 * prepends the list already held in MainLogic when page is above 1, stores the result and sets a
 * new ClassPhotoAdapter. Scrolling to the last item raises page and requests again until page
 * times limit reaches total. The request queue is created in the constructor and stopped when the
 * view detaches.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.example.wk.activity.GrowthClassPhotoActivity;
import com.example.wk.adapter.ClassPhotoAdapter;
import com.example.wk.bean.AlbumBean;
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

public class GrowthClassPhotoView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	private TextView wk;
	private ImageView hintImg;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private ClassPhotoAdapter adapter;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private boolean isEdit = false;

	/**
	 * One-based page index sent with each request; it is public, so callers can reset it before a
	 * reload.
	 */
	public int page = 1;
	private int limit = 50;
	/**
	 * Album count reported by the server; it stays zero until a successful response, so the
	 * last-item check stops paging before then.
	 */
	private int total;

	private RequestQueue requestQueue;
	private ProgressDialog progressDialog;

	public GrowthClassPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater in = LayoutInflater.from(context);
		in.inflate(R.layout.cz_classphoto_list, this);
		requestQueue = Volley.newRequestQueue(context);
		initView();
	}

	private void initView() {
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("班级相册");
		hintImg = (ImageView) findViewById(R.id.hintImg);
		refreshView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = refreshView.getRefreshableView();
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// For example, with limit 50 and total 120, page 2 gives 100, which is below 120,
				// so page becomes 3 and loads; at page 3, 150 reaches 120 and only the refresh
				// indicator is cleared.
				if (page * limit >= total) {
					refreshView.onRefreshComplete();
				} else {
					page++;
					requestForPhotoList(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from position to index the album list held in MainLogic; message
				// code 1000 passes the chosen album to the activity.
				GrowthClassPhotoActivity.sendHandlerMessage(1000, MainLogic.getIns().getPhotoAlbumList().get(position - 1));
			}
		});
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		// The stored root value selects the header and button theme; values other than 0, 1 and 2
		// keep the layout's own backgrounds.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		}
	}

	/**
	 * When flag is true a blocking progress dialog is shown, and both listeners dismiss it only
	 * under the same flag.
	 */
	public void requestForPhotoList(final boolean flag) {
		if (flag) {
			progressDialog = ProgressDialog.show(context, "", "正在加载...");
		}
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("page", page);
			data.put("limit", limit);
			// Missing config entries are sent as empty strings rather than omitted.
			data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.class.album.limit.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON parameters travel in the URL query string and the request body is null.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://admin.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.e("response", response.toString());
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				// Only code "0" counts as success; any other code shows the server message and
				// leaves the stored list as it was.
				if (returnCode.equals("0")) {
					List<AlbumBean> albumList = new ArrayList<AlbumBean>();
					if (data != null) {
						JSONArray items = data.optJSONArray("items");
						if (items != null) {
							// total is updated only when the response holds an items array.
							total = data.optInt("total");
							for (int i = 0; i < items.length(); i++) {
								AlbumBean ab = new AlbumBean();
								JSONObject obj = items.optJSONObject(i);
								ab.setId(obj.optString("cam_id"));
								ab.setName(obj.optString("cam_name"));
								// Hyphens become dots and the first ten characters are kept, so a
								// timestamp in yyyy-MM-dd HH:mm:ss form shows as yyyy.MM.dd.
								ab.setTime(obj.optString("cam_modify_time").replace("-", ".").substring(0, 10));
								ab.setUper(obj.optString("usr_name"));
								ab.setSum(data.optString("cpoCount"));
								JSONArray photos = obj.optJSONArray("pho_items");
								if(photos != null && photos.length() != 0){
									// Holds at most four preview URLs; with fewer photos the
									// remaining slots stay null.
									String[] ps = new String[4];
									for(int j=0;j<photos.length() && j<ps.length;j++){
										String ss = photos.optJSONObject(j).optString("cpo_photo");
										if(!StringUtil.isStringEmpty(ss)){
											// replace the last character before the extension with "1"
											String s = ss.substring(0, ss.lastIndexOf("."));
											String s2 = ss.substring(ss.lastIndexOf("."), ss.length());
											// For example, pic_0.jpg splits into pic_0 and .jpg
											// and becomes pic_1.jpg.
											ss = s.substring(0, s.length()-1) + "1" + s2;
										}
										ps[j] = ss;
									}
									ab.setPhotos(ps);
								}else if(ConfigApp.getConfig().getInt("root", 0) != 1){
									continue;
								}
								albumList.add(ab);
							}
						}
					}
					// Later pages go after the albums already stored, so the list grows; page 1
					// replaces it.
					if (page > 1 && MainLogic.getIns().getPhotoAlbumList() != null) {
						albumList.addAll(0, MainLogic.getIns().getPhotoAlbumList());
					}
					// Setting a new adapter scrolls the list back to the top, so the first visible
					// position is saved here and restored below for later pages.
					int pos = listView.getFirstVisiblePosition();
					MainLogic.getIns().setPhotoAlbumList(albumList);
					adapter = new ClassPhotoAdapter(context, 2);
					listView.setAdapter(adapter);
					if (page > 1) {
						listView.setSelection(pos);
					}
					// The empty-state image appears only for root 1 with no albums.
					if(ConfigApp.getConfig().getInt("root", 0) == 1 && albumList.size() == 0){
						hintImg.setVisibility(View.VISIBLE);
					}else{
						hintImg.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
				}
				if (flag) {
					progressDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (flag) {
					progressDialog.dismiss();
				}
				// Timeouts, network or auth failures, and all other errors each show a different
				// string resource.
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				}
				else if ((error instanceof NetworkError) || (error instanceof AuthFailureError)) {
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}

			}
		});
		// log without the query, which carries the user token
		LogUtil.e("url", jr.getUrl().split("\\?")[0]);
		requestQueue.add(jr);
		requestQueue.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// Code 1001 with no payload tells the activity that the left button was pressed.
			GrowthClassPhotoActivity.sendHandlerMessage(1001, null);
			break;

		}
	}


	@Override
	protected void onDetachedFromWindow() {
		// Stopping the queue halts dispatch of pending requests once the view leaves the window.
		requestQueue.stop();
		super.onDetachedFromWindow();
	}
}
