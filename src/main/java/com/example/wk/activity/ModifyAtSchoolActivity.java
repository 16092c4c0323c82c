/*
 * Lets a teacher edit the two photos and their captions for one school-growth entry and submit the
 * change. The starting photos and captions come in as intent extras, and only photos picked on
 * this screen are kept in imgList, keyed 0 for the first slot and 1 for the second. Pressing the
 * right button packs the captions, the current student and term from MainLogic, and each new
 * photo's slot and size into a JSON request, then uploads those bitmaps with it. A reply code of
 * "0" closes the screen with result 3.
 */
package com.example.wk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAtSchoolActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView leftBtn;
	private TextView rightBtn;
	private ImageView img1;
	private ImageView img2;
	private EditText et1;
	private EditText et2;
	/**
	 * Zero-based index from the "position" extra (0 if absent), sent to the server as a one-based
	 * term number.
	 */
	private int position;

	/**
	 * Slot key to newly picked bitmap; picking again for the same slot replaces the earlier
	 * bitmap, and photos only loaded from URLs never enter this map.
	 */
	private HashMap<Integer, Bitmap> imgList = new HashMap<Integer, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypicture_layout);
		context = this;
		position = getIntent().getIntExtra("position", 0);
		initView();
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		img1 = (ImageView) findViewById(R.id.img1);
		img1.setOnClickListener(this);
		img2 = (ImageView) findViewById(R.id.img2);
		img2.setOnClickListener(this);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		// Each extra is applied only when StringUtil reports it non-empty, so a missing extra
		// leaves the layout's default image or text in place.
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("img1"))) {
			Picasso.with(context).load(getIntent().getStringExtra("img1"))
					.into(img1);
		}
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("img2"))) {
			Picasso.with(context).load(getIntent().getStringExtra("img2"))
					.into(img2);
		}

		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("et1"))) {
			et1.setText(getIntent().getStringExtra("et1"));
		}
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("et2"))) {
			et2.setText(getIntent().getStringExtra("et2"));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			reqForModifySchoolInfo();
			break;
		case R.id.img2:
			selectPhoto(new GetBitmapCallBack() {

				@Override
				public void onGetBitmap(Bitmap bitmap, String path) {
					img2.setImageBitmap(bitmap);
					// Key 1 marks the second photo slot; the request builder reads this key to
					// pick the "second" width and height fields.
					imgList.put(1, bitmap);
				}

				@Override
				public void onDeleteBitmap(int position) {
				}

				@Override
				public void onBigImage() {
				}
			});
			break;
		case R.id.img1:
			selectPhoto(new GetBitmapCallBack() {

				@Override
				public void onGetBitmap(Bitmap bitmap, String path) {
					img1.setImageBitmap(bitmap);
					// Key 0 marks the first photo slot, matching the "first" width and height
					// fields in the request.
					imgList.put(0, bitmap);
				}

				@Override
				public void onDeleteBitmap(int position) {
				}

				@Override
				public void onBigImage() {
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * 修改学校
	 */
	private void reqForModifySchoolInfo() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray orders = new JSONArray();
		List<Bitmap> imgs = new ArrayList<Bitmap>();

		try {
			data.put("student", MainLogic.getIns().getGrowthCurStudent().getId());
			data.put("teacher", ConfigApp.getConfig().getString("Id", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			
			// Converts the zero-based position to the server's numbering, e.g. position 0 becomes
			// term_number 1.
			data.put("term_number", position + 1);
			data.put("type", 0);
			
			
			data.put("gss_photo_first_remark", et1.getText().toString());
			data.put("gss_photo_second_remark", et2.getText().toString());

			// Builds orders and imgs in the same loop so orders[i] names the slot of the i-th
			// uploaded bitmap; with no new photo both stay empty.
			Iterator iter = imgList.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				orders.put(entry.getKey());
				imgs.add((Bitmap) entry.getValue());
				// Width and height are sent as strings, e.g. a 640x480 bitmap in slot 0 gives
				// gss_photo_first_width "640" and gss_photo_first_height "480".
				if (Integer.parseInt(entry.getKey().toString()) == 0) {
					data.put("gss_photo_first_width",
							((Bitmap) entry.getValue()).getWidth() + "");
					data.put("gss_photo_first_height",
							((Bitmap) entry.getValue()).getHeight() + "");
				}
				if (Integer.parseInt(entry.getKey().toString()) == 1) {
					data.put("gss_photo_second_width",
							((Bitmap) entry.getValue()).getWidth() + "");
					data.put("gss_photo_second_height",
							((Bitmap) entry.getValue()).getHeight() + "");
				}
			}
			// Lets the server match each uploaded bitmap to its slot by position in this array.
			data.put("orders", orders);
			param.put("biz", "com.api.v1.grow.school.show.all.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		Bitmap[] bitmaps = new Bitmap[imgs.size()];
		imgs.toArray(bitmaps);
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));
		// The progress dialog shown just before is dismissed in both onHandlerPost and onError.
		HttpUtil.httpExecuteWithBitmap("http://admin.schoolapp.example/api", npList, bitmaps,
				"post", 1000, new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String content) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(content);
							LogUtil.e("response", response.toString());

							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");

							// Result code 3 tells the calling screen the change was saved; any
							// other code keeps the screen open and shows the server's message.
							if (returnCode.equals("0")) {
								setResult(3);
								finish();

							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						exception.printStackTrace();
						// Only this exact error text shows the network-error string; every other
						// error shows the generic error string.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}
				});

	}
}
