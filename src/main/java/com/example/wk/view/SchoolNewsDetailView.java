/*
 * Shows one school news item. The constructor inflates the layout, creates a Volley queue and
 * image loader, and colours the header from the stored "root" setting. A caller then calls
 * reqForNewsDetail with a news id, which posts a JSON request, fills the title, time, school and
 * body views, stores the photo list in the MainLogic singleton and shows the first photo scaled.
 * Back and picture taps are passed to SchoolNewsActivity as handler messages, and the queue is
 * stopped when the view leaves the window.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.example.wk.activity.SchoolNewsActivity;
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

public class SchoolNewsDetailView extends RelativeLayout implements View.OnClickListener{
	private Context context;
	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView title;
	private TextView time;
	private TextView schoolName;
	private TextView tishi;
	private TextView content;
	private ImageView picture;
	private RelativeLayout pictureLayout;
	/**
	 * Each request shows a new dialog here, and both the success and the error listener dismiss
	 * it.
	 */
	private ProgressDialog pd;
	private RequestQueue mrq;
	private AsyncBitmapLoader2 abl;
	
	public SchoolNewsDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.schoolnews_detail, this);
		
		// Each instance owns its own queue. reqForNewsDetail starts it for every request and
		// onDetachedFromWindow stops it.
		mrq=Volley.newRequestQueue(context);
		abl=new AsyncBitmapLoader2();//异步下载图片
		
		initView();
	}

	private void initView(){
		top=(RelativeLayout) findViewById(R.id.top);
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		title=(TextView) findViewById(R.id.title);
		time=(TextView) findViewById(R.id.time);
		schoolName=(TextView) findViewById(R.id.schoolName);
		pictureLayout=(RelativeLayout) findViewById(R.id.picture_layout);
		pictureLayout.setOnClickListener(this);
		picture=(ImageView) findViewById(R.id.picture);
		tishi=(TextView) findViewById(R.id.tishi);
		content=(TextView) findViewById(R.id.content);
		
		//根据学校改变背景图片
		int root=ConfigApp.getConfig().getInt("root", 0);
		// A root value other than 0, 1 or 2 matches no case, so the header and button keep the
		// backgrounds from the layout.
		switch (root) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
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
		case R.id.leftBtn://返回
			SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.TO_BACK, null);
			break;
		case R.id.picture_layout://图片集
			// Only a message is sent; the image list it refers to is whatever the last successful
			// detail response stored in MainLogic.
			SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.SHOW_IMAGE, null);
			break;
		}
		
	}

	public void reqForNewsDetail(String id) {
		pd= ProgressDialog.show(context, "", "正在加载...");
		// The body is nested: param holds the biz operation name and a data object with the news
		// id and the stored user token (an empty string if there is none). It is sent serialized
		// in the params query argument.
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		try {
			data.put("snw_id", id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.news.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr=new MyJsonObjectRequest(Request.Method.POST, "http://school-news.example/api?params="+param.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String returnCode=response.optString("code");
				String returnMessage=response.optString("message");
				JSONObject data=response.optJSONObject("data");
				// Only code "0" counts as success. Any other code shows the server message in a
				// long toast and leaves the views as they were.
				if(returnCode.equals("0")){
					title.setText(data.optString("snw_title"));
					time.setText(data.optString("snw_create_time"));
					schoolName.setText(data.optString("sch_name"));
					content.setText(data.optString("snw_content"));
					
					JSONArray pitems=data.optJSONArray("photo_items");
					if(pitems!=null&&pitems.length()>0){//有图片
						List<ImageEntity> imgs=new ArrayList<ImageEntity>();
						// Each photo item adds its snp_url in server order, so index 0 is the
						// photo shown as the cover.
						for(int i=0;i<pitems.length();i++){
							ImageEntity img=new ImageEntity();
							img.setImg(pitems.optJSONObject(i).optString("snp_url"));
							imgs.add(img);
						}
						// Replaces the shared image list in MainLogic that the SHOW_IMAGE message
						// relies on.
						MainLogic.getIns().setBigImageEntites(imgs);
						pictureLayout.setVisibility(View.VISIBLE);
						tishi.setText("图集"+pitems.length()+"张");
						// If loadBitmap returns a bitmap at once, it is scaled and shown below;
						// otherwise the callback does the same when the image arrives.
						Bitmap bitmap=abl.loadBitmap(picture, imgs.get(0).getImg(), new AsyncBitmapLoader2.ImageCallBack() {
							
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
								// Scales to 400 pixels wide and keeps the aspect ratio.
								// Multiplying before dividing keeps integer precision, so 800x600
								// gives a height of 600*400/800 = 300.
								Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 400, bitmap.getHeight()*400/bitmap.getWidth(), true);
								imageView.setImageBitmap(bmp);								
							}
						});
						if (bitmap!=null) {
							Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 400, bitmap.getHeight()*400/bitmap.getWidth(), true);
							picture.setImageBitmap(bmp);
						}
					}else{//无图片
						pictureLayout.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
				}
				pd.dismiss();
				LogUtil.e("response", response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// A timeout is checked first. Network and auth failures share one message, and
				// every other Volley error gets the generic one.
				if(error instanceof TimeoutError){
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				} else if(error instanceof NetworkError||error instanceof AuthFailureError){
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}	
			}
		});
		mrq.add(jr);
		mrq.start();	
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops this view's queue when it is detached. If the view is attached again, the queue
		// stays stopped until the next reqForNewsDetail starts it.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}
