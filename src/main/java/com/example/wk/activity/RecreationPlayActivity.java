/*
 * Shows one item from MusicService's recreation playlist and drives its audio playback. onCreate
 * reads the playlist index and a type from the intent, starts MusicService, then asks the server
 * for the item's detail; the response fills the title, author and HTML content and, for types 1
 * and 3, may start playback. Playback runs in MusicService: the activity sends it commands through
 * MusicService.sendHandlerMessage and gets progress, duration and play-state updates on its own
 * Handler, which is published in a static field so other code can post to it through the static
 * sendHandlerMessage here. The previous and next buttons move the position and run the detail
 * request again. The collect button marks the item stored at once and resetStored undoes that if
 * the favorite request fails.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.wk.bean.RecreationStoryBean;
import com.example.wk.service.MusicService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request sends its JSON parameters in the URL query of a POST with a null body, and a
 * "code" of "0" in the reply means success.
 */
public class RecreationPlayActivity extends BaseActivity implements View.OnClickListener{
	private static final String API_URL = "http://api.server.example/api";
	private WebView webview;
	private SeekBar sb;
	private TextView wk;
	private TextView author;
	private TextView nowTime;
	private TextView totalTime;
	private CheckBox playBtn;
	private ImageButton prbtn;
	private ImageButton nextbtn;
	private ImageButton collectBtn;
	private ProgressDialog pd;
	private Context context;
	private RequestQueue mrq;
	private RecreationStoryBean rpb;
	/**
	 * Index into MusicService.getIns().getRecreationplaylist(); reqForDetial and the previous/next
	 * buttons keep it in step with rpb.
	 */
	private int position;
	/**
	 * Taken from the intent extra "type" (default 0); only 1 and 3 lead to playback in
	 * reqForDetial, and any other value just shows the detail.
	 */
	private int nowType;
	private RelativeLayout top;
	private ImageButton leftBtn;
	/**
	 * Static, so it is shared by every instance: the most recently created activity's handler
	 * receives all messages posted through sendHandlerMessage.
	 */
	private static Handler handler;
	private Handler myHandler;
	private AlertDialog dlg;
	private RelativeLayout playRel;
	/**
	 * Set while a mobile-network confirmation dialog is open and cleared by all three of its exits
	 * (confirm, cancel button, back/cancel).
	 */
	private boolean isShow=false;//当前的网络dialog是否显示了
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recreation_play);
		nowType=getIntent().getIntExtra("type", 0);
		position =getIntent().getIntExtra("position", 0);
		context=this;
		// The queue must exist before reqForDetial below adds its request, and initView must run
		// first because the response callbacks write into the views.
		mrq =Volley.newRequestQueue(context);
		initView();
		initHandler();
		startService();
		reqForDetial(position,nowType);
	}
	
	private void initView(){
		top= (RelativeLayout) findViewById(R.id.top);
		playRel= (RelativeLayout) findViewById(R.id.playRel);
		leftBtn= (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		sb = (SeekBar) findViewById(R.id.bar);
		wk = (TextView) findViewById(R.id.wk);
		author=(TextView) findViewById(R.id.authorTv);
		webview = (WebView) findViewById(R.id.webview);
		nowTime = (TextView) findViewById(R.id.nowTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		prbtn = (ImageButton) findViewById(R.id.prBtn);
		prbtn.setOnClickListener(this);
		nextbtn = (ImageButton) findViewById(R.id.nextBtn);
		nextbtn.setOnClickListener(this);
		collectBtn = (ImageButton) findViewById(R.id.collectBtn);
		collectBtn.setOnClickListener(this);
		playBtn = (CheckBox) findViewById(R.id.playBtn);
		// Chooses the header theme from the stored "root" value; 0 or any value other than 1 and 2
		// keeps the layout's own backgrounds.
		int root=ConfigApp.getConfig().getInt("root", 0);
		switch(root){
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		default:
			break;
		}
		playBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A track not yet started in MusicService is started from the current playlist
				// entry; otherwise playback resumes. setChecked calls from code fire this listener
				// too whenever the state actually changes.
				if(isChecked){
					if(MusicService.isNew()){
						MusicService.sendHandlerMessage(MusicService.START_PLAY, MusicService.getIns().getRecreationplaylist().get(position).toMusicBean());
						MusicService.setNew(false);
					}else{
						MusicService.sendHandlerMessage(MusicService.CONTINUE_PLAY, null);
					}
				}else{
					// Only pauses when something is playing, so unchecking after completion or
					// failure (finishPlay) sends nothing.
					if(MusicService.isPlaying()){
						MusicService.sendHandlerMessage(MusicService.PAUSE_PLAY, null);
					}
				}
			}
		});
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking only makes sense once a track has been started; before that the thumb
				// snaps back to zero. setPlayBtn(true) re-fires the listener only if the button
				// was unchecked.
				if(!MusicService.isNew()){
					MusicService.sendHandlerMessage(MusicService.SEEK_TO, sb.getProgress());
					setPlayBtn(true);
				}else{
					sb.setProgress(0);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback is paused while the thumb is dragged; onStopTrackingTouch then seeks to
				// where it was released.
				if(MusicService.isPlaying()){
					MusicService.sendHandlerMessage(MusicService.PAUSE_PLAY, null);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}
	private void initHandler(){
		handler= myHandler= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every payload is parsed with Integer.parseInt(msg.obj.toString()), so obj may be
				// an Integer or a numeric String; anything else throws NumberFormatException on
				// the UI thread.
				switch (msg.what) {
				case 2004:
					initProgress(Integer.parseInt(msg.obj.toString()));
					break;
				case 2005:
					setMax(Integer.parseInt(msg.obj.toString()));
					break;
				case 2006:
					MusicService.sendHandlerMessage(MusicService.SEEK_TO, Integer.parseInt(msg.obj.toString()));
					setPlayBtn(true);
					break;
				case 2010:
					// The UI is reset before the service is told, and the same happens on failure
					// below, after a toast.
					finishPlay();
					MusicService.sendHandlerMessage(MusicService.COMPLETE, null);
					break;
				case 2012:
					Toast.makeText(context, "播放失败", Toast.LENGTH_LONG).show();
					finishPlay();
					MusicService.sendHandlerMessage(MusicService.FAIL,null);
					break;
				case 2013:
					setPlayBtn(true);
					break;
				case 2014:
					setPlayBtn(false);
					break;
				default:
					break;
				}
			}
			
		};
	}
	/**
	 * 向播放界面的Handler发送消息
	 * @param what
	 * @param object
	 */
	public static void sendHandlerMessage(int what,Object object){
		// Reads the static field once so the null check and the send use the same handler; when no
		// activity has set it, the message is dropped.
		Handler h=handler;
		if(h!=null){
			Message msg=h.obtainMessage(what,object);
			h.sendMessage(msg);
		}
	}

	/**
	 * The value is in milliseconds: 75500 gives 1 minute and 15 seconds, shown as "01:15". Minutes
	 * are not capped, so 6000000 shows "100:00".
	 */
	public void initProgress(int progress) {
		sb.setProgress(progress);
		String min = progress / 1000 / 60 + "";
		if (min.length() == 0) {
			min = "00";
		} else if (min.length() == 1) {
			min = "0" + min;
		}

		String sec = progress / 1000 % 60 + "";
		if (sec.length() == 0) {
			sec = "00";
		} else if (sec.length() == 1) {
			sec = "0" + sec;
		}

		nowTime.setText(min + ":" + sec);
	}

	public void setMax(int max) {
		// Progress and the label are reset before the new maximum applies, so a new track starts
		// at "00:00"; setMax(0) blanks the total as "00:00" while a track is loading.
		sb.setProgress(0);
		nowTime.setText("00:00");
		sb.setMax(max);

		String min = max / 1000 / 60 + "";
		if (min.length() == 0) {
			min = "00";
		} else if (min.length() == 1) {
			min = "0" + min;
		}

		String sec = max / 1000 % 60 + "";
		if (sec.length() == 0) {
			sec = "00";
		} else if (sec.length() == 1) {
			sec = "0" + sec;
		}

		totalTime.setText(min + ":" + sec);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.collectBtn:
			// rpb is the current item set by reqForDetial. The stored flag and icon change before
			// the request is sent, and reqForFavoir rolls them back on failure.
			if (rpb.isIsstored()) {
				Toast.makeText(context, "该收藏已存在", Toast.LENGTH_LONG).show();;
			}else{
				rpb.setIsstored(true);
				collectBtn.setImageResource(R.drawable.bt_sc2_2);
				reqForFavoir(rpb.getId());
			}
			break;
		case R.id.prBtn:
			// reqForDetial only queues the request and returns, so the button is enabled again
			// before the detail arrives.
			prbtn.setEnabled(false);
			if (position - 1 < 0) {
				Toast.makeText(context, context.getString(R.string.yiwushangyishou),
						Toast.LENGTH_LONG).show();
				prbtn.setEnabled(true);
			} else {
				int newPostion = position - 1;
				position=newPostion;
				reqForDetial(newPostion,nowType);
				prbtn.setEnabled(true);
			}
			break;
		case R.id.nextBtn:
			nextbtn.setEnabled(false);
			// Bounds are checked against the live playlist size; on the last item the toast is
			// shown and position stays unchanged.
			if (position + 1 >= MusicService.getIns().getRecreationplaylist().size()) {
				Toast.makeText(context, context.getString(R.string.yiwuxiayishou),
						Toast.LENGTH_LONG).show();
				nextbtn.setEnabled(true);
			} else {
				int newPostion = position + 1;
				position=newPostion;
				reqForDetial(newPostion,nowType);
				nextbtn.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 享听详情
	 * @param position
	 * @param type
	 */
	public void reqForDetial(final int position,final int type ){
		// Blanks the previous item's page and moves position and rpb to the new item before the
		// request, so the collect button already acts on the new item while it loads.
		webview.clearView();
		this.position=position;
		rpb=MusicService.getIns().getRecreationplaylist().get(position);
		// Each call opens a new dialog and overwrites pd, and only the newest dialog is dismissed
		// by a callback.
		pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("etm_id", rpb.getId());
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.edutainment.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
				API_URL + "?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optString gives "" for a missing field, so a reply without a code takes
						// the error branch and toasts whatever message there is.
						String returnCode = response.optString("code");///获取服务器返回的code
						String returnMessage = response.optString("message");//获取服务器返回的消息
						JSONObject data = response.optJSONObject("data");
						if(returnCode.equals("0")){//返回成功
							wk.setText(data.optString("etm_title"));
							webview.loadDataWithBaseURL(null, data.optString("etm_content"), "text/html",
									"utf-8", null);
							webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webview.getSettings().setJavaScriptEnabled(true);
							nowTime.setText("00:00");
							author.setText("作者："+rpb.getAuthor());
							// When the button was unchecked, this fires the checked listener,
							// which itself sends START_PLAY or CONTINUE_PLAY before the type
							// branches below run.
							playBtn.setChecked(true);
							if (rpb.isIsstored()) {
								collectBtn.setImageResource(R.drawable.bt_sc2_2);
							}else{
								collectBtn.setImageResource(R.drawable.bt_sc2);
							}
							// For type 1, index12 holds the last position started, and index11 is
							// set to -1 so the type-3 record is forgotten. The same position only
							// restores the duration from the service. A network state other than 1
							// asks for confirmation instead of playing.
							if (type == 1) {
								if (getNetState() == 1) {
									if (MusicService.getIns().index12 != position) {
										MusicService.getIns().index11 = -1;
										setMax(0);
										showPlay();
										MusicService.getIns().index12 = position;
										MusicService.sendHandlerMessage(MusicService.START_PLAY,
												MusicService.getIns().getRecreationplaylist().get(position).toMusicBean());
									} else {
										setMax(MusicService.getIns().getMax());
									}
								} else {
									showNetWorkDialog2(position);
								}
							} else if (type == 3) {
								if (getNetState() == 1) {
									if (MusicService.getIns().index11 != position) {
										MusicService.getIns().index12 = -1;
										setMax(0);
										showPlay();
										MusicService.getIns().index11 = position;
										MusicService.sendHandlerMessage(MusicService.START_PLAY,
												MusicService.getIns().getRecreationplaylist().get(position).toMusicBean());
									} else {
										setMax(MusicService.getIns().getMax());
									}
								} else {
									showNetWorkDialog1(position);
								}
							}
						}else{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Dismissed after both the success and the error-code branch.
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Timeouts get their own message; network and authentication failures
						// share one, and every other VolleyError gets a generic one.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError) || (error instanceof AuthFailureError)) {
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		// 只记录接口地址，请求参数中含有用户token
		LogUtil.e("url", API_URL);
		mrq.add(request);
		mrq.start();
	}
	
	/**
	 * 播放完毕时
	 */
	public void finishPlay() {
		// Unchecking fires the checked listener, which sends a pause only if the service still
		// reports playing.
		playBtn.setChecked(false);
		nowTime.setText("00:00");
		sb.setProgress(0);
	}

	/**
	 * MusicService发送过来的播放状态
	 * @param flag
	 */
	public void setPlayBtn(boolean flag) {
		// Goes through setChecked, so a real change also fires the listener and sends a play,
		// continue or pause command.
		playBtn.setChecked(flag);
	}

	/**
	 * 关闭播放模块
	 */
	public void hidePlay() {
		playRel.setVisibility(View.GONE);
	}

	/**
	 * 打开播放模块
	 */
	public void showPlay() {
		playRel.setVisibility(View.VISIBLE);
	}
	/**
	 * 发送收藏请求
	 * @param id   资源id
	 */
	private void reqForFavoir(final String id) {
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		// Keeps the item the request is for, so a reply that arrives after the user has moved to
		// another item rolls back the right bean.
		final RecreationStoryBean bean = rpb;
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
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,API_URL + "?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");///获取服务器返回的code
						String returnMessage = response.optString("message");//获取服务器返回的消息
						JSONObject data = response.optJSONObject("data");
						if(returnCode.equals("0")){
							Toast.makeText(context, getString(R.string.shoucangchenggong), Toast.LENGTH_LONG).show();
						}else{
							// A non-zero code undoes the optimistic stored flag set in onClick, as
							// does a transport error.
							resetStored(bean);
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						resetStored(bean);
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError) || (error instanceof AuthFailureError)) {
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		// 只记录接口地址，请求参数中含有用户token
		LogUtil.e("url", API_URL);
		mrq.add(request);
		mrq.start();
	}

	/**
	 * 网络提示对话框
	 * @param position
	 */
	private void showNetWorkDialog1(final int position) {
		// The isShow guard stops repeated detail replies from stacking dialogs. Used for type 3;
		// confirming records index11 and starts the item the dialog was opened for.
		if(!isShow){//网络dialog如果已经显示了不需重复显示
			isShow=true;
			dlg = new AlertDialog.Builder(context)
					.setMessage(
							"您现在处于非WIFI网络下，播放音频将消耗大量流量，是否确认播放？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dlg.dismiss();
							isShow=false;
							setMax(0);
							showPlay();
							MusicService.getIns().index11 = position;
							MusicService.sendHandlerMessage(MusicService.START_PLAY, MusicService.getIns().getRecreationplaylist().get(position).toMusicBean());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancelling hides the playback panel without recording an index, so
							// the next detail request for this position asks again.
							hidePlay();
							isShow=false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							isShow=false;
						}
					}).create();
			dlg.show();
		}
	}

	/**
	 * Same dialog as showNetWorkDialog1 but for type 1, recording index12 instead of index11 on
	 * confirm.
	 */
	private void showNetWorkDialog2(final int position) {
		if(!isShow){
			isShow=true;
			dlg = new AlertDialog.Builder(context)
					.setMessage(
							"您现在处于非WIFI网络下，播放音频将消耗大量流量，是否确认播放？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dlg.dismiss();
							isShow=false;
							setMax(0);
							showPlay();
							MusicService.getIns().index12 = position;
							MusicService.sendHandlerMessage(MusicService.START_PLAY, MusicService.getIns().getRecreationplaylist().get(position).toMusicBean());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							hidePlay();
							isShow=false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							isShow=false;
						}
					}).create();
			dlg.show();
		}
	}
	private void resetStored(RecreationStoryBean bean) {
		bean.setIsstored(false);
		// Compared by reference: the icon is reset only while the failed item is still the one
		// shown, and the bean's flag is reset either way.
		if (bean == rpb) {
			collectBtn.setImageResource(R.drawable.bt_sc2);
		}
	}

	@Override
	protected void onDestroy() {
		// The static handler is replaced with whatever releaseHandler returns for this activity's
		// own handler before the request queue is stopped.
		handler = releaseHandler(handler, myHandler);
		mrq.stop();
		super.onDestroy();
	}

	private void startService() {
		Intent intent = new Intent(context, MusicService.class);
		// Called in onCreate before the first detail request, so the service is running before any
		// playback command is sent to it.
		startService(intent);
	}
}
