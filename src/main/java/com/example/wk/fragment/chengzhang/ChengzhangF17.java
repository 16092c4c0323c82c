/*
 * Shows one page of a growth-record pager: a holiday wish and a holiday plan inside decorated
 * backgrounds. onCreateView decodes five screen-sized bitmaps, wires the two text fields and the
 * edit/cancel buttons, then fetches the saved plan from the server. MainLogic holds the last
 * confirmed wish and plan, which the cancel and failed-save paths restore into the fields. Editing
 * is a two-click toggle: the first click unlocks the fields and sends DISABLETOUCH to the pager
 * activity; the second saves and sends ENABLETOUCH. onDestroy detaches and recycles the bitmaps
 * that onCreateView created.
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
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bitmap fields keep each decoded image reachable so onDestroy can recycle the same instance its
 * view displays.
 */
public class ChengzhangF17 extends ChengzhangBaseFragment implements View.OnClickListener {
	private Context context;
	ImageView title; // 标题图片
	ImageView trees; // 树木背景
	ImageView img_icon_hot; // 热气球背景
	RelativeLayout r_bg05; // 正文背景
	RelativeLayout r_bg_box; // 文本内容背景
	Bitmap bg05; // 正文背景
	Bitmap bg_box; // 文本内容背景
	Bitmap text11; // 标题图片
	Bitmap bg_box02; // 树木背景
	Bitmap icon_hot; // 热气球背景
	private Button editBtn; // 编辑
	private Button cancelBtn; // 取消
	private EditText tv1; // 孩子愿望
	private EditText tv2; // 假期安排

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for toasts, dialogs and bitmap decoding in the network callbacks, which run after
		// onCreate.
		context = getActivity();
	}

	@Override
	public void onDestroy() {
		// Assumes onCreateView has run, since every view field is dereferenced below without a
		// null check.
		super.onDestroy();

		// 正文背景
		r_bg05.setBackgroundDrawable(null);
		if (bg05 != null && !bg05.isRecycled()) {
			bg05.recycle();
			bg05 = null;
		}

		// 文本内容背景
		r_bg_box.setBackgroundDrawable(null);
		if (bg_box != null && !bg_box.isRecycled()) {
			bg_box.recycle();
			bg_box = null;
		}

		// 标题
		title.setImageBitmap(null);
		if (text11 != null && !text11.isRecycled()) {
			text11.recycle();
			text11 = null;
		}

		// 树木背景
		trees.setImageBitmap(null);
		if (bg_box02 != null && !bg_box02.isRecycled()) {
			bg_box02.recycle();
			bg_box02 = null;
		}

		// 热气球背景
		img_icon_hot.setImageBitmap(null);
		if (icon_hot != null && !icon_hot.isRecycled()) {
			icon_hot.recycle();
			icon_hot = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null parent, so the root's layout params come from the caller rather
		// than the container.
		View v = inflater.inflate(R.layout.czp17, null);
		initView(v);

		// 正文背景
		r_bg05 = (RelativeLayout) v.findViewById(R.id.r_bg05);
		// Each image is decoded against the current screen size and handed to its view; the -1
		// argument is passed unchanged to BitmapUtil.
		bg05 = BitmapUtil.getBitmapById(context,
				R.drawable.bg05, -1, WindowUtil.getScreenSize(getActivity()));
		r_bg05.setBackgroundDrawable(new BitmapDrawable(bg05));

		// 文本内容背景
		r_bg_box = (RelativeLayout) v.findViewById(R.id.r_bg_box);
		bg_box = BitmapUtil.getBitmapById(context,
				R.drawable.bg_box, -1, WindowUtil.getScreenSize(getActivity()));
		r_bg_box.setBackgroundDrawable(new BitmapDrawable(bg_box));

		// 标题
		title = (ImageView) v.findViewById(R.id.title);
		text11 = BitmapUtil.getBitmapById(context,
				R.drawable.text11, -1, WindowUtil.getScreenSize(getActivity()));
		title.setImageBitmap(text11);

		// 树木背景
		trees = (ImageView) v.findViewById(R.id.trees);
		bg_box02 = BitmapUtil.getBitmapById(context,
				R.drawable.bg_box02, -1, WindowUtil.getScreenSize(getActivity()));
		trees.setImageBitmap(bg_box02);

		// 热气球背景
		img_icon_hot = (ImageView) v.findViewById(R.id.img_icon_hot);
		icon_hot = BitmapUtil.getBitmapById(context,
				R.drawable.icon_hot, -1, WindowUtil.getScreenSize(getActivity()));
		img_icon_hot.setImageBitmap(icon_hot);

		// Loading starts only after all views are bound, because the response callback writes into
		// tv1, tv2 and editBtn.
		reqForData();
		return v;
	}

	private void initView(View v) {
		tv1 = (EditText) v.findViewById(R.id.tv1);
		tv2 = (EditText) v.findViewById(R.id.tv2);
		editBtn = (Button) v.findViewById(R.id.editBtn);
		cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
		// The "root" config value picks the button setup: 0 and 1 hide the edit button, 2 attaches
		// the click listeners, and any other value (including the -1 default) leaves the button
		// visible without a listener.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			editBtn.setVisibility(View.GONE);
			break;
		case 1:
			editBtn.setVisibility(View.GONE);
			break;
		case 2:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;
		}

		// Any term with is_now other than 0 hides the edit button whatever the root value, so only
		// that term can be edited.
		if (MainLogic.getIns().getChooseTerm().is_now != 0) {
			editBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A visible cancel button marks edit mode, so the same edit button both enters editing and
		// saves.
		switch (v.getId()) {
		case R.id.editBtn:
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);
				// The save request reads tv1 and tv2 synchronously, before the fields are locked
				// again below.
				reqForModifyHolidayPlan();
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				setEnable(tv1, false, "");
				setEnable(tv2, false, "");
			} else {
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				setEnable(tv1, true, "");
				setEnable(tv2, true, "请输入假期安排");
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			// Cancelling goes through a confirmation dialog; only its callback leaves edit mode,
			// restores the cached wish and plan, and unlocks the pager.
			showCancelDialog(context, new CancelCallback() {

				@Override
				public void callback() {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					setEnable(tv1, false, "");
					setEnable(tv2, false, "");
					tv1.setText(MainLogic.getIns().getGrowthHolidayWish());
					tv2.setText(MainLogic.getIns().getGrowthHolidayPlan());

					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});
			break;
		}
	}

	/**
	 * Public entry point for reloading; it only forwards to the holiday-plan query.
	 */
	public void reqForData() {
		reqForHolidaPlan();
	}

	private void reqForHolidaPlan() {
		// Request shape: {"biz": method name, "data": {...}}, serialized whole into a single
		// "params" form field.
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Roles 0 and 1 take the student from the growth record's current student, role 2 from
			// the stored "Id". For example, role 2 sends student=Id, sch_id=schoolId and cls_id
			// from the chosen term; any other role sends only "term".
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("student", MainLogic.getIns().getGrowthCurStudent()
						.getId());
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			case 1:
				data.put("student", MainLogic.getIns().getGrowthCurStudent()
						.getId());
				data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			case 2:
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id",
						ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			param.put("biz", "com.api.v1.grow.holiday.plan.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request is still sent if a put threw, carrying whatever keys were added before the
		// exception.
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.school-api.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						JSONObject response;
						try {
							response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							JSONObject data = response.optJSONObject("data");
							// Only code "0" counts as success; any other code shows the server
							// message and leaves the fields and the edit button as they were.
							if (returnCode.equals("0")) {
								if (data != null) {
									// When StringUtil reports a value empty, a single space is
									// stored in MainLogic instead, and the fields always show the
									// cached values.
									if (!(StringUtil.isStringEmpty(data.optString("ghp_wish")))) {
										MainLogic.getIns().setGrowthHolidayWish(
												data.optString("ghp_wish"));
									}else{
										MainLogic.getIns().setGrowthHolidayWish(" ");
									}
									if (!(StringUtil.isStringEmpty(data.optString("ghp_content")))) {
										MainLogic.getIns().setGrowthHolidayPlan(
												data.optString("ghp_content"));
									}else{
										MainLogic.getIns().setGrowthHolidayPlan(" ");
									}
									tv1.setText(MainLogic.getIns()
											.getGrowthHolidayWish());
									tv2.setText(MainLogic.getIns()
											.getGrowthHolidayPlan());
								}
								// The edit button is enabled on any code "0", even when the
								// response has no data object.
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
						 // Only this exact error text gets the network-error toast; every other
						 // error gets the generic message.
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

	/**
	 * Sends the current field text as the new wish and plan; on success it becomes the cached
	 * copy, otherwise the fields are reset from the cache.
	 */
	private void reqForModifyHolidayPlan() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			// Writing "cls_id" again replaces the value put from config above, so the chosen
			// term's class id is what is sent.
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("student", ConfigApp.getConfig().getString("Id", ""));
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			// ghp_id is always sent as an empty string.
			data.put("ghp_id", "");
			data.put("ghp_wish", tv1.getText().toString());
			data.put("ghp_content", tv2.getText().toString());

			param.put("biz", "com.api.v1.grow.holiday.plan.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		// The progress dialog is closed in both onHandlerPost and onError, so each outcome
		// dismisses it exactly once.
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://admin.school-api.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						JSONObject response;
						try {
							response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							response.optJSONObject("data");
							if (returnCode.equals("0")) {
								// The server accepted the text, so MainLogic is updated; a later
								// cancel then restores these saved values.
								MainLogic.getIns().setGrowthHolidayWish(
										tv1.getText().toString());
								MainLogic.getIns().setGrowthHolidayPlan(
										tv2.getText().toString());
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
								// On rejection the edits are discarded and the last confirmed
								// values return to the fields.
								tv1.setText(MainLogic.getIns()
										.getGrowthHolidayWish());
								tv2.setText(MainLogic.getIns()
										.getGrowthHolidayPlan());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unparseable responses are handled like rejections: the fields go
							// back to the cached text.
							tv1.setText(MainLogic.getIns()
									.getGrowthHolidayWish());
							tv2.setText(MainLogic.getIns()
									.getGrowthHolidayPlan());
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						 if (error.equals("无法连接到网络，请检查您的网络环境！")) {
						 HttpUtil.showToast(context,
						 context.getString(R.string.netwrokerror));
						 } else {
						 HttpUtil.showToast(context,
						 context.getString(R.string.othererror));
						 }
						// After a transport failure the fields are reset as well, so they never
						// keep text the server did not store.
						tv1.setText(MainLogic.getIns().getGrowthHolidayWish());
						tv2.setText(MainLogic.getIns().getGrowthHolidayPlan());
					}
				});
	}
}
