/*
 * Shows a school's introduction: its name, last change time, text, and an image count with a
 * thumbnail of the first image. The header skin and the school come from the stored "root" role.
 * Role 0 uses MainLogic's current school and gets an edit button, while the others use the stored
 * school name and id. The reply's image URLs are written into MainLogic's shared big-image list
 * before PictureShowActivity is opened from the picture area. The editor is started for a result,
 * and result code 3 triggers a reload.
 */
package com.example.wk.activity;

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

import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolIntroductionActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView schoolname;
	private TextView rightBtn;
	private TextView time;// 发布时间
	private ImageView picture;// 图片
	private TextView tishi;
	private TextView content;// 图文介绍
	private AsyncBitmapLoader2 abl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_introduce);
		context = this;
		initView();
		abl = new AsyncBitmapLoader2();
		reqForIntroduce();
	}

	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		schoolname = (TextView) findViewById(R.id.schoolname);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);
		picture = (ImageView) findViewById(R.id.picture);
		tishi = (TextView) findViewById(R.id.tishi);
		content = (TextView) findViewById(R.id.content);
		findViewById(R.id.picture_layout).setOnClickListener(this);
		// Missing "root" defaults to 0 here, so the current school from MainLogic is shown and the
		// edit button appears. Roles 1 and 2 show the stored schoolName.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			// 展示当前学校名称，右上角显示编辑按钮
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			schoolname.setText(MainLogic.getIns().getCurSchool().getName());
			rightBtn.setVisibility(View.VISIBLE);
			break;

		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			schoolname.setText(ConfigApp.getConfig().getString("schoolName", ""));
			break;

		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			schoolname.setText(ConfigApp.getConfig().getString("schoolName", ""));
			break;
		}
	}
	/**
	 * 学校介绍接口,登录身份
	*/
	public void reqForIntroduce() {
		// Clears the shared image list first, so a failed reply or one without items leaves it
		// empty and not holding the previous images.
		MainLogic.getIns().getBigImageEntites().clear();
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Only role 0 takes the id from MainLogic's current school. Every other value,
			// including a missing one (default -1), uses the stored schoolId.
			switch (ConfigApp.getConfig().getInt("root", -1)) {

			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;

			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			
			
			param.put("biz", "com.api.v1.school.introduction.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSON envelope is sent as a single form field named params.
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://admin.appserver.example/api", npList, "post",
				new HttpResultCallback<String>() {

					// Passes the raw response text through unchanged. The parsing happens in
					// onHandlerPost.
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String result) {
						HttpUtil.disProgress();
						try {
							// A reply that is not valid JSON raises JSONException, which is caught
							// below and shown as the generic error.
							JSONObject response = new JSONObject(result);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								// Only a value of at least 10 characters is shown, cut to its
								// first 10. A 19-character timestamp shows characters 0 to 9, and
								// a shorter value leaves the label unchanged.
								if(!StringUtil.isStringEmpty(data.optString("sin_modify_time"))){
									if (data.optString("sin_modify_time").length()>=10) {
										time.setText(data.optString(
												"sin_modify_time").substring(0, 10));
									}
								}
								content.setText(data.optString("sin_content"));
								JSONArray pitems = data.optJSONArray("items");
								if (pitems != null && pitems.length() > 0) {
									List<ImageEntity> imgs = new ArrayList<ImageEntity>();
									// The position is the index in the items array, not in imgs.
									// Items with empty URLs are skipped, so URLs at 0 and 2 with
									// an empty one at 1 give two images with positions 0 and 2.
									for (int i = 0; i < pitems.length(); i++) {
										ImageEntity img = new ImageEntity();
										img.setImg(pitems.optJSONObject(i).optString("img_url"));
										img.setPosition(i);
										if(!StringUtil.isStringEmpty(img.getImg())){
											imgs.add(img);
										}
									}
									MainLogic.getIns().setBigImageEntites(imgs);
									// The count shown is the number of non-empty URLs kept.
									tishi.setText("图集" + imgs.size() + "张");
									if(imgs.size()>0){
									tishi.setVisibility(View.VISIBLE);
									// The first image is scaled to 400 pixels wide with its aspect
									// ratio kept, both when returned directly and in the callback.
									// An 800x600 bitmap becomes 400 by 400*600/800 = 300.
									Bitmap b = abl.loadBitmap(picture,
											imgs.get(0).getImg(),
											new AsyncBitmapLoader2.ImageCallBack() {
												@Override
												public void imageLoad(
														ImageView imageView,
														Bitmap bitmap) {
													Bitmap bm = Bitmap
															.createScaledBitmap(
																	bitmap,
																	400,
																	400
																			* bitmap.getHeight()
																			/ bitmap.getWidth(),
																	true);
													imageView
															.setImageBitmap(bm);
												}
											});
									if (b != null) {
										Bitmap bm = Bitmap.createScaledBitmap(b,
												400, 400 * b.getHeight()
														/ b.getWidth(), true);
										picture.setImageBitmap(bm);
									}
									}else{
										picture.setImageResource(R.drawable.icon_loading);
										tishi.setVisibility(View.GONE);
									}
								}
							} else {
								Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context,getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception e) {
						HttpUtil.disProgress();
						// Only this exact message text from HttpUtil maps to the network error
						// string. Anything else gets the generic error.
						if(error.equals("无法连接到网络，请检查您的网络环境！")){
							HttpUtil.showToast(context,getString(R.string.netwrokerror));
						}else{
							HttpUtil.showToast(context,getString(R.string.othererror));
						}
					}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;

		case R.id.rightBtn://编辑页面
			// The editor gets the currently displayed text. Request code 10005 is matched in
			// onActivityResult.
			Intent intent = new Intent(this, SchoolIntroduceSendActivity.class);//编辑页面
			intent.putExtra("content", content.getText().toString());
			startActivityForResult(intent, 10005);
			break;
			
		case R.id.picture_layout://查看大图
			// The count label is set visible when at least one image URL was kept and gone when
			// none was. Its visibility decides whether the gallery opens.
			if(tishi.getVisibility()==View.VISIBLE){
				intent = new Intent(this, PictureShowActivity.class);//查看大图页面
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor returns result code 3 after a change, and the introduction is then fetched
		// again.
		if(requestCode==10005&&resultCode==3){//返回刷新界面
			reqForIntroduce();
		}
	}
}
