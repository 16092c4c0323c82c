/*
 * Shows the detail of one entertainment story and lets the user favorite it, using a story bean
 * passed in the intent. onCreate builds a Volley queue and looks up the views before calling
 * reqForDetial, because the response callbacks write straight into those views. The detail request
 * fills the title and puts the HTML content into the WebView. Tapping the right button marks the
 * bean as stored at once and sends the favorite request, and either failure path undoes that flag
 * and icon. The bean, the progress dialog and the queue are shared by both requests.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.bean.RecreationStoryBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文娱故事页
 * */
public class RecreationStoryActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private ProgressDialog pd;
	private RequestQueue mrq;
	private RecreationStoryBean rsb;
	
	//控件
	private WebView wv;
	private ImageButton rightBtn,leftBtn;
	private TextView wk;
	private RelativeLayout top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recreation_story);
		context = this;
		mrq = Volley.newRequestQueue(context);
		initView();
		// The caller must supply the bean under the key "rsb". Its id is sent in both requests,
		// and its stored flag decides the favorite icon and whether a favorite request is sent.
		rsb = (RecreationStoryBean) getIntent().getSerializableExtra("rsb");
		reqForDetial(rsb);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so requests still pending are not run after the activity
		// is destroyed.
		mrq.stop();
	}
	
	private void initView(){
		wv = (WebView) findViewById(R.id.webview);
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		wk = (TextView) findViewById(R.id.wk);
		
		// A "root" value of 1 gives the blue header skin and 2 gives the red one. Any other value,
		// including the default 0, keeps the layout's own backgrounds.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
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
		}
	}
	
	/**
	 * 获取文娱故事详情信息 
	 * */
	public void reqForDetial(final RecreationStoryBean rsb){
		// Stores the bean in the field so that onClick and reqForFavoir work on the same instance
		// the screen was built from.
		this.rsb = rsb;
		// The dialog is dismissed in both the success and the error callback.
		pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		// If a put throws, the exception is only printed and the request still goes out with
		// whatever fields were added so far.
		try {	
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("etm_id", rsb.getId());
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.edutainment.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON envelope travels in the URL's params query value. The request body is
		// null even though the method is POST.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(MyJsonObjectRequest.Method.POST,
				 "http://admin.appserver.example/api?params=" + param.toString()
				,null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optString returns an empty string when a key is missing, so a reply
						// without "code" falls into the else branch and toasts an empty message.
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							// The favorite button is shown only on a successful load. Its icon
							// reflects the bean's current stored flag.
							rightBtn.setVisibility(View.VISIBLE);
							if (rsb.isIsstored()) {//已收藏
								rightBtn.setImageResource(R.drawable.bt_sc_2);
							}else{//未收藏
								rightBtn.setImageResource(R.drawable.bt_sc);
							}
							wk.setText(data.optString("etm_title"));
							// The content is an HTML string, so it is loaded with a null base URL
							// rather than fetched from an address.
							wv.loadDataWithBaseURL(null, data.optString("etm_content"), "text/html", "utf-8", null);
							wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
							wv.getSettings().setJavaScriptEnabled(true);
						}else{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// Timeouts get the timeout message, and network or auth failures share the network
				// message. Every other Volley error gets the generic one.
				if (error instanceof TimeoutError) 
					HttpUtil.showToast(context,getResources().getString(R.string.timeouterror));
				else if (error instanceof NetworkError || error instanceof AuthFailureError) 
					HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
				else
					HttpUtil.showToast(context,getResources().getString(R.string.othererror));
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		// Volley.newRequestQueue already starts its queue. start() restarts the dispatchers and
		// the added request is then processed.
		mrq.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn://返回
			finish();
			break;

		case R.id.rightBtn://收藏
			// A story already marked as stored only gets a toast, so no duplicate favorite request
			// is sent.
			if (rsb.isIsstored()) {//已收藏
				Toast.makeText(context, "该收藏已存在", Toast.LENGTH_LONG).show();
			}else{//未收藏
				// The flag and icon are updated before the request returns. reqForFavoir reverts
				// both on a non-zero code or a transport error.
				rsb.setIsstored(true);
				rightBtn.setImageResource(R.drawable.bt_sc2_2);
				reqForFavoir(rsb.getId());
			}
			break;
		}
	}
	
	/**
	 * 收藏接口
	 * */
	private void reqForFavoir(String id){
		// Builds the same envelope as the detail request, with the biz name for creating a
		// favorite. The story id goes in as ufe_source_id, and ufe_source is fixed at "0".
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("ufe_source", "0");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("ufe_source_id", id);
			param.put("biz", "com.api.v1.user.favorite.create");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(MyJsonObjectRequest.Method.POST,
				 "http://admin.appserver.example/api?params=" + param.toString()
				,null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							Toast.makeText(context, getString(R.string.shoucangchenggong), Toast.LENGTH_LONG).show();
						}else{
							// The server refused the favorite, so the bean is marked not stored
							// again and the plain icon returns, which lets the user retry.
							rsb.setIsstored(false);
							rightBtn.setImageResource(R.drawable.bt_sc);
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// The same rollback as for a refused code, so a network failure does not leave the
				// story looking favorited.
				rsb.setIsstored(false);
				rightBtn.setImageResource(R.drawable.bt_sc);
				if (error instanceof TimeoutError) 
					HttpUtil.showToast(context,getResources().getString(R.string.timeouterror));
				else if (error instanceof NetworkError || error instanceof AuthFailureError) 
					HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
				else
					HttpUtil.showToast(context,getResources().getString(R.string.othererror));
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
}
