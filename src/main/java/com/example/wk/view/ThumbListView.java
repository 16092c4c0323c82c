/*
 * Shows the user's favourites list in pages loaded with Volley, with an edit mode toggled by the
 * right header button. The constructor creates a request queue, builds the view and requests page
 * 1. Reaching the last row requests the next page while page*limit is below the stored total.
 * Parsed ThumbBean entries live in the list held by MusicService: page 1 replaces it and installs
 * a new ThumbAdapter, while later pages append and refresh the adapter. Back and row clicks go to
 * ThumbActivity's handler as messages 1000 and 1001, and detaching the view stops the queue.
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.ThumbActivity;
import com.example.wk.adapter.ThumbAdapter;
import com.example.wk.bean.ThumbBean;
import com.example.wk.service.MusicService;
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

public class ThumbListView extends RelativeLayout implements View.OnClickListener{

	private PullToRefreshListView refreshView;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView rightBtn,wk;
	private Context context;
	private ThumbAdapter adapter;
	private ListView listView;
	/**
	 * Page size is 12. total is read only from the page-1 reply, so later pages reuse that count.
	 */
	private int page = 1, limit = 6*2, total = 0;
	/**
	 * While this is true, row clicks are ignored and every bean in the shared list carries the
	 * edit flag.
	 */
	private boolean isEdit = false;
	private ProgressDialog pd;
	private RequestQueue mrq;

	public ThumbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.recreation_story_list, this);
		this.context = context;
		mrq = Volley.newRequestQueue(context);
		initView();
		reqForList();
	}
	private void initView(){
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		// Root 2 and root 1 pick red or blue backgrounds for the header and both buttons. Any
		// other value keeps the layout defaults.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
			
		default:
			break;
		}
		wk = (TextView) findViewById(R.id.wk);
		wk.setText(context.getString(R.string.wodeshoucang));
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Example with limit 12 and total 30: page 1 gives 12 < 30 and page 2 gives 24 <
				// 30, so pages 2 and 3 load. Page 3 gives 36, so the next event only shows the
				// toast.
				if(page*limit<total)
					{
					    page++;
						reqForList();
					}else {
						Toast.makeText(context, context.getString(R.string.meiyougengduoshuju), Toast.LENGTH_LONG).show();
					}
				refreshView.onRefreshComplete();
			}});
		listView = refreshView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isEdit){
					// Position minus one skips the header row that the pull-to-refresh library
					// adds to the ListView.
					ThumbActivity.sendHandlerMessage(1001, position-1);
				}
			}});
		// is_graduate 0 hides the edit button made visible above; a missing key keeps it shown.
		if(ConfigApp.getConfig().getInt("is_graduate", 1)==0){
			rightBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			ThumbActivity.sendHandlerMessage(1000, null);
			break;
		case R.id.rightBtn:
			// Toggling copies the new mode onto every bean in the shared list, then redraws. The
			// button label swaps between two fixed texts.
			isEdit = !isEdit;
			for (int i = 0; i < MusicService.getIns().getThumblist().size(); i++) {
					MusicService.getIns().getThumblist().get(i).setEdit(isEdit);
			}
			// adapter stays null until the first page-1 reply arrives, so the redraw is skipped
			// before then.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(isEdit){
				rightBtn.setText("取消");
			} else {
				rightBtn.setText("编辑");
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Removes one entry from the shared list by index and redraws. position must be valid for that
	 * list, and a page-1 reply must already have created the adapter.
	 */
	public void deleteIndex(int position){
		MusicService.getIns().getThumblist().remove(position);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Opens a progress dialog and builds a JSON object with a biz method name plus a data object
	 * of ids, source, token and paging. That JSON text is appended to the URL as the params query
	 * value of a POST. Both callbacks close the dialog.
	 */
	public void reqForList(){
		pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("ufe_source", "0");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("page", page);
			data.put("limit", limit);
			param.put("biz", "com.api.v1.user.favorite.edutainment.find");
			param.put("data", data);
		} catch (JSONException e1) {
		    e1.printStackTrace();
		}
		MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://admin.service.example/api"+"?params="+param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if(returnCode.equals("0")){
							if(page==1){
								total =  data.optInt("total");
							}
							 List<ThumbBean> list = new ArrayList<ThumbBean>();
								JSONArray items = data.optJSONArray("items");
								if (items!=null) {
									for (int i = 0; i < items.length(); i++) {
										JSONObject obj = items.optJSONObject(i);
										ThumbBean tb = new ThumbBean();
										tb.setId(obj.optString("etm_id"));
										tb.setCoverImg(obj.optString("etm_cover"));
										tb.setTitle(obj.optString("etm_title"));
										tb.setAuthor(obj.optString("etm_author"));
										tb.setSummary(obj.optString("etm_summary"));
										tb.setVoice(obj.optString("etm_voice"));
										tb.setLength(obj.optString("etm_voice_length"));
										tb.setTime(obj.optString("etm_modify_time"));
										tb.setType(obj.optInt("etm_type"));
										tb.setThumbId(obj.optString("ufe_id"));
										list.add(tb);
									}
								}
								// Page 1 swaps in a new list and a fresh adapter, discarding
								// earlier rows; other pages append to the existing list.
								if (page==1) {
									MusicService.getIns().setThumblist(list);
									adapter = new ThumbAdapter(context);
									listView.setAdapter(adapter);

								} else {
									MusicService.getIns().getThumblist().addAll(list);
									adapter.notifyDataSetChanged();
								}
						} else {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());			
					}
		        },new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pd.dismiss();
							// Timeouts, network or auth failures, and all other errors each show
							// their own string resource.
							if (error instanceof TimeoutError) {
								HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
							} else if (error instanceof NetworkError
									|| error instanceof AuthFailureError) {
								HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context, getResources().getString(R.string.othererror));
							}
						}
				});
			LogUtil.e("url", jr.getUrl());
			// The request is queued and the queue started. onDetachedFromWindow stops the queue
			// when the view leaves the window.
			mrq.add(jr);
			mrq.start();
	 }

	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
