/*
 * Loads one school news item by the "id" intent extra each time the screen resumes, and shows its
 * title, date, school name, text and first photo. The request JSON is put into the URL query and
 * sent through a Volley queue that this screen owns; both listeners dismiss the progress dialog.
 * On success the photo URLs are also handed to MainLogic before the picture area is shown. The
 * "root" config value picks the header colours and decides whether the edit button, which opens
 * SchoolNewsModifyActivity with the same id, is visible.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsDetailActivity extends BaseActivity implements View.OnClickListener {
	Intent intent;
	private TextView title,time,schoolName,tishi,content,rightBtn;
	private ImageView picture;
	private RequestQueue mrq;
	private ProgressDialog pd;
	private ImageButton leftBtn;
	private Context context;
	private RelativeLayout top,pictureLayout;
	private AsyncBitmapLoader2 abl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.schoolnews_detail);
		// A queue per screen; onDestroy stops it so queued requests are not sent after the screen
		// is gone.
		mrq = Volley.newRequestQueue(context);
		abl = new AsyncBitmapLoader2();
		initView();
	}
	@Override
	protected void onResume() {
		// Requested on every resume, not only on create, so coming back from the edit screen
		// reloads the changed item.
		reqForNewsDetail(getIntent().getStringExtra("id"));
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mrq.stop();
		super.onDestroy();
	}
	private void initView(){
		top = (RelativeLayout)findViewById(R.id.top);
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		time = (TextView)findViewById(R.id.time);
		schoolName = (TextView)findViewById(R.id.schoolName);
		pictureLayout = (RelativeLayout)findViewById(R.id.picture_layout);
		pictureLayout.setOnClickListener(this);
		picture = (ImageView)findViewById(R.id.picture);
		tishi = (TextView)findViewById(R.id.tishi);
		content = (TextView)findViewById(R.id.content);
		rightBtn = (TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		// Only root 0 makes the edit button visible; values other than 0, 1 and 2 keep the
		// layout's own backgrounds.
		switch(ConfigApp.getConfig().getInt("root",0)){
			case 0:
				top.setBackgroundResource(R.drawable.ld_topbg);
				leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
				rightBtn.setVisibility(View.VISIBLE);
				break;
			case 1:
				top.setBackgroundResource(R.drawable.a2_bg1);
				leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
				break;
			case 2:
				top.setBackgroundResource(R.drawable.bg_top);
				leftBtn.setBackgroundResource(R.drawable.topbtn_red);
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			intent = new Intent(context,SchoolNewsModifyActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		case R.id.picture_layout:
			// No extras are passed; the photo list set through MainLogic in the response handler
			// is the only data prepared for this screen.
			intent = new Intent(this, PictureShowActivity.class);
			startActivity(intent);
			break;
		}
	}
	public void reqForNewsDetail(String id){
		// Shown before the request is built; each response and error path calls dismiss on it.
		pd = ProgressDialog.show(context, "",  "正在加载...");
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
		// The whole param JSON is appended as a query value, and the request body is null even
		// though the method is POST.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://api.example/api?params=" + param.toString(),null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// optString gives an empty string for a missing code, so a reply without
						// one goes to the toast branch.
						if (returnCode.equals("0")) {
							title.setText(data.optString("snw_title"));
							String createTime = data.optString("snw_create_time");
							// Keeps only the first 10 characters, so a 19-character timestamp
							// shows its leading 10; shorter values are shown whole.
							time.setText(createTime.length() > 10 ? createTime.substring(0, 10) : createTime);
							schoolName.setText(data.optString("sch_name"));
							content.setText(data.optString("snw_content"));
							JSONArray pitems = data.optJSONArray("photo_items");
							if (pitems!=null && pitems.length()>0) {
								List<ImageEntity> imgs = new ArrayList<ImageEntity>();
								for (int i = 0; i < pitems.length(); i++) {
									ImageEntity img = new ImageEntity();
									img.setImg(pitems.optJSONObject(i).optString("snp_url"));
									imgs.add(img);
								}
								// Every URL is stored in order, but only the first one is drawn
								// here.
								MainLogic.getIns().setBigImageEntites(imgs);
								pictureLayout.setVisibility(View.VISIBLE);
								tishi.setText("图集"+pitems.length()+"张");
								// The code handles both outcomes: a non-null return is scaled and
								// shown at once, and the callback scales a bitmap that arrives
								// later.
								Bitmap bitmap = abl.loadBitmap(picture,
										imgs.get(0).getImg(),
										new AsyncBitmapLoader2.ImageCallBack() {
											@Override
											public void imageLoad(
													ImageView imageView,
													Bitmap bitmap) {
												// Width is fixed at 400 and height keeps the aspect
												// ratio; multiplying before dividing keeps integer
												// precision, so 800×600 gives 300×400 → 400 wide,
												// 300 high.
												Bitmap bitmap2 = Bitmap
														.createScaledBitmap(
																bitmap,
																400,
																bitmap.getHeight()
																		* 400
																		/ bitmap.getWidth(),
																true);
												imageView
														.setImageBitmap(bitmap2);
											}
										});
								if (bitmap != null) {
									Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 400,
											 bitmap.getHeight() * 400 / bitmap.getWidth(), true);
									picture.setImageBitmap(bitmap2);
								}
							}else {
								pictureLayout.setVisibility(View.GONE);
							}
						}else {
							// The server's message text is shown as it is.
							Toast.makeText(context, returnMessage , Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Timeouts, network or auth failures, and all other errors each map to
						// their own string resource.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
						}
						else if (error instanceof NetworkError || error instanceof AuthFailureError) {
							HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
						}else {
							HttpUtil.showToast(context, getResources().getString(R.string.othererror));
						}
					}
				});
		mrq.add(jr);
		mrq.start();
	}
}
