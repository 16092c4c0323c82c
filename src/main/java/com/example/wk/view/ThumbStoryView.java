/*
 * Shows the detail page of a single entry that the caller passes in, with no playback controls. It
 * fetches the entry's title and HTML body from the edutainment detail API and renders them in a
 * WebView. The request parameters, response check and error toasts follow the same shape as the
 * play screen's detail fetch. The back button is its only outgoing action, forwarded to
 * ThumbActivity as code 1000.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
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
import com.example.wk.bean.ThumbBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbStoryView extends RelativeLayout implements View.OnClickListener
{

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private WebView wv;
	private TextView wk;
	private RelativeLayout top;

	private ThumbBean tb;
	private ProgressDialog pd;

	private RequestQueue mrq;
	private Context context;

	public ThumbStoryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.recreation_story, this);
		this.context = context;
		// Each view gets its own Volley queue, which is stopped on detach.
		mrq = Volley.newRequestQueue(context);
		initView();
	}

	private void initView()
	{
		wv = (WebView) findViewById(R.id.webview);

		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		// The right header button is hidden but is still themed below.
		rightBtn.setVisibility(View.GONE);
		wk = (TextView) findViewById(R.id.wk);
		// The theme comes from the stored "root" value: 1 and 2 pick the topbtn_blue and
		// topbtn_red sets, and other values keep the layout defaults.
		switch (ConfigApp.getConfig().getInt("root", 0))
		{
		case 1:
			this.top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			this.top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;

		}

	}

	/**
	 * Takes the entry directly rather than a list index. It shows a progress dialog that both the
	 * success and error handlers dismiss.
	 */
	public void reqForDetial(final ThumbBean tb)
	{
		this.tb = tb;
		pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		// biz names the API, and data carries the ids and token from ConfigApp, blank when they
		// are unset.
		try
		{
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("etm_id", tb.getId());
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));

			param.put("biz", "com.api.v1.edutainment.detail");
			param.put("data", data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The JSON envelope goes in the query string with a null body.
		final MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://admin.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" renders the page; any other code shows the server's
						// message as a long toast.
						if (returnCode.equals("0"))
						{
							wk.setText(data.optString("etm_title"));
							wv.loadDataWithBaseURL(null, data.optString("etm_content"), "text/html", "utf-8", null);
							// The single-column layout and JavaScript are turned on for the
							// WebView each time a successful response arrives.
							wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							wv.getSettings().setJavaScriptEnabled(true);
						}
						else
						{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString() + "");
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						pd.dismiss();
						// Timeouts, network or auth failures, and all other errors each get their
						// own toast text.
						if (error instanceof TimeoutError)
						{
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						}
						else if (error instanceof NetworkError || error instanceof AuthFailureError)
						{
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						}
						else
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
					}
				});
		// the request carries the user token, so only the API name is logged
		LogUtil.e("url", "biz=" + param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button is handled, and it sends 1000.
		switch (v.getId())
		{
		case R.id.leftBtn:
			ThumbActivity.sendHandlerMessage(1000, null);
			break;

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops this view's queue once it leaves the window, so no further requests from it are
		// dispatched.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
