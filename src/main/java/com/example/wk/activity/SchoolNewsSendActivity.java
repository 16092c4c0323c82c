/*
 * Collects a title, text and photos and uploads them as one multipart request. The chosen photo
 * paths live in the shared static list Bimp.drr, which is cleared on create and on destroy.
 * imgList mirrors it for the grid, with an empty-string entry as the add cell while fewer than 9
 * photos are chosen. The right button runs checked, then send. Subclasses override layout, checked
 * and send but reuse postWithImages, which returns result 3 after the server answers code "0".
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.example.wk.adapter.ImageGridAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.CompressImageUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.view.BaseGridView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发新闻 of the current school: title, text and up to 9 photos (the work of SchoolNewsSendView as a screen).
 */
public class SchoolNewsSendActivity extends BaseActivity implements View.OnClickListener, GetBitmapCallBack {
	/**
	 * Protected so subclasses can hide or prefill these fields.
	 */
	protected EditText nameEt, contentEt;
	/** sch_id and id (the schools it goes to) of the news. */
	protected String schId;
	/**
	 * Here a string such as "[12]" for school 12; subclasses may replace it with a JSONArray or
	 * null.
	 */
	protected Object ids;
	private List<String> imgList = new ArrayList<String>();
	private ImageGridAdapter adapter;

	/**
	 * Subclasses override this to inflate a layout with more fields; it must still hold every id
	 * looked up in onCreate.
	 */
	protected int layout() {
		return R.layout.schoolnews_send;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.name);
		contentEt = (EditText) findViewById(R.id.content);
		// Bimp.drr is static, so paths left by another screen are dropped before this grid starts.
		Bimp.drr.clear();
		// The empty string marks the add cell; the item click tells it apart from a photo by that
		// value.
		imgList.add("");
		adapter = new ImageGridAdapter(this, imgList, null);
		BaseGridView gridView = (BaseGridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (imgList.get(position).equals("")) {
					selectPhotoNew(SchoolNewsSendActivity.this);
				} else {
					selectPhotoWithDeleteNew(SchoolNewsSendActivity.this, position);
				}
			}
		});
		// With no current school, schId and ids stay null and are sent that way.
		if (MainLogic.getIns().getCurSchool() != null) {
			schId = MainLogic.getIns().getCurSchool().getId();
			ids = "[" + schId + "]";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			if (checked()) {
				send();
			}
			break;
		}
	}

	/**
	 * Shows a toast for the first empty field, title before text, and returns false; it returns
	 * true only when both fields are filled.
	 */
	protected boolean checked() {
		if (StringUtil.isStringEmpty(nameEt.getText().toString())) {
			Toast.makeText(this, getString(R.string.biaotimunengweikong), Toast.LENGTH_LONG).show();
		} else if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(this, getString(R.string.nengrongbuenngweikong), Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	protected void send() {
		JSONObject data = new JSONObject();
		try {
			data.put("snw_title", nameEt.getText().toString());
			data.put("snw_content", contentEt.getText().toString());
			data.put("sch_id", schId);
			data.put("id", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postWithImages(AppApplication.BIZ_TYPE.CREATE_SCHOOL_NEWS, data);
	}

	/** Sends data (with usr_id and usr_token) and the chosen photos as "image" parts; on success returns result 3. */
	protected void postWithImages(String biz, JSONObject data) {
		JSONObject param = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", biz);
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		npList.add(new BasicNameValuePair("params", param.toString()));
		// Each chosen file is decoded and rotated by its stored orientation degree before upload;
		// an empty list sends no images.
		Bitmap[] bitmaps = new Bitmap[Bimp.drr.size()];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = CompressImageUtil.getRotate(BitmapFactory.decodeFile(Bimp.drr.get(i)), CompressImageUtil.readPictureDegree(Bimp.drr.get(i)));
		}
		HttpUtil.showProgress(this, null, getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap(AppApplication.ROOT_URL1, npList, bitmaps, "post", new HttpResultCallback<String>() {
			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String result) {
				HttpUtil.disProgress();
				try {
					JSONObject response = new JSONObject(result);
					LogUtil.e("response", result);
					// Any other code shows the server's message and keeps the screen open, so the
					// user can send again.
					if (response.optString("code").equals("0")) {
						HttpUtil.showToast(SchoolNewsSendActivity.this, getString(R.string.fasongchenggong));
						setResult(3);
						finish();
					} else {
						HttpUtil.showToast(SchoolNewsSendActivity.this, response.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(SchoolNewsSendActivity.this, getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// The error text is compared with one fixed message to choose between the
				// network-error toast and the generic one.
				HttpUtil.showToast(SchoolNewsSendActivity.this, getString(error.equals("无法连接到网络，请检查您的网络环境！") ? R.string.netwrokerror : R.string.othererror));
			}
		});
	}

	/** A photo from the camera joins the grid, at most 9. */
	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		// Once 9 photos are chosen, further camera results are dropped.
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			chooseImg();
		}
	}

	@Override
	public void onDeleteBitmap(int position) {
		// position indexes Bimp.drr, which matches the grid because the photos come first in
		// imgList.
		Bimp.drr.remove(position);
		chooseImg();
	}

	@Override
	public void onBigImage() {
	}

	/**
	 * Rebuilds imgList from Bimp.drr, e.g. 3 photos give 4 cells, the last being the add cell,
	 * while 9 photos give 9 cells and no add cell.
	 */
	private void chooseImg() {
		imgList.clear();
		imgList.addAll(Bimp.drr);
		if (Bimp.drr.size() < 9) {
			imgList.add("");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker screen changes Bimp.drr itself and returns 3; here only the grid is rebuilt.
		if (requestCode == AppApplication.REQUEST_CODE.CHOOSE_IMG && resultCode == 3) {
			chooseImg();
		}
	}

	@Override
	protected void onDestroy() {
		Bimp.drr.clear();
		super.onDestroy();
	}
}
