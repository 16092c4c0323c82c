/*
 * Shows one school album's photos in a paged grid and lets the user rename the album, select
 * photos for deletion or open the upload screen. Each page of `limit` items is requested from the
 * server with Volley when the grid is scrolled to the bottom. The entries go into the list held by
 * MainLogic, which item clicks, selection and deletion all index into. Two ImageFetcher instances
 * are built in onCreate, before any view exists, and the lifecycle callbacks pause, flush and
 * close them. The RequestQueue, CallBack and Context come from the host through the constructor.
 * The isRun and ischoose flags stop the scroll listener from starting a new page while a request
 * is running or while photos are being selected.
 */
package com.example.wk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.example.wk.activity.AddPhotoActivity2;
import com.example.wk.activity.PictureShowActivity;
import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ImageCache;
import com.example.wk.util.ImageFetcher;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.UploadImgManager;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValidFragment is suppressed because the class has a constructor with arguments as well as the
 * no-argument one.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class SchoolImageGridFragment extends Fragment implements View.OnClickListener {

	// Disk cache folder for grid thumbnails; IMAGE_ITEM_CACHE_DIR below holds the larger item
	// images.
	private static final String IMAGE_CACHE_DIR = "photo";
	private static final String IMAGE_ITEM_CACHE_DIR = "item";
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	// Static, so it is shared by every instance and outlives any one fragment; onDestroy clears
	// it.
	public static ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
	GridView gridView_showPicture;
	private TextView cancelBtn;
	ShiShangImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	// Static and public, so other classes reach the fetcher built by the most recent initData
	// call, which replaces it each time.
	public static ImageFetcher mImageFetcherItem;
	// Set to true just before a page request is queued and back to false in both the response and
	// the error handler; the scroll listener checks it so it does not queue a second page.
	boolean isRun = false;
	ArrayList<String> ids = new ArrayList<String>();
	private TextView delBtn;
	// Reset to 1 in onCreateView; the page number actually sent to the server is `page`.
	int pageIndext = 1;// 加载页数
	int flag = 0;
	// True in delete-selection mode: grid taps toggle an entry's choose flag instead of opening
	// the viewer, and scrolling loads no more pages.
	boolean ischoose = false;
	boolean isdel = false;
	boolean islastpage = false;// 是否最后一页
	RelativeLayout full;
	RelativeLayout top;
	LinearLayout pro;
	TextView wk;
	// 1-based page sent to the server. More pages remain while limit * page < total, e.g. with
	// total 25: page 1 gives 10 < 25, page 2 gives 20 < 25, page 3 gives 30, so paging stops.
	private int page = 1;
	private int limit = 10;
	// Item count reported by the server, refreshed on every successful photo response.
	private int total;
	private RequestQueue mrq;
	private Context context;
	private String albumId;
	private String albumName;
	private RelativeLayout zhebi;
	private TextView deleteBtn;
	private ImageButton leftBtn;
	private ImageButton menuBtn;
	private RelativeLayout editRel;
	private RelativeLayout manageRel;
	private RelativeLayout cancelRel;
	private RelativeLayout uploadRel;
	private LinearLayout menuLayout;
	private LinearLayout deleteMenuLayout;
	private TextView albumNameTv;
	public int id;
	int type;
	private Intent intent;
	// Supplied by the host; the back button calls its onfinish.
	CallBack back;
	// Upload progress bar, shown by onCreateView while an upload into this album is listed and
	// hidden again by refresh.
	public ProgressBar pb;

	public static interface CallBack {
		public void onfinish();

		public void onselectPhoto();
	}

	public SchoolImageGridFragment() {
	}

	// Stores everything the requests and dialogs need later; context is used for the toasts and
	// for inflating the rename dialog.
	public SchoolImageGridFragment(String albumId, String albumName, RequestQueue mrq, CallBack back, Context context) {
		super();
		this.mrq = mrq;
		this.back = back;
		this.albumId = albumId;
		this.context = context;
		this.albumName = albumName;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mImageFetcherItem.setExitTasksEarly(false);
		if (MainLogic.getIns().getImageList() == null || MainLogic.getIns().getImageList().size() == 0) {
			page = 1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcherItem.setExitTasksEarly(true);
		mImageFetcherItem.flushCache();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		mImageFetcherItem.closeCache();
		arrayList.clear();
		mAdapter = null;
		System.gc();
	}

	// Must run after the fragment is attached because it uses getActivity and getFragmentManager.
	// Both caches allow 25% of memory. The item fetcher targets half the longest window side, e.g.
	// a 1920 x 1080 window gives 960.
	private void initData() {
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		mAdapter = new ShiShangImageAdapter(getActivity(), mImageFetcher);
		int width1 = AppApplication.getIns().getWindowHeight();
		int with2 = AppApplication.getIns().getWindowWidth();
		int longest = width1 > with2 ? width1 : with2;
		int imageThumbSize = longest / 2;
		ImageCache.ImageCacheParams cacheParamsItem = new ImageCache.ImageCacheParams(getActivity(), IMAGE_ITEM_CACHE_DIR);
		cacheParamsItem.setMemCacheSizePercent(0.25f);
		mImageFetcherItem = new ImageFetcher(getActivity(), imageThumbSize);
		mImageFetcherItem.addImageCache(getFragmentManager(), cacheParamsItem);
		mImageFetcherItem.setImageFadeIn(false);
	}

	public ArrayList<String> getidsarr(ArrayList<ImageEntity> arrayList) {
		ArrayList<String> ids = new ArrayList<String>();
		for (ImageEntity item : arrayList) {
		}
		return ids;
	}

	// Prepends each item followed by a comma, so ["a", "b", "c"] gives "c,b,a," and an empty list
	// gives "".
	public String getIds(ArrayList<String> arrayList) {
		String ids = "";
		int i = 0;
		for (String item : arrayList) {
			ids = item + "," + ids;
			i++;
		}
		return ids;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.class_picture_show_layout, container, false);
		full = (RelativeLayout) v.findViewById(R.id.full);
		leftBtn = (ImageButton) v.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		albumNameTv = (TextView) v.findViewById(R.id.albumName);
		albumNameTv.setText(albumName);
		gridView_showPicture = (GridView) v.findViewById(R.id.PullToRefreshGridView_showPicture);
		// The grid gets the adapter built in onCreate; its column count stays 0 until the layout
		// listener below sets it.
		gridView_showPicture.setAdapter(mAdapter);
		gridView_showPicture.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Bottom reached when the visible range ends at the last item, e.g. first 6 +
				// visible 4 == total 10; the totalItemCount > 0 check keeps an empty grid from
				// counting as the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {// 到达页面底部
					// page is incremented before the request so the request asks for the next
					// page; the footer `pro` is shown until a response or error hides it.
					if ((limit * page) < total && !ischoose && !isRun) {
						pro.setVisibility(View.VISIBLE);
						page++;
						requestForPhotos();
					}

				}
			}
		});
		delBtn = (TextView) v.findViewById(R.id.delete);
		delBtn.setOnClickListener(this);
		pro = (LinearLayout) v.findViewById(R.id.pro);
		top = (RelativeLayout) v.findViewById(R.id.top);
		wk = (TextView) v.findViewById(R.id.wk);
		editRel = (RelativeLayout) v.findViewById(R.id.editRel);
		editRel.setOnClickListener(this);
		manageRel = (RelativeLayout) v.findViewById(R.id.manageRel);
		manageRel.setOnClickListener(this);
		cancelRel = (RelativeLayout) v.findViewById(R.id.cancelRel);
		cancelRel.setOnClickListener(this);
		uploadRel = (RelativeLayout) v.findViewById(R.id.uploadRel);
		uploadRel.setOnClickListener(this);
		menuLayout = (LinearLayout) v.findViewById(R.id.menuLayout);
		menuBtn = (ImageButton) v.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(this);
		deleteMenuLayout = (LinearLayout) v.findViewById(R.id.deleteMenuLayout);
		deleteBtn = (TextView) v.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		cancelBtn = (TextView) v.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		zhebi = (RelativeLayout) v.findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		pb = (ProgressBar) v.findViewById(R.id.pb);
		HashMap<String, String> taglist = UploadImgManager.getIns().taglist;
		// an upload into this album is still running
		if (taglist.containsValue("school_photo") && UploadImgManager.getIns().albumIdList.containsValue(albumId)) {
			showPb();
		}
		// The "root" setting picks the header theme. Only value 0 keeps menuBtn visible, so values
		// 1 and 2 leave no way to reach rename, delete or upload. Any other value leaves the
		// layout defaults.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			pro.setVisibility(View.GONE);
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			pro.setVisibility(View.GONE);
			menuBtn.setVisibility(View.GONE);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			pro.setVisibility(View.GONE);
			menuBtn.setVisibility(View.GONE);
			break;
		}
		wk.setText("校园相册");
		gridView_showPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Column sizing runs once, on the first layout with a real width, because the
				// width is 0 before layout. Width 720, thumb 200 and spacing 10 give 720 / 210 = 3
				// columns (integer division already truncates) and an item height of 720 / 3 - 10
				// = 230.
				if (mAdapter.getNumColumns() == 0) {
					final int numColumns = (int) Math.floor(gridView_showPicture.getWidth() / (mImageThumbSize + mImageThumbSpacing));
					if (numColumns > 0) {
						final int columnWidth = gridView_showPicture.getWidth() / numColumns - mImageThumbSpacing;
						mAdapter.setNumColumns(numColumns);
						mAdapter.setItemHeight(columnWidth);
					}
				}
			}
		});
		gridView_showPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (ischoose) {
					// The grid position is shifted back by the column count before indexing the
					// shared list, so the first numColumns positions fall before the list's first
					// entry.
					MainLogic.getIns().getImageList().get(arg2 - mAdapter.getNumColumns()).setIsChoose(!MainLogic.getIns().getImageList().get(arg2 - mAdapter.getNumColumns()).getIsChoose());
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					Intent intent = new Intent(getActivity(), PictureShowActivity.class);
					intent.putExtra("index", arg2 - mAdapter.getNumColumns());
					// The viewer receives the same shared list, together with the shifted index as
					// the "index" extra.
					MainLogic.getIns().setBigImageEntites(MainLogic.getIns().getImageList());
					startActivity(intent);
				}

			}
		});

		pageIndext = 1;
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			back.onfinish();
			break;
		case R.id.zhebi:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.menuBtn:
			// When the menu is open, this closes it. Otherwise, when selection mode is on, it
			// leaves that mode and clears every entry's flags. Otherwise it opens the menu
			// together with the zhebi overlay, and tapping the overlay closes the menu again.
			if(menuLayout.getVisibility()==View.VISIBLE){
				menuLayout.setVisibility(View.GONE);
				zhebi.setVisibility(View.GONE);
			}else{
				if(deleteMenuLayout.getVisibility() == View.VISIBLE){
					ischoose = false;
					deleteMenuLayout.setVisibility(View.GONE);
					for (ImageEntity pictureitem : MainLogic.getIns().getImageList()) {
						pictureitem.setIsChoose(false);
						pictureitem.setEdit(false);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					menuLayout.setVisibility(View.VISIBLE);
					zhebi.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.editRel:
			showDialog();
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.manageRel:
			// Enters selection mode by marking every shared entry as editable with nothing chosen,
			// so the adapter can redraw the grid with selection state.
			deleteMenuLayout.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			ischoose = true;
			if (ischoose) {
				for (ImageEntity pictureitem : MainLogic.getIns().getImageList()) {
					pictureitem.setIsChoose(false);
					pictureitem.setEdit(true);
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.uploadRel:
			/**
			 * 上传图片
			 */
			intent = new Intent(getActivity(), AddPhotoActivity2.class);
			// Opens the upload screen for this album in add-photo mode with mode 0; the grid is
			// not reloaded here.
			intent.putExtra("type", AddPhotoActivity2.ADD_PHOTO);
			intent.putExtra("albumId", albumId);
			intent.putExtra("mode", 0);
			startActivity(intent);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.cancelRel:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.cancelBtn:
			// Same exit from selection mode as pressing menuBtn while the delete bar is showing.
			ischoose = false;
			deleteMenuLayout.setVisibility(View.GONE);
			for (ImageEntity pictureitem : MainLogic.getIns().getImageList()) {
				pictureitem.setIsChoose(false);
				pictureitem.setEdit(false);
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.deleteBtn:
			requestForDeletePhotos();
			break;
		default:
			break;
		}
	}

	// The biz name and the data object {sam_id, page, limit, usr_token} are sent as JSON in the
	// params query value of a POST. A code of "0" means success. Page 1 replaces the shared list
	// and any later page is appended. Missing item fields become "" through optString.
	public void requestForPhotos() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sam_id", albumId);
			data.put("page", page);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.photo.find");
			param.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://api.school.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Cleared first, so the next scroll can page again even when the server returns a
				// failure code.
				isRun = false;
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				if (returnCode.equals("0")) {
					if (data != null) {
						// total is taken from every successful response, not only from the first
						// page, so it follows server-side deletions.
						if (page == 1) {
							total = data.optInt("total");
						}
						total = data.optInt("total");
						List<ImageEntity> list = new ArrayList<ImageEntity>();
						JSONArray items = data.optJSONArray("items");
						if (items != null) {
							for (int i = 0; i < items.length(); i++) {
								ImageEntity entity = new ImageEntity();
								JSONObject obj = items.optJSONObject(i);
								String spo_id = obj.optString("spo_id");
								String url = obj.optString("spo_photo");
								entity.setId(spo_id);
								entity.setImg(url);
								list.add(entity);
							}
						}
						pro.setVisibility(View.GONE);
						if (page == 1) {
							MainLogic.getIns().setImageList(list);
						} else {
							MainLogic.getIns().addImageList(list);
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					pro.setVisibility(View.GONE);
					// A non-zero code shows the server's message and leaves the shared list
					// unchanged.
					Toast.makeText(context.getApplicationContext(), returnMessage, Toast.LENGTH_LONG).show();
				}
				LogUtil.e("response", response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isRun = false;
				pro.setVisibility(View.GONE);
				// Volley errors are mapped to three messages: timeout, network or auth failure,
				// and anything else.
				if (error instanceof TimeoutError) {
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
		// the query part carries the user token
		LogUtil.e("url", jr.getUrl().split("\\?")[0]);
		// Set before the request is queued, so scroll events that arrive while it is running see
		// it.
		isRun = true;
		mrq.add(jr);
		mrq.start();
	}

	// Sent through HttpUtil as a form field named params rather than through the Volley queue.
	// Only a "0" code updates albumName and the title, so the next rename dialog opens with the
	// new name.
	public void requestForModifyAlbum(final String text) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sam_id", albumId);
			data.put("sam_name", text);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			param.put("biz", "com.api.v1.school.album.modify");
			param.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://api.school.example/api", npList, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String result) {
				JSONObject response;
				try {
					response = new JSONObject(result);
					HttpUtil.disProgress();
					LogUtil.e("response", result);
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					if (returnCode.equals("0")) {
						HttpUtil.showToast(context, "修改成功");
						albumName = text;
						albumNameTv.setText(albumName);

					} else {
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.disProgress();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}

			}

			@Override
			public void onError(String error, Exception e) {
				// The network message is chosen by comparing the error text with HttpUtil's
				// connection-failure string; any other text gets the generic message.
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, getString(R.string.othererror));
				}
			}
		});

	}

	// Collects the ids of the chosen entries in list order. A JSONArray with nothing in it
	// serializes to "[]", which is the "nothing selected" check. Selection mode ends before the
	// request is sent, but the entries keep their flags until a reload replaces the list.
	public void requestForDeletePhotos() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray upo_id = new JSONArray();
		for (int i = 0; i < MainLogic.getIns().getImageList().size(); i++) {
			if (MainLogic.getIns().getImageList().get(i).getIsChoose()) {
				upo_id.put(MainLogic.getIns().getImageList().get(i).getId());
			}
		}
		if (!upo_id.toString().equals("[]")) {
			ischoose = false;
			deleteMenuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			try {
				data.put("spo_id", upo_id);
				data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
				data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
				data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
				param.put("biz", "com.api.v1.school.photo.remove");
				param.put("data", data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			MyJsonObjectRequest jr = new MyJsonObjectRequest(Method.POST, "http://api.school.example/api?params=" + param.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								Toast.makeText(getActivity().getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();
								// On success, paging restarts at 1, so the reload replaces the
								// shared list and total with the server's current state.
								page = 1;
								requestForPhotos();
							} else {
								Toast.makeText(context.getApplicationContext(), returnMessage, Toast.LENGTH_LONG).show();
							}
							LogUtil.e("response", response.toString());
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error instanceof TimeoutError) {
						HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
					} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
						HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
					} else {
						HttpUtil.showToast(context, getResources().getString(R.string.othererror));
					}
				}
			});
			// the query part carries the user token
			LogUtil.e("url", jr.getUrl().split("\\?")[0]);
			mrq.add(jr);
			mrq.start();
		} else {
			Toast.makeText(context, "请选择要删除的图片", Toast.LENGTH_SHORT).show();
		}
	}

	private void showDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
		// Inflated with the constructor's context. Input is capped at 12 characters and starts
		// with the current name. Whatever is typed, including nothing, is sent when the confirm
		// button is pressed.
		final View textEntryView = factory.inflate(R.layout.create_album_dialog, null);
		final EditText secondPwd = (EditText) textEntryView.findViewById(R.id.name);
		secondPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		secondPwd.setText(albumName);
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle("修改相册主题").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				requestForModifyAlbum(secondPwd.getText().toString());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();

		dlg.show();
	}

	// Public so code outside the fragment can show or hide the upload progress bar.
	public void showPb() {
		pb.setVisibility(View.VISIBLE);
	}

	public void hidepb() {
		pb.setVisibility(View.GONE);
	}

	// Hides the upload bar and reloads from page 1, replacing the shared list. It does not check
	// isRun, so it can run alongside a page request that is still in progress.
	public void refresh() {
		hidepb();
		page = 1;
		requestForPhotos();
	}
}
