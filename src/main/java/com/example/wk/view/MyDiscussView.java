/*
 * Shows a paged list of class forum posts for the signed-in user, with a header whose look depends
 * on the stored "root" value. The constructor inflates the layout, builds a Volley queue, sets up
 * the widgets and requests page 1. Each response is parsed into Discuss objects and stored in the
 * shared MainLogic list, and the adapter is then told to redraw. Scrolling to the last row asks
 * for the next page while more remain. Taps and the back button go to MyDiscussMainActivity as
 * handler messages.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.example.wk.activity.MyDiscussMainActivity;
import com.example.wk.adapter.DiscussAdapter;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.SchoolClassBean;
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

public class MyDiscussView extends RelativeLayout implements View.OnClickListener{
	private ListView list;
	private ImageButton leftBtn,rightBtn;
	private LinearLayout menuLayout;
	private RelativeLayout chooseClassRel,addDisscussRel,zhebiRel,top,title;
	private Context ctx;
	private RequestQueue mrq;
	private TextView discuss;
	private DiscussAdapter adapter;
	private ProgressDialog pd;
	/**
	 * One-based page number sent to the server; page 1 replaces the shared list, and any later
	 * page is appended to it.
	 */
	public int page=1;
	/**
	 * Page size sent as limit and used to decide whether another page exists.
	 */
	private final int limit=10;
	/**
	 * Total post count, read only from the page-1 response; it stays 0 until that arrives.
	 */
	private int total;
	public SchoolClassBean schoolBean;
	private PullToRefreshListView mPullRefreshListView;
	public MyDiscussView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx=context;
		LayoutInflater.from(context).inflate(R.layout.discuss, this);
		// The queue belongs to this view and is stopped in onDetachedFromWindow.
		mrq=Volley.newRequestQueue(ctx);
		initView();
		// Runs after initView because the response handler uses the adapter created there.
		requestForDisscussList();
	}
	private void initView(){
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		discuss=(TextView) findViewById(R.id.discusssend);
		discuss.setOnClickListener(this);
		discuss.setVisibility(GONE);
		top=(RelativeLayout) findViewById(R.id.top);
		title=(RelativeLayout) findViewById(R.id.title);
		menuLayout=(LinearLayout) findViewById(R.id.menuLayout);
		chooseClassRel=(RelativeLayout) findViewById(R.id.chooseRel);
		addDisscussRel=(RelativeLayout) findViewById(R.id.newDiscussRel);
		zhebiRel=(RelativeLayout) findViewById(R.id.zhebi);
		
		rightBtn=(ImageButton) findViewById(R.id.rightBtn);
		
		// The stored root value only picks the header background and button skins; every branch
		// hides the title, menu, choose-class, new-discussion, zhebi layers and right button. A
		// value other than 0, 1 or 2 leaves all of them as the layout defines them. The send text
		// is already hidden above, so only its background changes for roles 1 and 2.
		if(ConfigApp.getConfig().getInt("root", 0)==2){
			top.setBackgroundResource(R.drawable.bg_top);
			title.setVisibility(GONE);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			discuss.setBackgroundResource(R.drawable.topbtn_red);
			menuLayout.setVisibility(GONE);
			chooseClassRel.setVisibility(GONE);
			addDisscussRel.setVisibility(GONE);
			zhebiRel.setVisibility(GONE);
			rightBtn.setVisibility(GONE);
		}else if(ConfigApp.getConfig().getInt("root", 0)==1){
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			discuss.setBackgroundResource(R.drawable.topbtn_blue);
			title.setVisibility(GONE);
			menuLayout.setVisibility(GONE);
			chooseClassRel.setVisibility(GONE);
			addDisscussRel.setVisibility(GONE);
			zhebiRel.setVisibility(GONE);
			rightBtn.setVisibility(GONE);
		}else if(ConfigApp.getConfig().getInt("root", 0)==0){
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			discuss.setVisibility(GONE);
			title.setVisibility(GONE);
			menuLayout.setVisibility(GONE);
			chooseClassRel.setVisibility(GONE);
			addDisscussRel.setVisibility(GONE);
			zhebiRel.setVisibility(GONE);
			rightBtn.setVisibility(GONE);
		}
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list=mPullRefreshListView.getRefreshableView();
		adapter=new DiscussAdapter(ctx);
		list.setAdapter(adapter);
		// With total 25: page 1 gives 10 < 25, so page 2 loads; 20 < 25 loads page 3; 30 is not
		// below 25, so the toast shows. The refresh state is completed as soon as the request is
		// queued, not when the response arrives.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (page*limit < total) {
					page++;
					requestForDisscussList();
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The tapped post goes to the activity as a TO_COMMIT message, so the MainLogic list must
		// stay in the order the adapter shows it.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// the pull-to-refresh header takes position 0
					MyDiscussMainActivity.sendHandlerMessage(MyDiscussMainActivity.TO_COMMIT,MainLogic.getIns().getDiscuss().get(position-1));
			}
		});
	}
	/**
	 * Builds the API envelope, where biz names the operation and data carries the stored user ids,
	 * token and the current page and limit. It then posts it and parses the reply on the main
	 * thread. Set page before calling, because the page is read both when the request is built and
	 * when the reply is handled.
	 */
	public void requestForDisscussList(){
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		try {
			
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.class.forum.post.user.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON envelope goes in the params query parameter, and the body argument is null.
		MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://admin.host.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.e("response", response.toString());
				// Code "0" means success; optString gives "" when code is absent, so a reply
				// without a code takes the error branch and shows the server message.
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data=response.optJSONObject("data");
				List<Discuss> discussList=new ArrayList<Discuss>();
				if (returnCode.equals("0")) {
					if (data!=null) {
						if(page==1){
							total=data.optInt("total");
						}
						JSONArray items=data.optJSONArray("items");
						if(items!=null){
							for (int i = 0; i < items.length(); i++) {
								JSONObject obj=items.optJSONObject(i);
								Discuss discuss=new Discuss();
								// Roles 1 and 2 get a fixed suffix on the name. The stored root is
								// role minus one, so role 2 gives 1, role 1 gives 0, and a missing
								// role (optInt returns 0) gives -1.
								int role=obj.optInt("usr_role");
								String end;
								if(role==2||role==1){
									end="老师";
								}else{
									end="";
								}
								discuss.setRoot(Integer.valueOf(role)-1);
								discuss.setName(obj.optString("usr_name")+end);
								discuss.setId(obj.optString("fpt_id"));
								// Dashes become dots, then characters 5 to 15 are kept:
								// "YYYY-MM-DD hh:mm:ss" becomes "YYYY.MM.DD hh:mm:ss" and then
								// "MM.DD hh:mm".
								discuss.setTime(obj.optString("fpt_modify_time").replace("-", ".").substring(5, 16));
								discuss.setContent(obj.optString("fpt_content"));
								discuss.setUserId(obj.optString("usr_id"));
								discuss.setCommentNum(obj.optInt("rep_num"));
								discuss.setVoice(obj.optString("fpt_voice"));
								// Length is parsed only for posts that have a voice URL, and
								// parseInt needs fpt_voice_length to be a plain integer string.
								if(!StringUtil.isStringEmpty(obj.optString("fpt_voice"))){
									discuss.setVoiceLength(Integer.parseInt(obj.optString("fpt_voice_length")));
								}
								discuss.setGravatar(obj.optString("usr_avatar"));
								JSONArray picItems=obj.optJSONArray("pho_items");
								if(picItems!=null){
									// The picture array has one entry per pho_items element, in
									// server order; posts without pho_items never get setPicture
									// called.
									ImageEntity piture[]=new ImageEntity[picItems.length()];
									for (int j = 0; j < picItems.length(); j++) {
										ImageEntity one=new ImageEntity();
										JSONObject picObj=picItems.optJSONObject(j);
										one.setId(picObj.optString("fpp_id"));
										one.setImg(picObj.optString("fpp_url"));
										piture[j]=one;
									}
									discuss.setPicture(piture);
								}
								discussList.add(discuss);
							}
						}

						// Page 1 replaces the shared list, so pulling page 1 again drops earlier
						// pages; later pages append.
						if (page == 1) {
							MainLogic.getIns().setDiscuss(discussList);
							adapter.notifyDataSetChanged();
						} else {
							MainLogic.getIns().addDiscuss(discussList);
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Timeouts get their own message, network and auth failures share one, and any
				// other Volley error gets a generic message.
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(ctx, getResources().getString(R.string.timeouterror));
				}
				else if (error instanceof NetworkError||error instanceof AuthFailureError) {
					HttpUtil.showToast(ctx, getResources().getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(ctx, getResources().getString(R.string.othererror));
				}
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * Stops voice playback in the adapter.
	 */
	public void stopVoice(){
		adapter.stop();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// Back sends TO_BACK with no payload.
			MyDiscussMainActivity.sendHandlerMessage(MyDiscussMainActivity.TO_BACK,null);
			break;

		default:
			break;
		}
	}
	/**
	 * Redraws the list after the shared MainLogic list is changed somewhere else.
	 */
	public void updateView(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Same as stopVoice, but guarded against a null adapter.
	 */
	public void doBack(){
		if(adapter!=null){
			adapter.stop();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// Stops the queue's dispatchers; a later requestForDisscussList restarts them through its
		// start() call.
		mrq.stop();
		super.onDetachedFromWindow();
	}

}
