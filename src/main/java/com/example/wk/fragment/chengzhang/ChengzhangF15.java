/*
 * Shows and edits one student's health record (height, weight, left vision, right vision) for the
 * chosen term. On view creation it loads three screen-sized bitmaps, then fills four text fields
 * from the health bean cached in MainLogic, or sends a "find" request when no bean is cached. The
 * edit button toggles an edit mode. Pressing it again sends a "modify" request built from the
 * field text, while the cancel button restores the cached values after a confirmation dialog.
 * Entering edit mode sends DISABLETOUCH to ChengzhangPagerActivity, and each way out sends
 * ENABLETOUCH. The cached bean is shared state: it supplies the id sent with each modify and the
 * values used to roll back the fields.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.GrowthHealthBean;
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

public class ChengzhangF15 extends ChengzhangBaseFragment implements OnClickListener {
	/**
	 * Taken from getActivity in onCreate and used for bitmap loading, toasts and string lookups,
	 * including inside the HTTP callbacks.
	 */
	private Context context;
	/**
	 * tv1 to tv4 are bound to ids tv12, tv14, tv22 and tv24 and hold height, weight, left vision
	 * and right vision in that order, matching the ghh_ keys in both requests.
	 */
	private EditText tv1;
	private EditText tv2;
	private EditText tv3;
	private EditText tv4;
	private Button editBtn;
	private Button cancelBtn;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Each bitmap is detached from its view before being recycled, so the view never holds a
		// recycled bitmap. Nulling the field makes a second pass skip it.
		r_bg07.setBackgroundDrawable(null);
		if (bg07 != null && !bg07.isRecycled()){
			bg07.recycle();
			bg07 = null;
		}
		title.setImageBitmap(null);
		if (text12 != null && !text12.isRecycled()){
			text12.recycle();
			text12 = null;
		}
		img_img_table.setImageBitmap(null);
		if (img_table != null && !img_table.isRecycled()){
			img_table.recycle();
			img_table = null;
		}
	}
	/**
	 * Views and bitmaps created in onCreateView; the bitmaps are kept in fields so onDestroy can
	 * release them.
	 */
	RelativeLayout r_bg07;
	Bitmap bg07;
	ImageView title;
	Bitmap text12;
	ImageView img_img_table;
	Bitmap img_table;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.czp15, null);
		initView(view);
		r_bg07 = (RelativeLayout)view.findViewById(R.id.r_bg07);
    	// Each image is decoded against the screen size reported by WindowUtil.
    	bg07 = BitmapUtil.getBitmapById(context, R.drawable.bg07, -1, WindowUtil.getScreenSize(getActivity()));
    	r_bg07.setBackgroundDrawable(new BitmapDrawable(bg07));
    	title = (ImageView)view.findViewById(R.id.title);
    	text12 = BitmapUtil.getBitmapById(context, R.drawable.text12, -1, WindowUtil.getScreenSize(getActivity()));
    	title.setImageBitmap(text12);
    	img_img_table = (ImageView)view.findViewById(R.id.img_img_table);
    	img_table = BitmapUtil.getBitmapById(context, R.drawable.img_table, -1, WindowUtil.getScreenSize(getActivity()));
    	img_img_table.setImageBitmap(img_table);
    	// Runs after initView because it writes the text fields and enables editBtn.
    	reqForData();
		return view;
	}
	
	private void initView(View view) {
		tv1 = (EditText) view.findViewById(R.id.tv12);
		tv2 = (EditText) view.findViewById(R.id.tv14);
		tv3 = (EditText) view.findViewById(R.id.tv22);
		tv4 = (EditText) view.findViewById(R.id.tv24);
		editBtn = (Button) view.findViewById(R.id.editBtn);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		// The "root" role decides the buttons. Role 0 hides the edit button and attaches no
		// listeners, so the page is read-only. Roles 1 and 2 wire both buttons. Any other value,
		// including the -1 default when unset, leaves the buttons without listeners.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			editBtn.setVisibility(View.GONE);
			break;
		case 1:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;
		case 2:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;

		default:
			break;
		}
		// A term whose is_now is non-zero hides the edit button for every role, so editing is only
		// offered when is_now is 0.
		if (MainLogic.getIns().getChooseTerm().is_now != 0) {
			editBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editBtn:
			// The cancel button's visibility is the mode flag. When it is visible the user is
			// editing, and this press means "done".
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				// The modify request reads the field text here, before the fields are switched
				// back to read-only.
				reqForModifyHealth();
				setEnable(tv1, false, "");
				setEnable(tv2, false, "");
				setEnable(tv3, false, "");
				setEnable(tv4, false, "");
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
			} else {
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				setEnable(tv1, true, "");
				setEnable(tv2, true, "");
				setEnable(tv3, true, "");
				setEnable(tv4, true, "");
				// Touch stays disabled on the pager activity until a done press or a confirmed
				// cancel sends ENABLETOUCH.
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			// Nothing changes until the dialog's callback runs. Then edit mode ends and all four
			// fields are reloaded from the cached bean, discarding unsaved edits.
			showCancelDialog(context, new CancelCallback() {
				@Override
				public void callback() {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					setEnable(tv1, false, "");
					setEnable(tv2, false, "");
					setEnable(tv3, false, "");
					setEnable(tv4, false, "");
					tv1.setText(MainLogic.getIns().getGrowthHealth().getHeight());
					tv2.setText(MainLogic.getIns().getGrowthHealth().getWeight());
					tv3.setText(MainLogic.getIns().getGrowthHealth().getLeft());
					tv4.setText(MainLogic.getIns().getGrowthHealth().getRight());
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses the cached bean when there is one and otherwise fetches it. editBtn is only enabled
	 * once data is shown, here or in the find response.
	 */
	public void reqForData() {
		if (MainLogic.getIns().getGrowthHealth() == null) {
			reqForHealth();
		} else {
			tv1.setText(MainLogic.getIns().getGrowthHealth().getHeight());
			tv2.setText(MainLogic.getIns().getGrowthHealth().getWeight());
			tv3.setText(MainLogic.getIns().getGrowthHealth().getLeft());
			tv4.setText(MainLogic.getIns().getGrowthHealth().getRight());
			editBtn.setEnabled(true);
		}
	}
	
	
	
	/**
	 * Posts a single "params" form field holding JSON of the form {"biz": ..., "data": {...}}.
	 * Role 0 takes the school from MainLogic's current school, and roles 1 and 2 take it from the
	 * config "schoolId". Role 2 takes the student id from the config "Id", while roles 0 and 1
	 * take it from the current growth student. Other roles send only the term.
	 */
	private void reqForHealth() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("student", MainLogic.getIns()
						.getGrowthCurStudent().getId());
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool()
						.getId());
				break;
			case 1:
				data.put("student", MainLogic.getIns()
						.getGrowthCurStudent().getId());
				data.put("sch_id", ConfigApp.getConfig().getString(
						"schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			case 2:
				data.put("student",
						ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig().getString(
						"schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;

			default:
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			param.put("biz",
					"com.api.v1.grow.health.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);

		HttpUtil.httpExecute("http://api.growth.example/api", npList, "post",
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
							String returnCode = response
									.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response
									.optJSONObject("data");
							// Code "0" is success. For example, data {"ghh_height":"120"} puts
							// "120" in tv1. If data is absent, an empty bean is still cached and
							// editing is enabled, so reqForData will not fetch again. Any other
							// code shows the server's message and caches nothing.
							if (returnCode.equals("0")) {
								GrowthHealthBean ghb = new GrowthHealthBean();
								if (data != null) {
									ghb.setHeight(data
											.optString("ghh_height"));
									ghb.setWeight(data
											.optString("ghh_weight"));
									ghb.setId(data
											.optString("ghh_id"));
									ghb.setLeft(data
											.optString("ghh_left_vision"));
									ghb.setRight(data
											.optString("ghh_right_vision"));
									tv1.setText(ghb.getHeight());
									tv2.setText(ghb.getWeight());
									tv3.setText(ghb.getLeft());
									tv4.setText(ghb.getRight());
								}
								MainLogic.getIns().setGrowthHealth(ghb);
								editBtn.setEnabled(true);
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						if (exception != null) {
							exception.printStackTrace();
						}
						// An exact match against this fixed message selects the network-error
						// toast. Any other error text gets the generic one.
						if (error.equals("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u73af\u5883\uff01")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}

				});
	}
	
	/**
	 * Only roles 1 and 2 add student, school, class and grade ids. Role 0 never reaches this
	 * because its buttons have no listeners. ghh_id comes from the cached bean, and the four
	 * values come from the fields. A progress dialog is shown here and closed in both callbacks.
	 */
	private void reqForModifyHealth() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 1:
				data.put("student", MainLogic.getIns()
						.getGrowthCurStudent().getId());
				data.put("sch_id", ConfigApp.getConfig().getString(
						"schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			case 2:
				data.put("student",
						ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig().getString(
						"schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			default:
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("ghh_id", MainLogic.getIns().getGrowthHealth()
					.getId());
			data.put("ghh_height", tv1.getText().toString());
			data.put("ghh_weight", tv2.getText().toString());
			data.put("ghh_left_vision", tv3.getText()
					.toString());
			data.put("ghh_right_vision",
					tv4.getText().toString());
			param.put("biz",
					"com.api.v1.grow.health.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));

		HttpUtil.httpExecute("http://api.growth.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response
									.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response
									.optJSONObject("data");
							// On success the cached bean takes the returned ghh_id and the
							// submitted field values, so a later cancel restores what was saved.
							if (returnCode.equals("0")) {
								MainLogic.getIns().getGrowthHealth()
										.setId(data.optString("ghh_id"));
								MainLogic.getIns().getGrowthHealth()
										.setHeight(tv1.getText().toString());
								MainLogic.getIns().getGrowthHealth()
										.setWeight(tv2.getText().toString());
								MainLogic.getIns().getGrowthHealth()
										.setLeft(tv3.getText().toString());
								MainLogic.getIns().getGrowthHealth()
										.setRight(tv4.getText().toString());
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
								tv1.setText(MainLogic.getIns().getGrowthHealth()
										.getHeight());
								tv2.setText(MainLogic.getIns().getGrowthHealth()
										.getWeight());
								tv3.setText(MainLogic.getIns().getGrowthHealth()
										.getLeft());
								tv4.setText(MainLogic.getIns().getGrowthHealth()
										.getRight());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tv1.setText(MainLogic.getIns().getGrowthHealth()
									.getHeight());
							tv2.setText(MainLogic.getIns().getGrowthHealth()
									.getWeight());
							tv3.setText(MainLogic.getIns().getGrowthHealth()
									.getLeft());
							tv4.setText(MainLogic.getIns().getGrowthHealth()
									.getRight());
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u73af\u5883\uff01")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
						tv1.setText(MainLogic.getIns().getGrowthHealth()
								.getHeight());
						tv2.setText(MainLogic.getIns().getGrowthHealth()
								.getWeight());
						tv3.setText(MainLogic.getIns().getGrowthHealth()
								.getLeft());
						tv4.setText(MainLogic.getIns().getGrowthHealth()
								.getRight());
					}

				});
	}
}
