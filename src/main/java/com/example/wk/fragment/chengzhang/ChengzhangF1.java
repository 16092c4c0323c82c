/*
 * Shows a school album page. onCreateView inflates the layout and decodes three bitmaps, and
 * onDestroy unhooks and recycles them. onStart calls reqForData, which uses the Schools object
 * cached in MainLogic when there is one. Otherwise it posts a request, parses the reply into a
 * Schools object, caches it and then fills the views. setData shows the first image and a picture
 * count. Tapping the image area stores the URL list as ImageEntity objects in MainLogic, then
 * starts PictureShowActivity2.
 */
package com.example.wk.fragment.chengzhang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.PictureShowActivity2;
import com.example.wk.bean.ImageEntity;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengzhangF1 extends ChengzhangBaseFragment implements
		View.OnClickListener {

	private ImageView imgview11;
	private RelativeLayout rel1;
	private TextView content;
	/**
	 * Taken from getActivity() in onCreate and used for bitmap decoding, Toasts, Picasso and the
	 * intent, so onCreate must run before the other callbacks use it.
	 */
	private Context context;

	/**
	 * The three bitmaps below belong to this fragment: onCreateView creates them and onDestroy
	 * recycles them and sets each field to null.
	 */
	Bitmap bg001;
	RelativeLayout r_bg001;
	private ImageView img_bg_sth;
	Bitmap bg_sth;
	private ImageView title;
	Bitmap text15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each view drops its bitmap before that bitmap is recycled, so no view is left holding a
		// recycled bitmap.
		r_bg001.setBackgroundDrawable(null);
		if (null != bg001 && !bg001.isRecycled()) {
			bg001.recycle();
			bg001 = null;
		}
		img_bg_sth.setImageBitmap(null);
		if (null != bg_sth && !bg_sth.isRecycled()) {
			bg_sth.recycle();
			bg_sth = null;
		}
		title.setImageBitmap(null);
		if (null != text15 && !text15.isRecycled()) {
			text15.recycle();
			text15 = null;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;

		view = inflater.inflate(R.layout.czp1, null);
		initView(view);
		r_bg001 = (RelativeLayout) view
				.findViewById(R.id.r_bg001);
		// Each decoded bitmap is also kept in a field, because onDestroy can reach it only through
		// that field.
		bg001 = BitmapUtil.getBitmapById(context, R.drawable.bg001, -1,
				WindowUtil.getScreenSize(getActivity()));
		r_bg001.setBackgroundDrawable(new BitmapDrawable(bg001));

		img_bg_sth = (ImageView) view.findViewById(R.id.img_bg_sth);
		bg_sth = BitmapUtil.getBitmapById(context, R.drawable.bg_sth, -1,
				WindowUtil.getScreenSize(getActivity()));
		img_bg_sth.setImageBitmap(bg_sth);

		title = (ImageView) view.findViewById(R.id.title);

		text15 = BitmapUtil.getBitmapById(context, R.drawable.text15, -1,
				WindowUtil.getScreenSize(getActivity()));
		title.setImageBitmap(text15);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, but once the school info is cached, only setData runs and no
		// request is sent.
		reqForData();
	}

	private void initView(View view) {
		imgview11 = (ImageView) view.findViewById(R.id.schoolImg1);
		content = (TextView) view.findViewById(R.id.content);

		rel1 = (RelativeLayout) view.findViewById(R.id.schoolImgRel1);
		rel1.setOnClickListener(this);
	}

	public void reqForData() {
		// A null cache means no successful response has been stored yet, so the data is fetched;
		// otherwise the cached object is shown directly.
		if (MainLogic.getIns().getGrowthSchoolInfo() == null)
			reqForSchoolInfo();
		else
			setData();
	}

	/**
	 * 获取学校相册信息
	 */
	private void reqForSchoolInfo() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// A root value of 0 takes the school id from MainLogic's current school. Any other
			// value, including the default -1 when the key is missing, uses the stored schoolId
			// string.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			default:
				data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			param.put("biz", "com.api.v1.school.introduction.find");
			param.put("data", data);
		} catch (JSONException e) {
			// If building the JSON fails, the exception is only printed and the request is still
			// sent with whatever param holds.
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		// onResult passes the raw body through unchanged, and onHandlerPost then parses it.
		HttpUtil.httpExecute("https://admin.school-api.example/api", npList, "post",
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
							// Only code "0" counts as success. If data is null the reply is
							// ignored, and any other code shows the server's message in a Toast.
							if (returnCode.equals("0")) {// 请求成功
								if (data != null) {
									Schools sc = new Schools();
									sc.setDesc(data.optString("sin_content"));
									JSONArray array = data
											.optJSONArray("items");
									List<String> urlList = new ArrayList<String>();
									// Only the first item can set the background, and only if its
									// img_url is non-empty. For example, items with img_url "",
									// "a", "b" leave bg unset and give urlList [a, b].
									for (int i = 0; array != null && i < array.length(); i++) {
										if (!StringUtil
												.isStringEmpty(array
														.optJSONObject(i)
														.optString("img_url")))
											if (i == 0)
												sc.setBg(array
														.optJSONObject(i)
														.optString("img_url"));
										if (!StringUtil
												.isStringEmpty(array
														.optJSONObject(i)
														.optString("img_url")))
											urlList.add(array.optJSONObject(i)
													.optString("img_url"));
									}
									sc.setBgs(urlList);
									// The object is cached before setData runs, because setData
									// reads it back from MainLogic.
									MainLogic.getIns().setGrowthSchoolInfo(sc);
									setData();
								}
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
						if (exception != null)
							exception.printStackTrace();
						// The exact error text is compared to choose between the network-error
						// message and the generic one.
						if (error.equals("无法连接到网络，请检查您的网络环境！"))
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						else
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
					}
				});
	}

	private void setData() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
		// An empty background URL falls back to the bundled loading icon.
		if (!StringUtil.isStringEmpty(MainLogic
				.getIns().getGrowthSchoolInfo().getBg())) {
			Picasso.with(context)
					.load(MainLogic.getIns().getGrowthSchoolInfo().getBg())
					.into(imgview11);
		} else {
			Picasso.with(context).load(R.drawable.icon_loading)
					.into(imgview11);
		}
		// The count label is hidden when there are no URLs; three URLs, for example, show "3张图".
		if(MainLogic.getIns().getGrowthSchoolInfo().getBgs().size()==0){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(new StringBuilder(String.valueOf(MainLogic.getIns().getGrowthSchoolInfo()
					.getBgs().size())).append("张图").toString());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schoolImgRel1:
			// A tap before any school info is cached is ignored.
			if (MainLogic.getIns().getGrowthSchoolInfo() == null)
				break;
			List<ImageEntity> list = new ArrayList<ImageEntity>();
			for (String s : MainLogic.getIns().getGrowthSchoolInfo()
					.getBgs()) {
				ImageEntity entity = new ImageEntity();
				entity.setImg(s);
				list.add(entity);
			}
			// The list is handed over through MainLogic rather than through the intent.
			MainLogic.getIns().setBigImageEntites(list);
			Intent intent = new Intent(context, PictureShowActivity2.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
