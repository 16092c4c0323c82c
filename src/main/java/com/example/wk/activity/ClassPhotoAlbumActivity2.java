/*
 * Shows the photos of one class album as a paged grid, lets the user open a photo full screen,
 * edit the album, add photos, or pick photos and delete them on the server. onCreate reads the
 * album id, name and share flag from the launching intent, builds the views, then calls
 * requestForPhotos for page 1. Pulling up past the loaded count asks for the next page, and each
 * server reply either replaces or extends imgList, which the grid adapter draws. The page field is
 * shared by paging, deletion and returned results: each path that needs a full reload resets it to
 * 1 before requesting. A static Handler lets other code ask the live screen to reload or to show
 * or hide the progress bar.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.PictureListAdapter;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.util.UploadImgManager;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.MyPullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//班级相册
@SuppressLint({ "NewApi", "ValidFragment" })
public class ClassPhotoAlbumActivity2 extends BaseActivity implements
		View.OnClickListener {
	private ImageButton leftBtn;
	private TextView wk;
	private TextView rightBtn;
	private MyPullToRefreshGridView refreshView;
	private GridView grideview;
	private LinearLayout takePhotoRel, delRel, topRel;
	private TextView menuBtn1, menuBtn2, cancelBtn, cancelBtn2, delBtn;
	private RelativeLayout menuRel, top, zhebi;
	private PictureListAdapter adapter;
	private ImageView addImg;
	private String classId;
	boolean isRun = false;
	private boolean isFling = false;
	private TranslateAnimation mShowAction;
	// Backing list handed to PictureListAdapter; it is cleared or appended in place and followed
	// by notifyDataSetChanged so the adapter keeps drawing this same list.
	private List<ImageEntity> imgList = new ArrayList<ImageEntity>();
	private String albumId, albumName;
	private boolean isShare;
	private Context context;
	private ProgressBar pb;
	public int id;
	ArrayList<String> ids = new ArrayList<String>();
	int pageIndext = 1;
	boolean ischoose = false;
	boolean isdel = false;
	private Intent intent;
	// Photo count reported by the server on the last successful load; compared with limit*page to
	// decide whether another page exists.
	private int total;
	boolean islastpage = false;
	// One-based page number sent with each request; bumped on pull-up, restored by one on a failed
	// request, reset to 1 for full reloads.
	private int page = 1;
	// Page size sent to the server; with total it decides when paging stops.
	private int limit = 36;

	// Handler setup runs before initView and the first request, so messages sent through
	// sendHandlerMessage already reach this instance.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolist_layout);
		initHandler();
		Intent intent = getIntent();
		albumName = intent.getStringExtra("albumName");
		albumId = intent.getStringExtra("albumId");
		// A missing isShare extra defaults to true.
		isShare = intent.getBooleanExtra("isShare", true);
		context = this;
		initView();
		requestForPhotos();
	}
	//定义Handler
	public static final int REFRESH = 1000;
	// Message codes read by the handler; REFRESH reloads from page 1, SHOW_PB and HIDE_PB toggle
	// the upload progress bar.
	public static final int SHOW_PB = 1001;
	public static final int HIDE_PB = 1002;

	// Static so sendHandlerMessage can reach the current instance without a reference; myHandler
	// keeps the instance's own handler for release in onDestroy.
	private static Handler handler;
	private Handler myHandler;

	// 获取Handler
	private void initHandler() {
		handler = myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH:
					hidepb();
					// A refresh always starts again from page 1, so the reply replaces imgList
					// instead of appending to it.
					page = 1;
					requestForPhotos();
					break;
				case SHOW_PB:
					showPb();
					break;
				case HIDE_PB:
					hidepb();
					break;
				}
			}
		};
	}

	// Handler消息发送
	public static void sendHandlerMessage(int type, Object o) {
		// Messages sent while no handler is set are dropped.
		if (null != handler) {
			Message msg = handler.obtainMessage(type, o);
			handler.sendMessage(msg);
		}
	}
	//初始化所需View
	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		wk = (TextView) findViewById(R.id.wk);
		wk.setText(albumName);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		takePhotoRel = (LinearLayout) findViewById(R.id.takePhotoRel);
		addImg = (ImageView) findViewById(R.id.addImg);
		addImg.setOnClickListener(this);
		refreshView = (MyPullToRefreshGridView) findViewById(R.id.gridview);
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					// Pull-down only ends the refresh gesture; it starts no reload.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						refreshView.onRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// No more pages once limit*page reaches total. With total 80 and page 2,
						// 72 is less than 80, so page 3 is requested; with total 72 the gesture
						// just completes.
						if(total <= limit*page){
							refreshView.onRefreshComplete();

						}else{
							page +=1;
							requestForPhotos();
						}
					}

				});
		grideview = refreshView.getRefreshableView();
		// The add-photo bar slides away while the grid is pulled and comes back when the pull is
		// released.
		refreshView.setCallBack(new MyPullToRefreshGridView.CallBack() {

			@Override
			public void onPull() {

				dismissAdd();
			}

			@Override
			public void onBack() {
				showAdd();
			}
		});

		refreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态

					// On scroll stop the add bar comes back only when is_graduate is not 0 and the
					// screen is not in delete mode.
					if (ConfigApp.getConfig().getInt("is_graduate", 1) != 0
							&& delRel.getVisibility() != View.VISIBLE) {
						showAdd();
					}
					Log.e("scroll", "SCROLL_STATE_IDLE");

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滚动
					Log.e("scroll", "SCROLL_STATE_TOUCH_SCROLL");
					dismissAdd();
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		topRel = (LinearLayout) findViewById(R.id.topRel);

		delRel = (LinearLayout) findViewById(R.id.delRel);
		delRel.setOnClickListener(this);

		menuRel = (RelativeLayout) findViewById(R.id.menuRel);

		menuBtn1 = (TextView) findViewById(R.id.menuBtn1);
		menuBtn1.setOnClickListener(this);

		menuBtn2 = (TextView) findViewById(R.id.menuBtn2);
		menuBtn2.setOnClickListener(this);
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);

		zhebi = (RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);

		delBtn = (TextView) findViewById(R.id.delBtn);
		delBtn.setOnClickListener(this);
		cancelBtn2 = (TextView) findViewById(R.id.cancelBtn2);
		cancelBtn2.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		// Shows the progress bar when an upload tagged class_photo targets this album; for root
		// values 0 and 2 the switch below hides it again.
		if (UploadImgManager.getIns().taglist
				.containsValue("class_photo")
				&& UploadImgManager.getIns().albumIdList.containsValue(albumId)) {
			showPb();
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Four grid cells share the screen width minus a fixed 40 pixels; on a 1080-pixel screen
		// each is (1080 - 40) / 4 = 260 pixels.
		int imgW = ((screenWidth - 10 - 6 - 24) / 4);
		adapter = new PictureListAdapter(context, imgList, imgW);

		grideview.setAdapter(adapter);
		// The root config value picks the header theme and which edit controls appear; only value
		// 1 can show the right menu button and the add image.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);

			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			// With a classId set, the menu and add controls stay only when it matches the stored
			// classId; without one the menu button is shown.
			if(classId != null){
				if(!ConfigApp.getConfig().getString("classId", "").equals(classId)){
					rightBtn.setVisibility(View.GONE);
					addImg.setVisibility(View.GONE);
				}else{
					rightBtn.setVisibility(View.VISIBLE);

				}
			}else
				rightBtn.setVisibility(View.VISIBLE);
			addImg.setBackgroundResource(R.drawable.addpic1);
			break;
		case 0:
			pb.setVisibility(View.GONE);
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setVisibility(View.GONE);
			addImg.setVisibility(View.GONE);
			addImg.setBackgroundResource(R.drawable.addpic0);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			pb.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			addImg.setVisibility(View.GONE);
			addImg.setBackgroundResource(R.drawable.addpic2);
		}

		grideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap marks the photo as chosen for deletion; otherwise it opens
				// the full-screen viewer.
				if (delRel.getVisibility() == View.VISIBLE) {

					imgList.get(position).setIsChoose(true);
					adapter.notifyDataSetChanged();

				} else {
					// The viewer gets the whole list through MainLogic plus the tapped index;
					// isEdit is true only for root value 1.
					MainLogic.getIns().setBigImageEntites(imgList);
					intent = new Intent(context, PictureShowActivity3.class);
					intent.putExtra("index", position);
					switch (ConfigApp.getConfig().getInt("root", 0)) {
					case 2:
						intent.putExtra("isEdit", false);
						break;
					case 0:
						intent.putExtra("isEdit", false);
						break;
					case 1:
						intent.putExtra("isEdit", true);
						break;
					}
					intent.putExtra("type", 1);
					// Shares request code 10005 with the album editor, so onActivityResult handles
					// both by result code.
					startActivityForResult(intent, 10005);
				}

			}
		});
		if (ConfigApp.getConfig().getInt("is_graduate", 1) == 0) {
			rightBtn.setVisibility(View.GONE);
			takePhotoRel.setVisibility(View.GONE);
		}
	}
	//监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			// The right button cycles states: leaving delete mode clears every item's flags and
			// opens the menu, an open menu is closed, otherwise the menu opens; the add bar is
			// hidden in every case.
			if (delRel.getVisibility() == View.VISIBLE) {
				for (ImageEntity pictureitem : imgList) {
					pictureitem.setIsChoose(false);
					pictureitem.setEdit(false);
				}
				adapter.notifyDataSetChanged();
				delRel.setVisibility(View.GONE);
				menuRel.setVisibility(View.VISIBLE);
			} else if (menuRel.getVisibility() == View.VISIBLE) {
				menuRel.setVisibility(View.GONE);
			} else {
				menuRel.setVisibility(View.VISIBLE);
			}
			takePhotoRel.setVisibility(View.GONE);
			break;
		case R.id.zhebi:
		case R.id.cancelBtn:
			menuRel.setVisibility(View.GONE);
			takePhotoRel.setVisibility(View.VISIBLE);

			break;
		case R.id.menuBtn1: {// 编辑
			Intent intent = new Intent(context, EditAblumActivity.class);
			intent.putExtra("id", albumId);
			intent.putExtra("name", albumName);
			intent.putExtra("isShare", isShare);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10005);
			menuRel.setVisibility(View.GONE);
			takePhotoRel.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.menuBtn2:// 删除
			// Enters delete mode: every photo is marked editable and unchosen, and the delete bar
			// replaces the menu.
			menuRel.setVisibility(View.GONE);
			for (ImageEntity pictureitem : imgList) {
				pictureitem.setIsChoose(false);
				pictureitem.setEdit(true);
			}
			adapter.notifyDataSetChanged();
			delRel.setVisibility(View.VISIBLE);
			break;
		case R.id.addImg:
			intent = new Intent(context, AddPhotoActivity2.class);
			intent.putExtra("type", AddPhotoActivity2.ADD_PHOTO);
			intent.putExtra("albumId", albumId);
			intent.putExtra("mode", 1);
			startActivity(intent);
			break;
		case R.id.cancelBtn2:
			for (ImageEntity pictureitem : imgList) {
				pictureitem.setIsChoose(false);
				pictureitem.setEdit(false);
			}
			adapter.notifyDataSetChanged();
			delRel.setVisibility(View.GONE);
			takePhotoRel.setVisibility(View.VISIBLE);
			break;
		// Sends only the chosen photos; with none chosen requestForDeletePhotos shows a prompt and
		// makes no request.
		case R.id.delBtn:
			requestForDeletePhotos();// 删除照片
			break;
		}
	}
	//请求相册内的所有图片
	public void requestForPhotos() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("cam_id", albumId);
			// page and limit select the slice; the user id and token come from stored config,
			// empty when absent.
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.class.photo.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		// The progress dialog and the refresh gesture are both closed in onHandlerPost and in
		// onError.
		HttpUtil.showProgress(context, null,
				getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://admin.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						LogUtil.e("result", result);
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						refreshView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(object);
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if(data!=null){
									if(page==1){
										total = data.optInt("total");
									}
									total = data.optInt("total");
									List<ImageEntity> list = new ArrayList<ImageEntity>();
									// Each item maps cpo_id to id, cpo_photo to the image,
									// like_user equal to 1 to the liked flag and like_total to the
									// like count.
									JSONArray items = data.optJSONArray("items");
									if(items!=null){
										for(int i=0;i < items.length();i++){
											ImageEntity entity = new ImageEntity();
											JSONObject obj = items.optJSONObject(i);
											entity.setId(obj.optString("cpo_id"));
											entity.setImg(obj.optString("cpo_photo"));
											entity.setZan((obj.optInt("like_user") == 1?true:false));
											entity.setZanCount(obj.optInt("like_total"));
											list.add(entity);
										}
									}
									// Page 1 replaces the list; later pages append, so a reload
									// after delete or edit drops photos that no longer exist.
									if(page==1){
										imgList.clear();
										imgList.addAll(list);
									}else
										imgList.addAll(list);
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						refreshView.onRefreshComplete();
						HttpUtil.disProgress();
						// Steps back so the failed page is asked for again on the next pull-up;
						// page 1 never drops below 1.
						if (page > 1) {
							page -= 1;
						}
						// A match with the fixed connection-failure message shows the
						// network-error text; any other error shows the generic error.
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
	//请求删除选中的图片
	public void requestForDeletePhotos() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray upo_id = new JSONArray();
		// Collects the ids of chosen photos in list order into the JSON array sent as cpo_id.
		for (int i = 0; i < imgList.size(); i++) {
			if (imgList.get(i).getIsChoose()) {
				upo_id.put(imgList.get(i).getId());
			}
		}
		if (upo_id.length() > 0) {
			try {
				data.put("cpo_id", upo_id);
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("usr_token",
						ConfigApp.getConfig().getString("userToken", ""));
				param.put("biz", "com.api.v2.class.photo.remove");
				param.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("params",
					param.toString());
			npList.add(bn);
			HttpUtil.showProgress(context, null,
					getString(R.string.zhengzaijiazai));
			HttpUtil.httpExecute("http://admin.example/api", npList, "post",
					new HttpResultCallback<String>() {

						@Override
						public String onResult(String result) {
							return result;
						}

						@Override
						public void onHandlerPost(String object) {
							HttpUtil.disProgress();
							try {
								JSONObject response = new JSONObject(object);
								String returnCode = response.optString("code");
								String returnMessage = response
										.optString("message");
								response.optJSONObject("data");
								// On success the screen leaves delete mode and reloads from page 1
								// so deleted photos disappear.
								if (returnCode.equals("0")) {
									delRel.setVisibility(View.GONE);
									takePhotoRel.setVisibility(View.VISIBLE);
									Toast.makeText(context, "删除成功",
											Toast.LENGTH_LONG).show();
									page = 1;
									requestForPhotos();
								} else {
									Toast.makeText(context, returnMessage,
											Toast.LENGTH_LONG).show();
								}
								LogUtil.e("response", response.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								HttpUtil.showToast(context,
										getString(R.string.othererror));
							}
						}

						@Override
						public void onError(String error, Exception exception) {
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
		} else {
			Toast.makeText(context, "请选择要删除的图片", Toast.LENGTH_SHORT).show();
		}

	}

	public void showPb() {
		pb.setVisibility(View.VISIBLE);
	}

	public void hidepb() {

		pb.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Replaces the static handler with what releaseHandler returns for this instance's handler
		// before the activity is torn down.
		handler = releaseHandler(handler, myHandler);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 from the viewer or editor either reloads or updates the header; result
		// code 1 closes this screen too.
		if (requestCode == 10005
				&& resultCode == 3) {
			// No returned name means the photos changed, so the list reloads from page 1; a name
			// means the album was edited, so only the title and share flag change.
			if (data == null
					|| StringUtil.isStringEmpty(data.getStringExtra("name"))) {
				page = 1;
				requestForPhotos();
			} else {
				albumName = data.getStringExtra("name");
				wk.setText(albumName);
				isShare = data.getBooleanExtra("isShare", isShare);
			}
		} else if (requestCode == 10005 && resultCode == 1) {
			finish();
		}
	}

	public void showAdd() {
		// Runs after 100 ms and slides the add bar up from twice its height below into place over
		// 300 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isFling = false;
				mShowAction = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 2.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				mShowAction.setDuration(300);
				mShowAction.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				takePhotoRel.startAnimation(mShowAction);
				takePhotoRel.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	/**
	 * 隐藏添加长按钮
	 * 
	 */
	public void dismissAdd() {
		isFling = true;
		// Slides the add bar down by twice its height over 300 ms; it is set gone at once and
		// again when the animation ends.
		mShowAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 2.0f);
		mShowAction.setDuration(300);
		mShowAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				takePhotoRel.setVisibility(View.GONE);
			}
		});
		takePhotoRel.startAnimation(mShowAction);
		takePhotoRel.setVisibility(View.GONE);
	}
}
