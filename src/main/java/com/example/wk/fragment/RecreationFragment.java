/*
 * Shows one category of edutainment items, chosen by the "type" argument, as a paged
 * pull-to-refresh list loaded from the edutainment find API through a Volley queue owned by the
 * fragment. reqForList posts the current page and limit, and its response handler either replaces
 * or extends both list1 and the adapter's list. Scrolling to the last row advances page only while
 * page * limit is below the server total. Tapping a row either hands list1 to MusicService and
 * opens the player at that index (types 1 and 3) or opens the story screen with the tapped bean.
 */
package com.example.wk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.RecreationPlayActivity;
import com.example.wk.activity.RecreationStoryActivity;
import com.example.wk.adapter.RecreationStoryAdapter;
import com.example.wk.bean.RecreationStoryBean;
import com.example.wk.service.MusicService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ImageFetcher;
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

public class RecreationFragment extends Fragment  implements View.OnClickListener {
	private Context context;
	private int type;
	private RequestQueue mrq;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private RecreationStoryAdapter adapter;

	private int page = 1;
	private final int limit = 12;
	private int total = 0;
	private ImageFetcher mImageFetcher;
	final String IMAGE_CACHE_DIR = "headImg";
	private boolean init = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() must carry the category before onCreate runs; it is read ahead of
		// super.onCreate and is the etm_type sent with every request.
		type = getArguments().getInt("type");
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The queue lives as long as the fragment and is stopped in onDestroy, so replies that
		// arrive after that are not delivered.
		mrq = Volley.newRequestQueue(context);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.recreation_stroy_fragment, null);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Stopping the queue keeps late list responses from touching views that are gone.
		mrq.stop();
		super.onDestroy();
	}

	private void initView(View view) {
		refreshView = (PullToRefreshListView) view.findViewById(R.id.listview);
		refreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// total comes from the first page's response, so with total 30 and limit
						// 12: page 1 (12 < 30) loads page 2, page 2 (24 < 30) loads page 3, and on
						// page 3 (36 ≥ 30) the "no more data" toast shows instead.
						if (page * limit < total) {
							page++;
							reqForList();
						} else {
							Toast.makeText(
									RecreationFragment.this.context,
									RecreationFragment.this.context
											.getString(R.string.meiyougengduoshuju),
									Toast.LENGTH_LONG).show();
						}
						// Ends the refresh indicator at once in both branches; the paged request
						// carries on in the background.
						refreshView.onRefreshComplete();
					}

				});
		listView = refreshView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (type == 1) {
					setMusicList();
					Intent intent = new Intent(getActivity(),
							RecreationPlayActivity.class);
					// The clicked position is one higher than the item's index, so arg2 - 1
					// matches the index in list1, which was just passed to MusicService as the
					// playlist.
					intent.putExtra("position", arg2 - 1);
					intent.putExtra("type", type);
					startActivity(intent);
				} else if (type == 3) {
					setMusicList();
					Intent intent = new Intent(getActivity(),
							RecreationPlayActivity.class);
					intent.putExtra("position", arg2 - 1);
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							RecreationStoryActivity.class);
					Bundle bundle = new Bundle();
					// The same offset picks the bean from list1, which holds every loaded page in
					// display order.
					bundle.putSerializable("rsb", list1.get(arg2 - 1));
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}

		});
		// init survives view recreation while the fragment instance lives, so a rebuilt view
		// reuses the existing adapter rather than fetching page 1 again.
		if (!init) {
			reqForList();
			init = true;
		} else if (adapter != null) {
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Sends the current page using the user id, class id and token from ConfigApp (empty strings
	 * if unset); the JSON goes in the URL query as "params" and the body is null.
	 */
	public void reqForList() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("etm_type", type);
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			data.put("page", page);
			data.put("limit", limit);
			param.put("biz", "com.api.v1.edutainment.find");
			param.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Method.POST,
				"http://api.example/api?params="
						+ param.toString(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success; any other code shows the server message
						// and leaves the lists and page unchanged.
						if(returnCode.equals("0")){
							if (page == 1) {
								// total is refreshed only on the first page, so later pages are
								// bounded by the count seen then.
								total = data.optInt("total");
							}
							List<RecreationStoryBean> list = new ArrayList<RecreationStoryBean>();
							JSONArray items = data.optJSONArray("items");
							if (items != null) {
								for (int i = 0; i < items.length(); i++) {
									JSONObject obj = items.optJSONObject(i);
									RecreationStoryBean rb = new RecreationStoryBean();
									rb.setId(obj.optString("etm_id"));
									rb.setCoverImg(obj.optString("etm_cover"));
									rb.setTitle(obj.optString("etm_title"));
									rb.setAuthor(obj.optString("etm_author"));
									rb.setSummary(obj.optString("etm_summary"));
									rb.setVoice(obj.optString("etm_voice"));
									rb.setLength(obj
											.optString("etm_voice_length"));
									rb.setTime(obj.optString("etm_modify_time"));
									// Any non-zero is_stored, or a missing one read as 0, maps to
									// true or false respectively.
									rb.setIsstored(obj.optInt("is_stored") == 0 ? false
											: true);
									list.add(rb);
								}
							}
							// Page 1 replaces everything and builds a new adapter over its own
							// list; later pages must append to both list1 and adapter.list so
							// click indices stay aligned with the rows shown.
							if (page == 1) {
								list1.clear();
								list1.addAll(list); 
								adapter = new RecreationStoryAdapter(context,
										list);
								listView.setAdapter(adapter);
							} else {
								list1.addAll(list); 
								adapter.list.addAll(list);
								adapter.notifyDataSetChanged();
							}
						}else {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Rolling back the page means the next last-item event asks for the failed
						// page again; page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						// isAdded() guards getResources(), which needs the fragment attached; a
						// timeout while detached falls through to the next checks, which also
						// guard on isAdded().
						if (error instanceof TimeoutError && isAdded()) {
							HttpUtil.showToast(
											context,
											getResources()
													.getString(
															R.string.timeouterror));
						} else if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							if (isAdded()) {
								HttpUtil.showToast(
										context,
										getResources().getString(
												R.string.netwrokerror));
							}
						} else {
							if (isAdded()) {
								HttpUtil.showToast(
										context,
										getResources().getString(
												R.string.othererror));
							}
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * Holds every loaded item across pages, read by the click handler and shared with MusicService
	 * as the play list.
	 */
	private List<RecreationStoryBean> list1 = new ArrayList<RecreationStoryBean>();

	public void setMusicList() {
		if (list1 != null) {
			MusicService.getIns().setRecreationplaylist(list1);
		}
	}
}
