/*
 * Edits a family show entry: the screen is pre-filled with two photos and two remarks from intent
 * extras, and the user can replace either photo and then upload everything in one request. Photo
 * picks go into imgList keyed by slot, and reqForModifyFmailyInfo turns that map into a bitmap
 * array and a matching orders array of slot numbers, alongside the student, school and term
 * fields. The request goes through HttpUtil with the bitmaps attached. On a server code of "0" the
 * activity returns result 3 and finishes; any other code shows the server's message, and parse or
 * network failures show a generic toast.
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

public class ModifyAtHomeActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView leftBtn;
	private TextView rightBtn;


	private ImageView img1;
	private ImageView img2;

	private EditText et1;
	private EditText et2;

	/**
	 * Index supplied by the caller, defaulting to 0; it is sent as term_number, one higher.
	 */
	private int position;
	/**
	 * Holds only the slots the user picked again (key 0 for img1, key 1 for img2); a second pick
	 * for the same slot replaces the earlier bitmap.
	 */
	private HashMap<Integer,Bitmap> imgList = new HashMap<Integer,Bitmap>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypicture_layout);
		context=this;
		position = getIntent().getIntExtra("position", 0);
		initView();
	}

	private void initView() {
		leftBtn=(TextView)this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);

		rightBtn=(TextView)this.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);

		img1 = (ImageView)this.findViewById(R.id.img1);
		img1.setOnClickListener(this);
		img2 = (ImageView)this.findViewById(R.id.img2);
		img2.setOnClickListener(this);
		et1 = (EditText)this.findViewById(R.id.et1);
		et2 = (EditText)this.findViewById(R.id.et2);

		// Each extra is applied only when it is non-empty, so missing extras leave the layout's
		// defaults in place.
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("img1"))) {
			Picasso.with(context).load(getIntent().getStringExtra("img1")).into(img1);
		}
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("img2"))) {
			Picasso.with(context).load(getIntent().getStringExtra("img2")).into(img2);
		}
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("et1"))) {
			et1.setText(getIntent().getStringExtra("et1"));
		}
		if (!StringUtil.isStringEmpty(getIntent().getStringExtra("et2"))) {
			et2.setText(getIntent().getStringExtra("et2"));
		}

		findViewById(R.id.top).setBackgroundResource(R.drawable.bg_top);
		leftBtn.setBackgroundResource(R.drawable.topbtn_red);
		rightBtn.setBackgroundResource(R.drawable.redbtn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// The left button behaves like the system back action and sends nothing to the server.
			this.onBackPressed();
			break;
		case R.id.rightBtn:
			reqForModifyFmailyInfo();
			break;
		case R.id.img2:
			selectPhoto(new GetBitmapCallBack() {
				@Override
				public void onGetBitmap(Bitmap bitmap, String photoPath) {
					img2.setImageBitmap(bitmap);
					// Slot 1 matches the second-photo width and height fields built in
					// reqForModifyFmailyInfo.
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
				public void onGetBitmap(Bitmap bitmap, String photoPath) {
					img1.setImageBitmap(bitmap);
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

	private void reqForModifyFmailyInfo() {

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray orders = new JSONArray();
		List<Bitmap> imgs = new ArrayList<Bitmap>();
		try {
			// Sends an empty string when no Id is stored in the config.
			data.put("student",ConfigApp.getConfig().getString("Id",""));
			data.put("sch_id",ConfigApp.getConfig().getString("schoolId",""));
			// Reads the chosen term from MainLogic three times; it must be set, because a null
			// term would throw outside the JSONException catch.
			data.put("gra_id",MainLogic.getIns().getChooseTerm().grade_id );
			data.put("cls_id",MainLogic.getIns().getChooseTerm().cls_id);
			data.put("term",MainLogic.getIns().getChooseTerm().gtm_term);
			// Turns the zero-based position into a one-based number, so position 2 sends 3.
			data.put("term_number",position+1);
			data.put("type",0);
			data.put("gfs_photo_first_remark",et1.getText().toString());
			data.put("gfs_photo_second_remark",et2.getText().toString());

			// key 0 is the first photo, key 1 the second
			Iterator<Map.Entry<Integer, Bitmap>> iter = ((Map<Integer, Bitmap>) imgList).entrySet().iterator();
			// orders and imgs grow in the same step, so orders[i] names the slot of bitmaps[i]; if
			// only img2 was picked, orders is [1] and one bitmap is sent.
			while (iter.hasNext()) {
				Map.Entry entry = iter.next();
				orders.put(entry.getKey());
				imgs.add((Bitmap)entry.getValue());
				// Each slot that is present adds its own size as strings, so a 640 by 480 bitmap
				// sends "640" and "480".
				if (Integer.parseInt(entry.getKey()+"")==0) {
					data.put("gfs_photo_first_width",((Bitmap)entry.getValue()).getWidth()+"");
					data.put("gfs_photo_first_height",((Bitmap)entry.getValue()).getHeight()+"");
				}
				if (Integer.parseInt(entry.getKey()+"")==1) {
					data.put("gfs_photo_second_width",((Bitmap)entry.getValue()).getWidth()+"");
					data.put("gfs_photo_second_height",((Bitmap)entry.getValue()).getHeight()+"");
				}
			}
			data.put("orders",orders);
			param.put("biz", "com.api.v1.grow.family.show.all.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);


		// An empty map gives a zero-length array, and only the remarks and term data are sent.
		Bitmap[] bitmaps = new Bitmap[imgs.size()];
		imgs.toArray(bitmaps);
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap("http://server.example/api",
				npList,bitmaps, "post", 1000,
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String param) {
						// The raw response is passed to onHandlerPost unchanged.
						return param;
					}

					@Override
					public void onHandlerPost(String result) {
						// The progress dialog is closed first on both the result path and the
						// error path.
						HttpUtil.disProgress();
						try {
							JSONObject object = new JSONObject(result);
							LogUtil.e("response", object.toString());
							String returnCode = object.optString("code");
							String returnMessage = object.optString("message");
							object.optJSONObject("data");
							// Only code "0" counts as success; the caller receives result code 3
							// only on that path.
							if (returnCode.equals("0")) {

								setResult(3);
								finish();
							} else {
								Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String exceptionMessage, Exception e) {

						HttpUtil.disProgress();
						e.printStackTrace();
						// A network failure is recognized only by an exact match on the error
						// text; any other message gives the generic error toast.
						if (exceptionMessage.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}

					}
				});
	}
	
}
