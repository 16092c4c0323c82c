/*
 * Edits an existing school news item: it loads the item's text and photos into editable fields and
 * a photo grid, then sends the changes as a chain of requests. Photos already on the server carry
 * a URL and an id, and removing one adds that id to deleteList. Newly picked bitmaps go into
 * addList together with their grid index, and onDeleteBitmap keeps those indices in step with
 * imgList. Submitting checks that neither field is empty, sends the text change, then the photo
 * removals if there are any, then the new uploads if there are any, and finishes after the last
 * step that runs. Each step goes on only when the reply code is "0"; a failure shows a toast and
 * stays on the screen.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ImageGridModifyAdapter;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.SchoolNewsBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.view.BaseGridView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsModifyActivity extends BaseActivity implements View.OnClickListener,GetBitmapCallBack {
	private Context context;
	private EditText nameEt,contentEt;
	private ImageButton leftBtn;
	private TextView rightBtn;
	/**
	 * Backs the grid adapter directly, so every change to it must be followed by
	 * notifyDataSetChanged; when there is room, the last entry is an empty add-photo slot.
	 */
	public List<ImageEntity> imgList = new ArrayList<ImageEntity>();
	private BaseGridView gridView;
	private ImageGridModifyAdapter adapter;
	private SchoolNewsBean snb;
	/**
	 * Server ids of removed photos, sent all at once by reqForDeletePhoto.
	 */
	private List<String> deleteList = new ArrayList<String>();
	/**
	 * Picked bitmaps waiting for upload; each one's position must match its current index in
	 * imgList for onDeleteBitmap to find it.
	 */
	private List<ImageEntity> addList = new ArrayList<ImageEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolnews_send);
		context = this;
		snb = new SchoolNewsBean();
		snb.setId(getIntent().getStringExtra("id"));
		initView();
		// Runs after initView because the response handler writes into the fields and the adapter
		// that initView creates.
		reqForNewsDetail(snb.getId());
	}
	private void initView(){
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		nameEt = (EditText)findViewById(R.id.name);
		contentEt = (EditText)findViewById(R.id.content);
		gridView = (BaseGridView)findViewById(R.id.gridview);
		adapter = new ImageGridModifyAdapter(context, imgList, null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// An entry with neither a URL nor a bitmap is the add slot, and tapping it picks a
				// photo; tapping any other entry offers deletion.
				if (StringUtil.isStringEmpty(imgList.get(arg2).getImg())&&imgList.get(arg2).getBitmap()==null) {
					selectPhoto(SchoolNewsModifyActivity.this);
				} else {
					selectPhotoDelete(SchoolNewsModifyActivity.this, arg2);
				}
			}
		});
		
	}
	/**
	 * First step of the save chain; it sends the title and content text only.
	 */
	private void reqForModifyNews(){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snw_id", snb.getId());
			data.put("snw_title", nameEt.getText().toString());
			data.put("snw_content", contentEt.getText().toString());
			param.put("biz", "com.api.v1.pc.school.news.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		// onResult passes the raw body through, and onHandlerPost parses it and closes the
		// progress dialog first.
		HttpUtil.httpExecute("http://api.example/api", npList, "post", new HttpResultCallback<String>() {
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
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					// Sets the order of the chain: removals first, then uploads, and finish only
					// when neither list has entries.
					if (returnCode.equals("0")) {
						if (deleteList.size()>0) {
							reqForDeletePhoto();
						} else if (addList.size()>0) {
							reqForAddPhoto();
						} else {
							finish();
						}
					} else {
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// Only an exact match with this fixed text gets the network-error toast; any other
				// error text gets the generic one.
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}
	private void reqForDeletePhoto(){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray photo = new JSONArray();
		// Every queued id goes into one JSON array under "id", so a single request removes them
		// all.
		for (int i = 0; i < deleteList.size(); i++) {
			photo.put(deleteList.get(i));
		}
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("id", photo);
			param.put("biz", "com.api.v1.pc.school.news.picture.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://api.example/api", npList, "post", new HttpResultCallback<String>() {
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
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					if (returnCode.equals("0")) {
						// Continues to the upload step only if photos were added; otherwise
						// removal was the last step.
						if (addList.size()>0) {
							reqForAddPhoto();
						} else {
							finish();
						}
					} else {
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}
	private void reqForAddPhoto(){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snp_news_id", snb.getId());
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.pc.school.news.picture.create");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// Bitmaps are sent in addList order, together with the same "params" form field as the
		// other requests.
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (ImageEntity entity : addList) {
			list.add(entity.getBitmap());
		}
		Bitmap[] bitmaplist = new Bitmap[list.size()];
		list.toArray(bitmaplist);
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap("http://api.example/api", npList, bitmaplist, "post",new HttpResultCallback<String>() {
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
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					if (returnCode.equals("0")) {
						// Last step of the chain, so success is announced here before closing.
						HttpUtil.showToast(context, context.getString(R.string.fasongchenggong));
						finish();
					} else {
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				} 
			}
		});
	}
	/**
	 * Checks the title before the content, so only the first empty field is reported and nothing
	 * is sent.
	 */
	private void regEt(){
		if (StringUtil.isStringEmpty(nameEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.biaotimunengweikong), Toast.LENGTH_LONG).show();
		}else if (StringUtil.isStringEmpty(contentEt.getText().toString())) {
			Toast.makeText(context, context.getString(R.string.nengrongbuenngweikong), Toast.LENGTH_LONG).show();
		}else {
			reqForModifyNews();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			regEt();
			break;
		}
	}
	/**
	 * Only passes the result to BaseActivity's handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		// the trailing empty entry is the "add photo" slot; replace it and append a new one if there is room
		if (StringUtil.isStringEmpty(imgList.get(imgList.size() - 1).getImg())) {
			// The new entry takes the index of the slot it replaces; for example, with 3 server
			// photos plus the slot, the size is 4 and the new photo gets position 3.
			addList.add(new ImageEntity(bitmap, imgList.size() - 1));
			imgList.remove(imgList.size() - 1);
			imgList.add(new ImageEntity(bitmap));
			// A new slot is added only while there are at most 8 entries, so once a photo fills
			// index 8 the grid stays at nine with no slot.
			if (imgList.size()<=8) {
                imgList.add(new ImageEntity());
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDeleteBitmap(int position) {
		// A server photo, which has an id, is queued for removal; a photo not yet uploaded is
		// dropped from addList by matching its position.
		if (!StringUtil.isStringEmpty(imgList.get(position).getId())) {
			deleteList.add(imgList.get(position).getId());
		} else {
			Iterator<ImageEntity> iterator = addList.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getPosition() == position) {
					iterator.remove();
				}
			}
		}
		imgList.remove(position);
		// Pending uploads after the removed index move down one so they still match imgList; with
		// uploads at 4 and 6, deleting 5 turns 6 into 5.
		for (int i = 0; i < addList.size(); i++) {
			ImageEntity entity = addList.get(i);
			if (entity.getPosition() > position) {
				addList.set(i, new ImageEntity(entity.getBitmap(), entity.getPosition() - 1));
			}
		}
		// Size 8 with a real photo at index 7 means the grid was full with no slot, so an empty
		// slot is appended again.
		if (imgList.size() == 8) {
			if (!(StringUtil.isStringEmpty(imgList.get(7).getImg()) && imgList.get(7).getBitmap() == null)) {
				imgList.add(new ImageEntity(""));
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBigImage() {
	}
	/**
	 * Fetches the same detail request as the detail screen, but through HttpUtil and its shared
	 * progress dialog.
	 */
	public void reqForNewsDetail(String id){
		HttpUtil.showProgress(context, "" , getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("snw_id", id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.news.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://api.example/api", npList, "post", new HttpResultCallback<String>() {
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
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					if (returnCode.equals("0")) {
						JSONObject data = response.optJSONObject("data");
						snb.setTitle(data.optString("snw_title"));
						snb.setTime(data.optString("snw_create_time"));
						snb.setContent(data.optString("snw_content"));
						// The list is cleared before it is refilled, so reloading never duplicates
						// entries.
						imgList.clear();
						nameEt.setText(snb.getTitle());
						contentEt.setText(snb.getContent());
						JSONArray pitems = data.optJSONArray("photo_items");
						if (pitems!=null && pitems.length()>0) {
							for (int i = 0; i < pitems.length(); i++) {
								JSONObject pobj = pitems.optJSONObject(i);
								// Keeps both the URL for display and the id that a later removal
								// needs.
								imgList.add(new ImageEntity(pobj.optString("snp_url"),pobj.optString("snp_id")));
							}
						}
						// With 9 or more server photos no add slot is appended, so new photos
						// cannot be added.
						if(imgList.size()<9){
							imgList.add(new ImageEntity());
						}
						adapter.notifyDataSetChanged();
					} else {
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}
}
