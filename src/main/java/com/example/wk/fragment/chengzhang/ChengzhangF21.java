/*
 * Shows and edits one numbered term-goal page of the growth pages, where the two editable fields
 * hold the c_title and c_content of a TermGoalBean fetched from the server for the chosen term and
 * page number. onCreateView loads the background bitmaps, sets up the views through initView and
 * fires reqForGoal, whose callback fills both the bean and the fields. The edit button toggles an
 * editing state that is marked by the cancel button's visibility. Finishing an edit posts the
 * field text through reqForModifyHolidayPlan, while cancelling restores the text from the bean.
 * The bean is the shared copy of the last saved values that every rollback reads back.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.TermGoalBean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 成长页 学期目标
public class ChengzhangF21 extends ChengzhangBaseFragment implements View.OnClickListener {
	
	/**
	 * Fields that show the goal's c_title and c_content and take new text while in editing mode.
	 */
	private EditText tv1;
	private EditText tv2;
	private TextView tv0;
	private Button editBtn;
	private Button cancelBtn;
	
	RelativeLayout r_bg21;
	ImageView title;
	
	Bitmap bg21;
	Bitmap tv1bg;
	Bitmap tv2bg;
	Bitmap text21;
	
	/**
	 * Last values loaded from or accepted by the server; a cancel or a failed save copies its
	 * c_title and c_content back into the fields, and the save request reads its id, g_title and
	 * g_content.
	 */
	private TermGoalBean tgb;
	/**
	 * Zero-based page index; the server request and the label both use position + 1.
	 */
	private int position;
	
	private Context context;
	
	public ChengzhangF21() {
		this.tgb = new TermGoalBean();
	}

	/**
	 * Stores position in the arguments bundle as well as in the field, because onCreate reads it
	 * back from there; the bean is kept only in the field.
	 */
	public ChengzhangF21(int position, TermGoalBean tgb) {
		this.tgb = tgb;
		this.position = position;
		setArguments(new Bundle());
		getArguments().putInt("position", position);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the field with the argument value, so the index passed to the two-argument
		// constructor is what the rest of the code uses.
		position = getArguments().getInt("position");
		context = getActivity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The background is cleared before its bitmap is recycled so the view does not draw a
		// recycled bitmap; the isRecycled checks keep a bitmap from being recycled twice.
		r_bg21.setBackgroundDrawable(null);
		if (bg21 != null && !bg21.isRecycled()) {
			bg21.recycle();
			bg21 = null;
		}
		tv1.setBackgroundDrawable(null);
		if (tv1bg != null && !tv1bg.isRecycled()) {
			tv1bg.recycle();
			tv1bg = null;
		}
		if (tv2bg != null && !tv2bg.isRecycled()) {
			tv2bg.recycle();
			tv2bg = null;
		}
		
		title.setImageBitmap(null);
		if (text21 != null && !text21.isRecycled()) {
			text21.recycle();
			text21 = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initView has to run before the backgrounds are set, because it is where tv1 and tv2 are
		// looked up.
		View v = inflater.inflate(R.layout.czp21, null);
		this.initView(v);
		r_bg21 = (RelativeLayout)v.findViewById(R.id.r_bg21);
		bg21 = BitmapUtil.getBitmapById(context, R.drawable.bg21, -1, WindowUtil.getScreenSize(this.getActivity()));
		r_bg21.setBackgroundDrawable(new BitmapDrawable(bg21));
		
		tv1bg = BitmapUtil.getBitmapById(context, R.drawable.text1_zt2, -1, WindowUtil.getScreenSize(this.getActivity()));
		tv1.setBackgroundDrawable(new BitmapDrawable(tv1bg));
		tv2bg = BitmapUtil.getBitmapById(context, R.drawable.text2_zt2, -1, WindowUtil.getScreenSize(this.getActivity()));
		tv2.setBackgroundDrawable(new BitmapDrawable(tv2bg));
		
		title = (ImageView)v.findViewById(R.id.title);
		text21 = BitmapUtil.getBitmapById(context, R.drawable.text_top20, -1, WindowUtil.getScreenSize(this.getActivity()));
		title.setImageBitmap(text21);
				
		this.reqForData();
		return v;
	}
	
	private void initView(View v) {
		int num = position + 1;
		tv1 = (EditText)v.findViewById(R.id.tv1);
		tv2 = (EditText)v.findViewById(R.id.tv2);
		tv0 = (TextView)v.findViewById(R.id.tv0);
		// For position 0 the label reads 第    1    期.
		tv0.setText("第    " + num + "    期");
		editBtn = (Button)v.findViewById(R.id.editBtn);
		cancelBtn = (Button)v.findViewById(R.id.cancelBtn);
		// Root 1 is the only value that wires the edit and cancel listeners; roots 0 and 2 hide
		// the edit button, and any other value leaves the button visible but with no listener.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			editBtn.setVisibility(View.GONE);
			tv1.setHint("还没有内容哦");
			tv2.setHint("还没有内容哦");
			break;
		case 1:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			tv1.setHint("点击编辑后输入");
			tv2.setHint("点击编辑后输入");
			break;
		case 2:
			editBtn.setVisibility(View.GONE);
			tv1.setHint("还没有内容哦");
			tv2.setHint("还没有内容哦");
			break;
		}
		// This check runs after the root switch, so a term whose is_now is not 0 hides the edit
		// button even for root 1.
		if (MainLogic.getIns().getChooseTerm().is_now != 0) { // 如果选中的不是当前的学期, 则去掉编辑按键
			editBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel button's visibility serves as the editing flag: visible means the fields are
		// being edited, so the next press finishes and saves.
		case R.id.editBtn:
			// 编辑按键的点击事件
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);
				// The save is sent with the current field text; its callback then either commits
				// that text to tgb or puts the old text back.
				this.reqForModifyHolidayPlan();
				
				// Touch on the pager activity is enabled again once editing ends, after being
				// disabled when editing began.
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				

				setEnable(tv1, false, "");
				setEnable(tv2, false, "");
			}
			else {
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);

				setEnable(tv1, true, "");
				setEnable(tv2, true, "");
				
				// DISABLETOUCH goes to the pager activity's handler for the whole editing phase
				// and is matched by ENABLETOUCH on finish or on a confirmed cancel.
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			// 取消按键的点击事件
			this.showCancelDialog(context, new CancelCallback() {
				
				@Override
				public void callback() {
					// Runs only after the cancel dialog confirms; it leaves editing mode and rolls
					// the fields back to the bean's saved c_title and c_content.
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					setEnable(tv1, false, "");
					setEnable(tv2, false, "");
					tv1.setText(tgb.getC_title());
					tv2.setText(tgb.getC_content());
					
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});
			break;
		}
	}
	
	/**
	 * Public entry point that loads the page data by requesting the goal.
	 */
	public void reqForData() {
		this.reqForGoal();
	}
	
	private void reqForGoal() {
		JSONObject params = new JSONObject();
		
		JSONObject data = new JSONObject();
		
		try {
			// Only the source of sch_id differs: root 0 takes the current school from MainLogic,
			// roots 1 and 2 take the stored schoolId, and any other root sends no sch_id.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			case 1:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			case 2:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			// gtg_number is the one-based page number, so position 2 sends 3.
			data.put("gtg_number", position + 1);
			
			params.put("biz", "com.api.v1.grow.term.goal.find");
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
							// Only code "0" counts as success; any other code shows the server
							// message and leaves the fields untouched.
							if (returnCode.equals("0")) {
								if (data != null) {
									JSONArray itemArray = data
											.optJSONArray("items");
									List<TermGoalBean> termGoalList = new ArrayList<TermGoalBean>();
									if (itemArray != null
											&& itemArray.length() > 0) {
										// Each item writes into the same bean and the same fields,
										// so when there are several items the last one's values
										// are what remain.
										for (int i = 0; i < itemArray.length(); i++) {
											JSONObject item = itemArray
													.optJSONObject(i);
											tgb.setId(item
													.optString("gtg_id"));
											tgb.setG_content(item
													.optString("g_content"));
											tgb.setG_title(item
													.optString("g_title"));
											tgb.setC_content(item
													.optString("c_content"));
											tgb.setC_title(item
													.optString("c_title"));
											
											tv1.setText(tgb.getC_title());
											tv2.setText(tgb.getC_content());
										}
									}
									// The edit button is enabled after any successful reply that
									// has a data object, even when items is empty or missing.
									editBtn.setEnabled(true);
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
					
					@Override
					public void onError(String errorMessage, Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
						// The error text is compared exactly against the fixed connection-failure
						// message to pick the network toast; any other text gets the generic
						// toast.
						if (errorMessage.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
				});
	}
	
	private void reqForModifyHolidayPlan() {
		JSONObject params = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The modify request carries the class, grade, school, student and term ids, the page
			// number, the bean's gtg_id and goal text, and the current field text as the new
			// c_title and c_content.
			data.put("cls_id", ConfigApp.getConfig().getString("classId",""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("student", ConfigApp.getConfig().getString("Id",""));
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			
			data.put("number", position + 1);
			data.put("gtg_id", tgb.getId());
			data.put("c_title", tv1.getText().toString());
			data.put("c_content", tv2.getText().toString());
			data.put("g_title", tgb.getG_title());
			data.put("g_content", tgb.getG_content());
			
			params.put("biz", "com.api.v1.grow.term.goal.modify");
			params.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				params.toString());
		npList.add(bn);

		// The progress dialog shown here is dismissed first in both onHandlerPost and onError.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String result) {
						HttpUtil.disProgress();
						try {
							JSONObject obj = new JSONObject(result);
							LogUtil.e("response", obj.toString());
							String returnCode = obj.optString("code");
							String returnMessage = obj.optString("message");
							JSONObject data = obj.optJSONObject("data");
							if (returnCode.equals("0")) {

								// On success the field text becomes the new saved state, so a
								// later cancel restores it rather than the older values.
								tgb.setC_title(tv1.getText().toString());
								tgb.setC_content(tv2.getText().toString());

							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
								// A refused save, like an unparsable reply or a request error,
								// puts the last saved values back into the fields.
								tv1.setText(tgb.getC_title());
								tv2.setText(tgb.getC_content());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tv1.setText(tgb.getC_title());
							tv2.setText(tgb.getC_content());
						}
					}
					
					@Override
					public void onError(String errorMessage, Exception e) {
						HttpUtil.disProgress();
						if (e != null) {
							e.printStackTrace();
						}
						if (errorMessage.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
						tv1.setText(tgb.getC_title());
						tv2.setText(tgb.getC_content());
					}
				});
	}
}
