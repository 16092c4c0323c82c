/*
 * Shows a teacher's text for the chosen term in a single field and fetches it from the server each
 * time the fragment starts. onCreateView inflates the layout, finds the field and loads the
 * background bitmap. onStart then calls reqForJiYu, whose callback writes data.gta_content into
 * the field, or shows a toast when the reply has a bad code, cannot be parsed or the request
 * fails. The background bitmap is recycled in onDestroy.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长手册 老师寄语
 */
public class ChengzhangF3 extends ChengzhangBaseFragment implements View.OnClickListener {

	private TextView tv1;
	private TextView tv2;
	private TextView tv3;

	
	private ImageView headPhoto;
	private ImageView photoBg;
	private ScrollView scroll;

	
	private EditText et;

	
	RelativeLayout r_bg13;

	
	/**
	 * Screen-sized background bitmap, held here and recycled in onDestroy after the layout stops
	 * referencing it.
	 */
	Bitmap bg13;
	
	private Context context;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The background is cleared before the bitmap is recycled so the layout does not draw a
		// recycled bitmap; the checks skip the recycle when the bitmap is absent or already
		// recycled.
		r_bg13.setBackgroundDrawable(null);
		
		if (bg13 != null && !bg13.isRecycled()) {
			bg13.recycle();
			bg13 = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.czp3, null);
		this.initView(v);

		r_bg13 = (RelativeLayout)v.findViewById(R.id.r_bg13);
		bg13 = BitmapUtil.getBitmapById(context, R.drawable.bg13, -1, WindowUtil.getScreenSize(this.getActivity()));
		r_bg13.setBackgroundDrawable(new BitmapDrawable(bg13));
		
		return v;
	}

	private void initView(View v) {
		et = (EditText)v.findViewById(R.id.content);
	}

	@Override
	public void onStart() {
		// Making the request in onStart means et already exists from onCreateView, and the text is
		// fetched again every time the fragment starts.
		super.onStart();
		this.reqForData();
	}

	

	@Override
	public void onClick(View v) {
	}

	private void reqForData() {
		this.reqForJiYu();
	}
	
	// 请求数据
	private void reqForJiYu() {
		JSONObject params = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Root 0 takes the school id from the current school in MainLogic; every other value,
			// including -1 when root is unset, uses the stored schoolId.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;

			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}
			// Only the school and the term are sent; no class or page number is part of this
			// query.
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			
			params.put("biz", "com.api.v1.grow.teacher.advice.find");
			params.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				params.toString());
		npList.add(bn);

		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}
					
					@Override
					public void onHandlerPost(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							LogUtil.e("response", obj.toString());
							String returnCode = obj.optString("code");
							String returnMessage = obj.optString("message");
							JSONObject data = obj.optJSONObject("data");
							// Code "0" with a data object replaces the field text with
							// gta_content; if the key is missing, optString gives an empty string.
							if (returnCode.equals("0")) {
								if (data != null) {
									et.setText(data.optString("gta_content"));
								}
							} else {
								// Any other code shows the server's message and leaves the field
								// as it was.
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
					public void onError(String errorMessage, Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
						// Only an exact match with the fixed connection-failure message gets the
						// network toast; every other error gets the generic one.
						if (errorMessage
								.equals("无法连接到网络，请检查您的网络环境！")) {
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
