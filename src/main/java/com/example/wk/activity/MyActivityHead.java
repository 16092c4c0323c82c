/*
 * Shows the signed-in user's profile page (name, school, signature, avatar and background image)
 * and lets the user change the signature, avatar or background. On creation it loads the profile
 * with a Volley request. The response fills the text views and posts SHOW_HEAD and SHOW_BG to a
 * static Handler, which loads the images asynchronously and caches them in MainLogic. Avatar and
 * background uploads and signature edits go through HttpUtil. On success they post REFRESH_HEAD,
 * REFRESH_BG or REFRESH_SIGN back to the same handler. Because the handler is static, other code
 * can reach this screen through sendHandlerMessage while it is alive; onDestroy releases it.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页类
 */
public class MyActivityHead extends BaseActivity implements OnClickListener, OnTouchListener {

	/**
	 * Handler message codes. REFRESH_HEAD does not reload just the avatar; it requests the whole
	 * profile again, and the response then posts SHOW_HEAD with the current avatar URL.
	 */
	private static final int REFRESH_HEAD = 1006;
	private static final int REFRESH_SIGN = 1005;
	private static final int REFRESH_BG = 1007;

	/**
	 * Both codes carry an image URL string in msg.obj.
	 */
	private static final int SHOW_HEAD = 1008;
	private static final int SHOW_BG = 1009;
	private TextView nameTv,  schoolTv;
	private Context context;
	/**
	 * Static so sendHandlerMessage can reach the live screen without a reference to it; while it
	 * is null, messages are silently dropped.
	 */
	private static Handler mHandler;
	/**
	 * Keeps the handler this instance created so onDestroy can pass it to releaseHandler alongside
	 * the static field.
	 */
	private Handler ownHandler;
	private RelativeLayout editRel, discussRel, scoreLayout;
	private Intent intent;
	private ImageView bgphoto,headphoto;
	private ImageView editBtn;
	private TextView scoreTv,text1;
	private AsyncBitmapLoader2 abl;
	private ImageButton leftBtn;
	private ScrollView scrollView;
	private ScrollView textScorll;
	/**
	 * One queue per activity, created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue mrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_main_head);
		context = this;
		mrq   = Volley.newRequestQueue(context);
		abl=new AsyncBitmapLoader2();
		// Order matters: views must exist before the handler or the response writes to them.
		// initHandler must also run before requestForPerson, so the SHOW_HEAD and SHOW_BG messages
		// from the response find a handler instead of being dropped.
		initView();
		initHandler();
		requestForPerson();
	}
	@Override
	public void onBackPressed() {
		// Result 0 reports no change to the caller; onActivityResult is where result 1 is passed
		// up.
		setResult(0);
		finish();
	}
	/**
	 * 发送handler信息
	 * @param what
	 * @param object
	 */
	public static void sendHandlerMessage(int what, Object object){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Handler初始化
	 */
	private void initHandler(){
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case REFRESH_SIGN:
						// msg.obj must be non-null here. An empty signature shows the ethint
						// placeholder text instead of a blank line.
						if(StringUtil.isStringEmpty(msg.obj.toString())){
							text1.setText(getResources().getString(R.string.ethint));
						}else{
							text1.setText(msg.obj.toString());
						}
						break;
					case REFRESH_HEAD:
						requestForPerson();
						break;
					case REFRESH_BG:
							// Only redraws the cached background; the background click stores the
							// picked bitmap in MainLogic before uploading, so REFRESH_BG shows
							// exactly that bitmap.
							if (MainLogic.getIns().getBg() != null) {
								bgphoto.setImageBitmap(MainLogic.getIns().getBg());
							}
						break;
					case SHOW_HEAD:
						// loadBitmap may return a bitmap at once, handled just below, or deliver
						// one later through imageLoad. Both paths set the view and store the head
						// in MainLogic. A failed asynchronous load shows the loading icon.
						Bitmap bitmap=abl.loadBitmap(headphoto, msg.obj.toString(), new AsyncBitmapLoader2.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
									MainLogic.getIns().setHead(bitmap);
								} else {
									imageView.setImageResource(R.drawable.icon_loading);
								}
							}
						});
						if(bitmap!=null){
							MainLogic.getIns().setHead(bitmap);
							headphoto.setImageBitmap(bitmap);
						}
						break;
					case SHOW_BG:
						// The background is loaded only when none is cached. requestForPerson
						// clears the cache with setBg(null) just before posting SHOW_BG, so a
						// fresh profile response reloads it from the URL.
						if (MainLogic.getIns().getBg() == null) {
							Bitmap bitmap1 = abl.loadBitmap(bgphoto, msg.obj.toString(), new AsyncBitmapLoader2.ImageCallBack() {
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									if (bitmap != null) {
										MainLogic.getIns().setBg(bitmap);
										imageView.setImageBitmap(bitmap);
									}else{
										// A failed load falls back to the default background
										// drawable.
										imageView.setImageResource(R.drawable.ld_bg1);
									}
								}
							});
							if(bitmap1 != null){
								MainLogic.getIns().setBg(bitmap1);
								bgphoto.setImageBitmap(bitmap1);
							}
							}
						break;
					default:
						break;
				}
			};
		};
		ownHandler = mHandler;

	}
	/**
	 * 初始化
	 */
	private void initView() {
			leftBtn=(ImageButton)this.findViewById(R.id.leftBtn);
			leftBtn.setOnClickListener(this);
			scrollView=(ScrollView)this.findViewById(R.id.scrollView);
		    textScorll=(ScrollView)this.findViewById(R.id.textScroll);
		    // Both scroll views report touches to onTouch, which acts only on the inner
		    // textScroll.
		    textScorll.setOnTouchListener(this);
		    scrollView.setOnTouchListener(this);
			nameTv=(TextView)this.findViewById(R.id.nameTv);
			schoolTv=(TextView)this.findViewById(R.id.schoolTv);
			text1=(TextView)this.findViewById(R.id.text1);
			headphoto=(ImageView)this.findViewById(R.id.headphoto);
			headphoto.setOnClickListener(this);
		     bgphoto=(ImageView)this.findViewById(R.id.headImg);
			bgphoto.setOnClickListener(this);
		    editRel = (RelativeLayout)this.findViewById(R.id.editRel);
			editRel.setOnClickListener(this);
			editBtn = (ImageView)this.findViewById(R.id.editBtn);
			editBtn.setOnClickListener(this);
			discussRel = (RelativeLayout)this.findViewById(R.id.discussRel);
			discussRel.setOnClickListener(this);
			((RelativeLayout) this.findViewById(R.id.photo_rel)).setOnClickListener(this);
		 	scoreLayout = (RelativeLayout)this.findViewById(R.id.scoreLayout);
			scoreTv=(TextView)this.findViewById(R.id.tv0);
			scoreTv.setOnClickListener(this);
			// Shows any avatar and background already cached in MainLogic right away, before the
			// profile request returns.
			if (MainLogic.getIns().getBg() != null) {
				bgphoto.setImageBitmap(MainLogic.getIns().getBg());
			}
			if (MainLogic.getIns().getHead() != null) {
				headphoto.setImageBitmap(MainLogic.getIns().getHead());
			}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				onBackPressed();
				break;
			case R.id.editBtn:
							showSignDialog();
				break;
			case R.id.editRel:
				intent = new Intent(this, EditActivity.class);
				// Request code 10000 is matched in onActivityResult.
				startActivityForResult(intent, 10000);
				break;
			case R.id.headImg:
				// The AppApplication head flag is false for the background pick and true for the
				// avatar pick; onDestroy resets it to false.
				AppApplication.getIns().setHead(false);
				((BaseActivity) context).selectPhoto(new GetBitmapCallBack() {
					@Override
					public void onBigImage() {
					}
					@Override
					public void onGetBitmap(Bitmap bitmap, String path) {
						Bitmap[] bitMap = new Bitmap[]{bitmap};
						// The picked bitmap is cached before upload so REFRESH_BG can draw it on
						// success; the argument 1 marks a background upload.
						MainLogic.getIns().setBg(bitmap);
						modifyUserAvatar(bitMap, 1);
					}

					@Override
					public void onDeleteBitmap(int position) {

					}
				});
				break;
			case R.id.headphoto:
				AppApplication.getIns().setHead(true);
				// If requestForPerson saved a non-empty avatar URL, selectPhotoWithBigImage is
				// used, whose onBigImage opens the current avatar full-size. Otherwise plain
				// selectPhoto is used, with an empty onBigImage.
				if(!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("avatar", ""))) {
					((BaseActivity) context).selectPhotoWithBigImage(new GetBitmapCallBack() {
						@Override
						public void onGetBitmap(Bitmap bitmap, String path) {
							Bitmap[] bitMap = new Bitmap[]{bitmap};
							// The argument 0 marks an avatar upload. Unlike the background, the
							// bitmap is not cached here; REFRESH_HEAD refetches the profile and
							// reloads the avatar from its URL.
							modifyUserAvatar(bitMap, 0);
						}

						@Override
						public void onDeleteBitmap(int position) {
						}

						@Override
						public void onBigImage() {
							Intent intent = new Intent(MyActivityHead.this, PictureShowActivity.class);
							List<ImageEntity> list = new ArrayList<ImageEntity>();
							ImageEntity imageEntity1 = new ImageEntity();
							imageEntity1.setImg(ConfigApp.getConfig().getString("avatar", ""));
							list.add(imageEntity1);
							// PictureShowActivity receives its images through MainLogic rather
							// than through the intent; here the list holds a single entry with the
							// saved avatar URL.
							MainLogic.getIns().setBigImageEntites(list);
							startActivity(intent);
						}
					});
				}else{
					((BaseActivity) context).selectPhoto(new GetBitmapCallBack() {
						@Override
						public void onBigImage() {

						}
						@Override
						public void onGetBitmap(Bitmap bitmap, String path) {
							Bitmap[] bitMap = new Bitmap[]{bitmap};
							modifyUserAvatar(bitMap, 0);
						}

						@Override
						public void onDeleteBitmap(int position) {

						}
					});
				}
				break;
			case R.id.discussRel:
				intent = new Intent(this, MyDiscussMainActivity.class);
				startActivity(intent);
				break;
			case R.id.photo_rel:
				intent = new Intent(this, SelfPhotoActivity.class);
				intent.putExtra("isSelf", true);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){//禁止父ScroolView滑动
		case R.id.textScroll:
		// While a finger is down or moving on textScroll, the outer scrollView is told not to
		// intercept, so the inner view scrolls. On ACTION_UP interception is allowed again.
		if(event.getAction() == MotionEvent.ACTION_UP){
			scrollView.requestDisallowInterceptTouchEvent(false);//防止内部ScrollView和外层ScrollView滑动冲突
			}else{
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
		break;
		}
		// Returning false leaves the event to the views' normal scrolling.
		return false;
	}
	/**
	 * 请求个人信息
	 */
	public void requestForPerson() {
		// The progress dialog is dismissed in both the success and the error listener.
		HttpUtil.showProgress(context, "", "正在加载...");
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		try {
			// Identity fields come from saved config; a missing key is sent as an empty string.
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("uac_accname", ConfigApp.getConfig().getString("userName", ""));
			param.put("biz", "com.api.v1.user.self.find");
			param.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON parameters are appended to the URL as the params query value, and the body
		// argument is null.
		MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "https://admin.app.example/api"+"?params="+param.toString(), null,  new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				HttpUtil.disProgress();
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				// Code "0" means success; any other code shows the server's message. On success
				// with no data object, nothing on screen changes.
				if (returnCode.equals("0")) {
					if (data != null) {
							// Name and school come from config, not the response; only the
							// signature and image URLs are read from data.
							nameTv.setText(ConfigApp.getConfig().getString("Name", ""));
							schoolTv.setText(ConfigApp.getConfig().getString("schoolName", ""));
							text1.setText(!StringUtil.isStringEmpty(data
									.optString("usr_sign")) ? data.optString("usr_sign") : getResources().getString(R.string.ethint));
						// The avatar URL is saved even when empty. The headphoto click reads it to
						// choose between selectPhotoWithBigImage and selectPhoto.
						ConfigApp.getConfig().edit().putString("avatar",data.optString("usr_avatar")).commit();
						if(!StringUtil.isStringEmpty(data.optString("usr_avatar"))){
							sendHandlerMessage(SHOW_HEAD, data.optString("usr_avatar"));
						}
						if(!StringUtil.isStringEmpty(data.optString("usr_backgroud"))){
							// Clearing the cached background makes the SHOW_BG handler load this
							// URL instead of keeping the old image.
							MainLogic.getIns().setBg(null);
							sendHandlerMessage(SHOW_BG, data.optString("usr_backgroud"));
						}
					}
				}
				else {
					Toast.makeText(context, returnMessage,Toast.LENGTH_LONG).show();
				}
				LogUtil.e("response", response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				HttpUtil.disProgress();
				// Timeouts get one toast, network and auth failures share another, and every other
				// VolleyError gets the generic message.
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				} else
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));

			}
		});
		LogUtil.e("url",jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * 上传头像或背景图片
	 * @param bitMap
	 * @param isAvatar 头像传0，背景传1
	 */
	private void modifyUserAvatar(final Bitmap[] bitMap, final int isAvatar) {
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		JSONObject map=new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("uac_accname", ConfigApp.getConfig().getString("userName", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			// isAvatar is 0 for the avatar and 1 for the background. The same value picks the
			// refresh message on success.
			data.put("isAvatar", isAvatar);
			param.put("biz", "com.api.v2.user.modify");
			param.put("data", data);
			map.put("params", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList=new ArrayList<>();
		// The request sends a single params form field holding the JSON text, together with the
		// bitmap array.
		BasicNameValuePair bn=new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, "正在发送...");
		HttpUtil.httpExecuteWithBitmapUncompressImg("https://admin.app.example/api", npList,
				bitMap, "post",
				new HttpResultCallback<String>() {

					@Override
					public void onError(String error, Exception e) {
						HttpUtil.disProgress();
						// Only this exact error text maps to the network-error toast; any other
						// text gets the generic message.
						if(error.equals("无法连接到网络，请检查您的网络环境！")){
							HttpUtil.showToast(context, getString(R.string.netwrokerror));
						}else{
							HttpUtil.showToast(context, getString(R.string.othererror));
						}
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						JSONObject response;
						try {
							// A body that is not JSON gets the generic error toast.
							response = new JSONObject(object);
							LogUtil.e("response", object);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								HttpUtil.showToast(context, "修改成功");
								// For an avatar (0) the profile is requested again so the new
								// avatar URL loads. For a background (1) the bitmap already cached
								// at pick time is redrawn.
								if (isAvatar == 0) {
									sendHandlerMessage(REFRESH_HEAD,
											null);
								} else {
									sendHandlerMessage(REFRESH_BG,
											null);
								}
							} else {
								HttpUtil.showToast(context, returnMessage);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							HttpUtil.showToast(context, getString(R.string.othererror));
						}

					}

					@Override
					public String onResult(String result) {
						// Passes the raw response text through unchanged, so onHandlerPost
						// receives it as a string.
						return result;
					}
				});

	}

	/**
	 * Adds only the non-null arguments to the modify request, so showSignDialog can send just the
	 * signature. On success with a signature, REFRESH_SIGN shows it without refetching the
	 * profile.
	 */
	private void modifyUserInfo(final String sign, String birthday,
								String address, String parentName, String parentRel, String mobile) {
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		JSONObject map=new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("uac_accname", ConfigApp.getConfig().getString("userName", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			if (sign != null) {
				data.put("usr_sign", sign);
			}
			if (birthday != null) {
				data.put("usr_birthday", birthday);
			}
			if (address != null) {
				data.put("usr_address", address);
			}
			if (parentName != null) {
				data.put("csr_guardian", parentName);
			}
			if (parentRel != null) {
				data.put("csr_guardian_rel", parentRel);
			}
			if (mobile != null) {
				data.put("usr_mobile", mobile);
			}

			param.put("biz", "com.api.v2.user.modify");
			param.put("data", data);
			map.put("params", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList=new ArrayList<>();
		BasicNameValuePair bn=new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, "正在发送...");
		HttpUtil.httpExecute("https://admin.app.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String data) {
						return data;
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						JSONObject response;
						try {
							response = new JSONObject(object);
							LogUtil.e("response", object);
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							if (returnCode.equals("0")) {
								// Only a signature leads to a screen update; the other fields are
								// not shown on this screen.
								if (sign != null) {
									sendHandlerMessage(REFRESH_SIGN,
											sign);
								}
							} else {
								HttpUtil.showToast(context, returnMessage);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							HttpUtil.showToast(context, getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception e) {
						HttpUtil.disProgress();
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
					}
				});

	}

	/**
	 * Prefills the editor with the current signature unless text1 holds the ethint placeholder. In
	 * that case the editor starts empty.
	 */
	private void showSignDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(
				R.layout.create_album_dialog, null);
		final EditText secondPwd = (EditText) textEntryView
				.findViewById(R.id.name);
		if (!text1.getText().toString()
				.equals(getResources().getString(R.string.ethint))) {
			secondPwd.setText(text1.getText().toString());
		}
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("修改个性签名").setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// An empty entry is still sent; on success REFRESH_SIGN then shows the
						// placeholder again.
						modifyUserInfo(secondPwd.getText().toString(), null, null,
								null, null, null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}
	/**
	 * A result of 1 for request code 0 or 10000 (EditActivity) finishes this screen and passes 1
	 * on to its own caller. Other results leave it open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if (resultCode == 1) {
					setResult(1);
					finish();
				}
				break;
			case 10000:
				if (resultCode == 1) {
					setResult(1);
					finish();
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		// Resets the pick flag and passes both handler references to releaseHandler, storing its
		// return in the static field. It then stops the Volley queue before the base class tears
		// down.
		AppApplication.getIns().setHead(false);
		mHandler = releaseHandler(mHandler, ownHandler);
		mrq.stop();
		super.onDestroy();
	}
}
