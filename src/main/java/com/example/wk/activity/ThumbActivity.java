/*
 * Hosts a list, a story view and a player view in one screen and switches between them by
 * visibility, with the list as the base view. It relays messages between those views and
 * MusicService through one static Handler, so code elsewhere can post by code number through
 * sendHandlerMessage. Playback state lives in MusicService: its thumb list and index2, the
 * position currently loaded. Removing a favorite is a Volley POST whose success deletes the row
 * and clears index2 if needed. When getNetState() is not 1, starting a track first asks for
 * confirmation in a dialog.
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.bean.ThumbBean;
import com.example.wk.service.MusicService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.view.ThumbListView;
import com.example.wk.view.ThumbPlayView;
import com.example.wk.view.ThumbStoryView;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbActivity extends BaseActivity {
	private Context context;
	private ThumbListView thumblistview;

	/**
	 * Static so sendHandlerMessage works without an activity reference; ownHandler keeps this
	 * instance's handler, and both are passed to releaseHandler in onDestroy, whose result becomes
	 * the shared field.
	 */
	private static Handler handler = null;
	private Handler ownHandler;
	/**
	 * Public codes for the views; the 2000-range codes handled below are plain literals in the
	 * switch.
	 */
	public final static int TO_BACK = 1000;
	public final static int TO_DETAIL = 1001;
	public final static int DELETE_IT = 1002;
	private ProgressDialog pd;
	private RequestQueue mrq;

	private ThumbStoryView thumbstoryview;

	private ThumbPlayView thumbplayview;
	/**
	 * Guards against stacking confirmation dialogs; reset by the confirm button, the cancel button
	 * and the cancel listener.
	 */
	private boolean isShow = false;
	private AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumb_main);
		context = this;
		mrq = Volley.newRequestQueue(context);
		initView();
		// The handler stays null until initHandler runs, so any message posted before then is
		// dropped by sendHandlerMessage.
		startService();
		initHandler();
	}

	private void initView() {
		thumblistview = (ThumbListView) findViewById(R.id.thumblistview);

		thumbstoryview = (ThumbStoryView) findViewById(R.id.storyview);

		thumbplayview = (ThumbPlayView) findViewById(R.id.playview);
	}

	private void initHandler() {
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case TO_BACK:
					onBackPressed();
					break;
				case TO_DETAIL:
					// msg.obj must print as an int list position; a non-numeric value throws
					// NumberFormatException and an out-of-range one throws from get.
					ThumbBean entity = MusicService.getIns().getThumblist().get(Integer.parseInt(msg.obj.toString()));
					// Types 1 and 3 open in the player, every other type opens in the story view.
					if(entity.getType()==1||entity.getType()==3){
						thumbplayview.setVisibility(View.VISIBLE);
						thumblistview.setVisibility(View.GONE);
						// Details are requested only for a different position, so reopening the
						// loaded track keeps its playback state.
						if (Integer.parseInt(msg.obj.toString()) != MusicService.getIns().index2) {
							thumbplayview.reqForDetial(Integer.parseInt(msg.obj.toString()));
						}
					}else{
						thumbstoryview.setVisibility(View.VISIBLE);
						thumblistview.setVisibility(View.GONE);
						thumbstoryview.reqForDetial(entity);
					}
					break;
				case DELETE_IT:
					reqForFavoir(Integer.parseInt(msg.obj.toString()));
					break;

				case 2000:
					// Play request: when the position differs from index2, the progress max is
					// zeroed before the new track starts, and index2 is updated before START_PLAY
					// is sent.
					if (getNetState() == 1) {
						if (MusicService.getIns().index2 != Integer.parseInt(msg.obj.toString())) {
							// 这个消息是通知播放器界面，音乐已经不同了，需要变换界面
							thumbplayview.setMax(0);
							MusicService.getIns().index2 = Integer.parseInt(msg.obj.toString());
							MusicService.sendHandlerMessage(MusicService.START_PLAY, MusicService.getIns().getThumblist().get(Integer.parseInt(msg.obj.toString())).toMusicBean());
						}
					} else {
						// The confirmation dialog performs the same start if the user accepts.
						showNetWorkDialog(msg.obj);
					}

					break;
				case 2002:
					// PAUSE_PLAY is sent only while playing, so a stray pause does nothing.
					if(MusicService.isPlaying()){
						MusicService.sendHandlerMessage(MusicService.PAUSE_PLAY, null);
					}
					break;

				case 2003:
					MusicService.sendHandlerMessage(MusicService.CONTINUE_PLAY, null);
					break;
				case 2004:
					thumbplayview.setProgress(Integer.parseInt(msg.obj.toString()));
					// 服务里面发送上来的播放进度，此地再发给前端的界面

					break;
				case 2005:
					// 服务里面当播放器开始准备后，进度条的总长度拿到后，发送上来的

					thumbplayview.setMax(Integer.parseInt(msg.obj.toString()));
					// 客户端界面显示进度条的总长度
					break;
				case 2006:
					// After seeking, the button is set to the same state as code 2013.
					MusicService.sendHandlerMessage(MusicService.SEEK_TO, Integer.parseInt(msg.obj.toString()));
					thumbplayview.setPlayBtn(true);
					break;
				case 2008:
					boolean flag=false;
					// Next: scan forward from index2+1 for the first entry of type 1 or 3; with
					// index2=2 and types 2,3 at positions 3,4, position 4 is requested. If index2
					// is -1, the scan starts at 0.
					if (MusicService.getIns().index2 < MusicService.getIns().getThumblist().size() - 1) {
						for(int n=MusicService.getIns().index2+1;n<MusicService.getIns().getThumblist().size();n++){
							ThumbBean entity2 = MusicService.getIns().getThumblist().get(n);
							if(entity2.getType()==1||entity2.getType()==3){
								thumbplayview.reqForDetial(n);
								flag=true;
								break;
							}
						}
						if(flag==false){
							Toast.makeText(context, getString(R.string.yiwuxiayishou), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(context, getString(R.string.yiwuxiayishou), Toast.LENGTH_LONG).show();
					}
					break;
				case 2009:
					boolean ff=false;
					// Previous: scan backward from index2-1 to 0. A toast shows when nothing
					// matches or index2 is 0; with index2=-1 the loop starts at -2, never runs,
					// and the toast shows.
					if (MusicService.getIns().index2 != 0) {
						for(int n=MusicService.getIns().index2-1;n>-1;n--){
							ThumbBean entity2 = MusicService.getIns().getThumblist().get(n);
							if(entity2.getType()==1||entity2.getType()==3){
								thumbplayview.reqForDetial(n);
								ff=true;
								break;
							}
						}
						if(ff==false){
							Toast.makeText(context, getString(R.string.yiwushangyishou), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(context, getString(R.string.yiwushangyishou), Toast.LENGTH_LONG).show();
					}
					break;
				case 2010:
					// 当一首歌播放完毕了，服务中获取前端图标的播放状态

					thumbplayview.finishPlay();
					// The view is reset first, then the service is told with COMPLETE.
					MusicService.sendHandlerMessage(MusicService.COMPLETE, null);
					break;
				case 2012:
					// Failure mirrors completion, but shows a toast and sends FAIL instead.
					Toast.makeText(context, "播放失败", Toast.LENGTH_LONG).show();
					thumbplayview.finishPlay();
					MusicService.sendHandlerMessage(MusicService.FAIL, null);
					break;
				case 2013:
					// 控制”播放”暂停“键，下同
					thumbplayview.setPlayBtn(true);
					break;
				case 2014:
					thumbplayview.setPlayBtn(false);
					break;
				}
			}
		};
	}

	/**
	 * @explain 开启播放service
	 * 
	 */
	private void startService() {
		Intent intent = new Intent(context, MusicService.class);
		startService(intent);
	}



	/**
	 * @explain 发送handler消息
	 * @param what
	 *            消息类型
	 * @param object
	 *            消息对象
	 */
	public static void sendHandlerMessage(int what, Object object) {
		// Messages are silently dropped while no handler is registered.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}


	@Override
	public void onBackPressed() {
		// Back closes an open story or player view and returns to the list; the activity finishes
		// only when the list is showing.
		if(thumbstoryview.getVisibility()==View.VISIBLE){
			thumbstoryview.setVisibility(View.GONE);
			thumblistview.setVisibility(View.VISIBLE);
		}else if(thumbplayview.getVisibility()==View.VISIBLE){
			thumbplayview.setVisibility(View.GONE);
			thumblistview.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		handler = releaseHandler(handler, ownHandler);
		mrq.stop();
		// Dismissing here keeps the dialog from outliving its window.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		System.gc();
		super.onDestroy();
	}

	
	private void reqForFavoir(int position) {
		// A progress dialog blocks until a response or error arrives. Settings missing from
		// ConfigApp are sent as "", and a JSONException is only printed, so the request is still
		// sent.
		pd = ProgressDialog.show(context, "", getString( R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			data.put("ufe_id", MusicService.getIns().getThumblist().get(position).getThumbId());
			param.put("biz", "com.api.v1.user.favorite.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole request JSON travels in the URL query string with no body.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://admin.app.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				response.optJSONObject("data");
				// Code "0" is success: if the removed position is the loaded track, index2 becomes
				// -1 so no position matches it; then the list drops the row. Other codes show the
				// server message.
				if (returnCode.equals("0")) {
					if(position==MusicService.getIns().index2){
						MusicService.getIns().index2=-1;
					}
					thumblistview.deleteIndex(position);
				} else {
					Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
				}
				// Both branches dismiss the progress dialog.
				pd.dismiss();
				LogUtil.e("response", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// Timeouts get their own message; network and auth failures share one; everything
				// else gets a generic message.
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	private void showNetWorkDialog(final Object obj) {
		// Only one dialog at a time; further requests while one is open are ignored, not queued.
		if (!isShow) {
			isShow = true;
			dlg = new AlertDialog.Builder(context).setMessage("您现在处于非WIFI网络下，播放音频将消耗大量流量，是否确认播放？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dlg.dismiss();
					isShow = false;
					thumbplayview.setMax(0);
					thumbplayview.showPlay();
					// Unlike code 2000, no index2 comparison is made here, so confirming restarts
					// even the loaded track.
					MusicService.getIns().index2 = Integer.parseInt(obj.toString());
					MusicService.sendHandlerMessage(MusicService.START_PLAY, MusicService.getIns().getThumblist().get(Integer.parseInt(obj.toString())).toMusicBean());
				}

			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Declining hides the play controls; cancelling by back press only resets the
					// flag.
					thumbplayview.hidePlay();
					isShow = false;
				}

			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isShow = false;
				}

			}).create();
			dlg.show();
		}
	}

}
