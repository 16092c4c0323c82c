/*
 * Shows the playback screen for one entry of the track list held by MusicService. It fetches the
 * entry's title and HTML body from the edutainment detail API, renders them, and mirrors playback
 * with a seek bar and mm:ss labels. User actions go to ThumbActivity.sendHandlerMessage as numeric
 * codes, and the activity calls back setMax, setProgress, setPlayBtn and finishPlay to update the
 * controls. The position that reqForDetial stores is what the play toggle sends when it starts a
 * new track.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.example.wk.service.MusicService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbPlayView extends RelativeLayout implements View.OnClickListener
{

	private RelativeLayout top;
	private RelativeLayout playRel;
	private ImageButton leftBtn;
	private SeekBar sb;
	private ImageButton nextbtn;
	private ImageButton prbtn;
	private ImageButton collectBtn;
	private CheckBox playBtn;
	private WebView webview;
	private TextView wk;
	private TextView author;
	private TextView nowTime;
	private TextView totalTime;

	private ThumbBean tb;
	private ProgressDialog pd;

	private RequestQueue mrq;
	private Context context;

	/**
	 * Index into MusicService's track list of the entry last requested. It stays 0 until
	 * reqForDetial sets it.
	 */
	private int position;// 播放位置

	public ThumbPlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.recreation_play, this);
		this.context = context;
		// Each view instance gets its own Volley queue, which onDetachedFromWindow stops.
		mrq = Volley.newRequestQueue(context);
		initView();
	}

	private void initView()
	{
		this.top = (RelativeLayout) findViewById(R.id.top);
		this.playRel = (RelativeLayout) findViewById(R.id.playRel);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		// The header theme comes from the stored "root" setting: 1 and 2 pick the topbtn_blue and
		// topbtn_red sets, and any other value, including the default 0, keeps the layout's own
		// backgrounds.
		switch (ConfigApp.getConfig().getInt("root", 0))
		{
		case 1:
			this.top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			this.top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;

		}
		sb = (SeekBar) findViewById(R.id.bar);

		wk = (TextView) findViewById(R.id.wk);
		author = (TextView) findViewById(R.id.authorTv);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		nowTime = (TextView) findViewById(R.id.nowTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		prbtn = (ImageButton) findViewById(R.id.prBtn);
		prbtn.setOnClickListener(this);
		nextbtn = (ImageButton) findViewById(R.id.nextBtn);
		nextbtn.setOnClickListener(this);
		collectBtn = (ImageButton) findViewById(R.id.collectBtn);
		collectBtn.setVisibility(View.GONE);
		playBtn = (CheckBox) findViewById(R.id.playBtn);
		playBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// When MusicService.isNew() is true, checking play sends 2000 with the current
				// position and then clears that flag, so only the first start after a new track
				// passes the position. Later checks send 2003, and unchecking sends 2002.
				// setChecked calls made in code also land here, but only when the state actually
				// changes.
				if (isChecked)
				{
					if (MusicService.isNew())
					{
						ThumbActivity.sendHandlerMessage(2000, position);
						MusicService.setNew(false);
					}
					else
					{
						ThumbActivity.sendHandlerMessage(2003, "");
					}
				}
				else
				{
					ThumbActivity.sendHandlerMessage(2002, "");
				}

			}
		});

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// A drag is applied only while MusicService.isNew() is false. Otherwise the thumb
				// snaps back to 0, so seeking before the track has been started through the play
				// toggle has no effect.
				if (!MusicService.isNew())
				{
					ThumbActivity.sendHandlerMessage(2006, sb.getProgress());
				}
				else
				{
					sb.setProgress(0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Touching the bar first sends 2002, the same code the play toggle sends when it
				// is unchecked.
				ThumbActivity.sendHandlerMessage(2002, null);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});
	}

	/**
	 * Takes the position in milliseconds and shows it as two-digit minutes and seconds. For
	 * example, 125000 gives 2 minutes and 125 % 60 = 5 seconds, shown as 02:05. Minutes of 100 or
	 * more print with three digits.
	 */
	public void setProgress(int progress)
	{
		sb.setProgress(progress);
		String mString = progress / 60000 + "";
		if (mString.length() == 0)
		{
			mString = "00";
		}
		else if (mString.length() == 1)
		{
			mString = "0" + mString;
		}
		String sString = progress / 1000 % 60 + "";
		if (sString.length() == 0)
		{
			sString = "00";
		}
		else if (sString.length() == 1)
		{
			sString = "0" + sString;
		}
		nowTime.setText(mString + ":" + sString);
	}

	/**
	 * Sets the bar range to the track length in milliseconds and resets the current position to 0.
	 * The length is then formatted the same way as in setProgress, so 200000 gives 03:20.
	 */
	public void setMax(int max)
	{
		sb.setProgress(0);
		nowTime.setText("00:00");
		sb.setMax(max);
		String mString = max / 60000 + "";
		if (mString.length() == 0)
		{
			mString = "00";
		}
		else if (mString.length() == 1)
		{
			mString = "0" + mString;
		}
		String sString = max / 1000 % 60 + "";
		if (sString.length() == 0)
		{
			sString = "00";
		}
		else if (sString.length() == 1)
		{
			sString = "0" + sString;
		}
		totalTime.setText(mString + ":" + sString);
	}

	@Override
	public void onClick(View v)
	{
		// Buttons map to codes for ThumbActivity: back sends 1000, previous sends 2009 and next
		// sends 2008.
		switch (v.getId())
		{
		case R.id.leftBtn:
			ThumbActivity.sendHandlerMessage(1000, null);
			break;
		case R.id.prBtn:
			ThumbActivity.sendHandlerMessage(2009, null);
			break;
		case R.id.nextBtn:
			ThumbActivity.sendHandlerMessage(2008, null);
			break;
		}
	}

	/**
	 * Loads details for the entry at position in MusicService's list. It shows a progress dialog
	 * and posts the detail request; on a "0" code it fills in the title, HTML body and author,
	 * resets the timer and starts playback. Both the success and error handlers dismiss the
	 * dialog.
	 */
	public void reqForDetial(final int position)
	{
		webview.clearView();
		this.position = position;
		tb = MusicService.getIns().getThumblist().get(position);
		pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		// param is the request envelope: biz names the API, and data carries the user and account
		// ids, entry id and token read from ConfigApp, blank when they are unset.
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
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

		// The whole JSON envelope travels in the URL query string, and the request body is null.
		final MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://admin.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0"))
						{
							wk.setText(data.optString("etm_title"));
							webview.loadDataWithBaseURL(null, data.optString("etm_content"), "text/html", "utf-8", null);
							// 重置进度条时间
							nowTime.setText("00:00");
							sb.setProgress(0);
							author.setText("作者：" + tb.getAuthor());
							// If the box was unchecked, this fires the listener above, which sends
							// its own message before the explicit 2000 below. If the box was
							// already checked, nothing fires.
							playBtn.setChecked(true);
							ThumbActivity.sendHandlerMessage(2000, position);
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
						// Errors map to three toasts: timeout, network or auth failure, and
						// everything else.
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

	public void finishPlay()
	{
		playBtn.setChecked(false);
		nowTime.setText("00:00");
		sb.setProgress(0);
	}

	public void setPlayBtn(boolean flag)
	{
		playBtn.setChecked(flag);
	}

	public void showPlay()
	{
		playRel.setVisibility(View.VISIBLE);
	}

	public void hidePlay()
	{
		playRel.setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the queue's dispatch so that no more requests from this view are handled once it
		// leaves the window.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
