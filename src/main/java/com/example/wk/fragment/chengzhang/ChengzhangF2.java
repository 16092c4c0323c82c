/*
 * Shows the school introduction text. onStart calls reqForData each time the fragment starts. If
 * MainLogic holds no school info yet, it posts an introduction "find" request; otherwise setData
 * puts the cached description into content. A successful response is turned into a Schools object
 * holding the description, a first image URL and the list of non-empty image URLs. That object is
 * cached in MainLogic and then displayed. Bitmaps are decoded in onCreateView and released in
 * onDestroy by clearing each view first.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.bean.Schools;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园风采
 * 
 */
public class ChengzhangF2 extends ChengzhangBaseFragment implements
		View.OnClickListener {
	/**
	 * Set from getActivity in onCreate and used later for decoding bitmaps and for toasts.
	 */
	private Context context;

	private TextView content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	Bitmap bg04;
	Bitmap text15;
	Bitmap icon_flw;
  ImageView title;
	ImageView img_icon_flw;
  RelativeLayout r_bg04;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on onCreateView having bound every view, since none of them is null-checked here.
		r_bg04.setBackgroundDrawable(null);
		if(bg04!=null&&!bg04.isRecycled()){
			bg04.recycle();
			bg04=null;
		}

	    title.setImageBitmap(null);
	    if(text15!=null&&!text15.isRecycled()){
	    	text15.recycle();
	    	text15=null;
	     }

	    img_icon_flw.setImageBitmap(null);
	    if(icon_flw!=null&&!icon_flw.isRecycled()){
	    	icon_flw.recycle();
	    	icon_flw=null;
	     }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.czp2, null);
		initView(v);
		
		  r_bg04=(RelativeLayout) v.findViewById(R.id.r_bg04);
			bg04=BitmapUtil.getBitmapById(context,  R.drawable.bg04, -1,WindowUtil.getScreenSize(getActivity()));
			r_bg04.setBackgroundDrawable(new BitmapDrawable(bg04));
		   title=(ImageView) v.findViewById(R.id.title);
		   text15=BitmapUtil.getBitmapById(context, R.drawable.text16 , -1,WindowUtil.getScreenSize(getActivity()));
		   title.setImageBitmap(text15);		 

		   img_icon_flw=(ImageView) v.findViewById(R.id.img_icon_flw);
		   icon_flw=BitmapUtil.getBitmapById(context, R.drawable.icon_flw , -1,WindowUtil.getScreenSize(getActivity()));
		   img_icon_flw.setImageBitmap(icon_flw);

		return v;
	}
	
	private void initView(View v) {
		content = (TextView) v.findViewById(R.id.content);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		reqForData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	private void reqForData(){
		// A null cache triggers the request. Once a response has been cached, later starts reuse
		// it without another request.
		if(MainLogic.getIns().getGrowthSchoolInfo() == null){
			reqForSchoolInfo();
		}else{
			setData();
		}
	}
	
	private void setData(){
		// Only reached when the cache is non-null: either reqForData checked it, or the callback
		// stored it just before.
		content.setText(MainLogic.getIns().getGrowthSchoolInfo().getDesc());
	}
	
	/**
	 *	获取学校简介
	 */
	private void reqForSchoolInfo(){
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// With root 0, the school id comes from MainLogic's current school. Any other root,
			// including the -1 default, uses the "schoolId" config value.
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

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);

		HttpUtil.httpExecute("http://api.server.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if(data != null){
									// Built only when the code is "0" and "data" is present.
									// Otherwise nothing is cached and the next onStart requests
									// again.
									Schools sc = new Schools();
									sc.setDesc(data.optString("sin_content"));
									JSONArray array = data.optJSONArray("items");
									List<String> urlList = new ArrayList<String>();
									// The loop condition also guards against a missing "items"
									// array, which leaves urlList empty.
									for (int i = 0; array != null && i < array.length(); i++) {
										// bg is taken only from item 0, and only when its img_url
										// is non-empty. For example, items with URLs "", "a", "b"
										// leave bg unset and give bgs ["a","b"].
										if(!StringUtil.isStringEmpty(array.optJSONObject(i).optString("img_url")) && i == 0){
											sc.setBg(array.optJSONObject(i).optString("img_url"));
										}
										if(!StringUtil.isStringEmpty(array.optJSONObject(i).optString("img_url"))){
											urlList.add(array.optJSONObject(i).optString("img_url"));
										}
									}
									sc.setBgs(urlList);
									// Stores the cache before setData, because setData reads the
									// text back from MainLogic.
									MainLogic.getIns().setGrowthSchoolInfo(sc);
									setData();
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							// A malformed response body also shows the generic othererror toast.
							e.printStackTrace();
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}

					}

					@Override
					public void onError(String error, Exception e) {
						if(e != null){
							e.printStackTrace();
						}
						// An exact match on this fixed message selects netwrokerror. Every other
						// error shows othererror, and nothing is cached.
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
