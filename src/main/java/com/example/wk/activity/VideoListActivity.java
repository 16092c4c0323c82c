/*
 * Shows the school's videos page by page in a pull-to-refresh list and can filter them by a type
 * picked from a dialog. The rows come from MainLogic's shared video list, which reqList fills: it
 * clears the list when page is 1, appends each reply's items and then advances page. Tapping a row
 * opens a session with the server, stores its id in session, schedules the keep runnable and
 * starts the player for request code 10001. When that result returns, the keep-alive is cancelled
 * and an exit request is posted with the same session id. onDestroy stops the keep-alive and the
 * queue and empties the shared list.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.VideoListAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.VideoBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.ConfigApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.example.wkevolve.act.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 亲子园: the school's videos by type, 10 a page. Watching one opens a viewing session that is kept
 * alive every minute while WeiKeTangPlayActivity plays it, and closed on return.
 */
public class VideoListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Delay between keep-alive posts in milliseconds, which is one minute.
	 */
	private static final int KEEP_MS = 60000;
	private RequestQueue mrq;
	private PullToRefreshListView refreshView;
	private VideoListAdapter adapter;
	private JSONArray types = new JSONArray();
	private String typeId = "";
	/**
	 * page is the next page to request and starts at 1. total is the item count from the last
	 * reply and stays 0 until a reply arrives.
	 */
	private int page = 1, total = 0;
	private final int limit = 10;
	private String session;
	private final Handler handler = new Handler();
	/**
	 * Posts a keep-alive for the current session and then schedules itself again, so once posted
	 * it repeats every KEEP_MS until removeCallbacks(keep) runs. The reply is ignored.
	 */
	private final Runnable keep = new Runnable() {
		@Override
		public void run() {
			ApiRequest.post(VideoListActivity.this, mrq, AppApplication.BIZ_TYPE.GET_VIDEO_KEEP, new ApiRequest.Done() {
				@Override
				public void onData(JSONObject data) {
				}
			}, "vcl_id", session);
			// The next run is scheduled without waiting for the reply, so a slow or failing
			// request does not stop the cycle.
			handler.postDelayed(this, KEEP_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist_layout);
		mrq = Volley.newRequestQueue(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		TextView rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setText("分类");
		rightBtn.setOnClickListener(this);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				refreshView.onRefreshComplete();
				// Example with limit 10 and total 25: after the first reply page is 2, and 10 < 25
				// loads page 2. Next 20 < 25 loads page 3. At page 4, 30 is not below 25, so the
				// toast shows and no request is made.
				if ((page - 1) * limit < total) {
					reqList();
				} else {
					Toast.makeText(VideoListActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ListView listView = refreshView.getRefreshableView();
		adapter = new VideoListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions run one ahead of the shared list, so position 1 opens the first
				// video.
				watch(MainLogic.getIns().getVideolist().get(position - 1));
			}
		});
		// Types are fetched only once. A reply without items leaves an empty array, so the
		// category dialog then offers only its first entry.
		ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_VIDEO_TYPE, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				types = data.optJSONArray("items") == null ? new JSONArray() : data.optJSONArray("items");
			}
		}, "sch_id", ConfigApp.getConfig().getString("schoolId", ""));
		// The first load uses typeId "", so no type filter is sent.
		reqList();
	}

	private void reqList() {
		ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_VIDEO_LIST, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				// Page 1 means a fresh query, either the first load or a new type, so the old rows
				// are dropped. Later pages are appended.
				if (page == 1) {
					MainLogic.getIns().getVideolist().clear();
				}
				total = data.optInt("total");
				JSONArray items = data.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					MainLogic.getIns().getVideolist().add(new VideoBean(o.optString("vdo_id"), o.optString("vdo_name"), o.optString("vtp_name"),
							o.optString("vdo_length"), o.optString("vdo_size"), o.optString("vdo_img"), o.optString("vdo_url")));
				}
				// page advances only inside this callback, so a request that never delivers data
				// leaves the same page to be requested again.
				page++;
				adapter.notifyDataSetChanged();
			}
		}, "sch_id", ConfigApp.getConfig().getString("schoolId", ""), "vtp_id", typeId, "page", page + "", "limit", limit + "");
	}

	/** Opens a viewing session for the video, then plays it while the session is kept alive. */
	private void watch(final VideoBean video) {
		ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_VIDEO_ENALBE, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				// Kept in a field so that both the keep runnable and the exit request in
				// onActivityResult send this id.
				session = data.optString("vcl_id");
				// The first keep-alive goes out one minute after the session opens.
				handler.postDelayed(keep, KEEP_MS);
				// Uses the reply's vdo_url when it has one, and otherwise the url from the tapped
				// bean.
				startActivityForResult(new Intent(VideoListActivity.this, WeiKeTangPlayActivity.class).putExtra("url",
						data.optString("vdo_url", video.getUrl())), 10001);
			}
		}, "vdo_id", video.getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			// names has one extra slot. Index 0 is the "all" entry, and index i+1 shows types[i].
			String[] names = new String[types.length() + 1];
			names[0] = "全部";
			for (int i = 0; i < types.length(); i++) {
				names[i + 1] = types.optJSONObject(i).optString("vtp_name");
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which 0 clears the filter to "". Any other value maps to types[which - 1].
					// Resetting page to 1 makes reqList replace the rows instead of appending.
					typeId = which == 0 ? "" : types.optJSONObject(which - 1).optString("vtp_id");
					page = 1;
					reqList();
				}
			}).show();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10001) {
			// The repeating keep-alive is stopped before the session is closed, so no keep-alive
			// is sent after the exit request.
			handler.removeCallbacks(keep);
			ApiRequest.post(this, mrq, AppApplication.BIZ_TYPE.GET_VIDEO_EXIT, new ApiRequest.Done() {
				@Override
				public void onData(JSONObject data) {
				}
			}, "vcl_id", session);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(keep);
		mrq.stop();
		// The video list lives in MainLogic rather than in this activity, so it is emptied here to
		// leave no stale rows for the next visit.
		MainLogic.getIns().getVideolist().clear();
		super.onDestroy();
	}
}
