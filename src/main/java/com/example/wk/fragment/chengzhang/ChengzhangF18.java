/*
 * Shows the holiday advice text for the chosen term and lets it be edited and saved. onCreateView
 * decodes four drawables, each scaled against the screen size, into bitmap fields, and onDestroy
 * detaches and recycles them. It then calls reqForData, which fills the EditText from the
 * MainLogic growth-holiday cache or fetches the text with an advice "find" request. Clicking edit
 * switches between editing and finished. Finishing posts a "modify" request with the typed text,
 * and cancel restores the cached text; both notify ChengzhangPagerActivity. The MainLogic
 * growth-holiday value is the cache that both requests read and write.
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
 * 假期建议
 * 
 */
public class ChengzhangF18 extends ChengzhangBaseFragment implements
		View.OnClickListener {
	/**
	 * Set from getActivity in onCreate, which runs before onCreateView. Used for decoding bitmaps,
	 * for toasts and for the progress dialog.
	 */
	private Context context;

	private Button editBtn;
	private Button cancelBtn;
	private EditText tv1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	/**
	 * Each bitmap is paired with the view that shows it, so onDestroy can clear the view before it
	 * recycles the bitmap.
	 */
	Bitmap bg01;
	Bitmap img_bear2;
 
	Bitmap text13;
	Bitmap icon_hot;
	ImageView title;
	ImageView img_icon_hot;
	RelativeLayout r_bg01;
	ImageView img_img_bear2;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Depends on onCreateView having assigned every view field, because none of them is
		// null-checked. Clearing the drawable first means no view is left pointing at a recycled
		// bitmap.
		r_bg01.setBackgroundDrawable(null);
		if (bg01 != null && !bg01.isRecycled()) {
			bg01.recycle();
			bg01 = null;
		}

		title.setImageBitmap(null);
		if (text13 != null && !text13.isRecycled()) {
			text13.recycle();
			text13 = null;
		}

		img_icon_hot.setImageBitmap(null);
		if (icon_hot != null && !icon_hot.isRecycled()) {
			icon_hot.recycle();
			icon_hot = null;
		}

		img_img_bear2.setImageBitmap(null);
		if (img_bear2 != null && !img_bear2.isRecycled()) {
			img_bear2.recycle();
			img_bear2 = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View v = inflater.inflate(R.layout.czp18, null);
		// Runs before reqForData at the end of this method, so tv1 and editBtn exist by the time
		// text is set or the button is enabled.
		initView(v);

		r_bg01 = (RelativeLayout) v.findViewById(R.id.r_bg01);
		bg01 = BitmapUtil.getBitmapById(context, R.drawable.bg01, -1,
				WindowUtil.getScreenSize(getActivity()));
		r_bg01.setBackgroundDrawable(new BitmapDrawable(bg01));
		title = (ImageView) v.findViewById(R.id.title);
		text13 = BitmapUtil.getBitmapById(context, R.drawable.text13, -1,
				WindowUtil.getScreenSize(getActivity()));
		title.setImageBitmap(text13);

		img_icon_hot = (ImageView) v.findViewById(R.id.img_icon_hot);
		icon_hot = BitmapUtil.getBitmapById(context, R.drawable.icon_hot, -1,
				WindowUtil.getScreenSize(getActivity()));
		img_icon_hot.setImageBitmap(icon_hot);

		img_img_bear2 = (ImageView) v.findViewById(R.id.img_img_bear2);
		img_bear2 = BitmapUtil.getBitmapById(context, R.drawable.img_bear2, -1,
				WindowUtil.getScreenSize(getActivity()));
		img_img_bear2.setImageBitmap(img_bear2);

		// Called last, once all views are bound. The text either comes at once from the cache or
		// arrives later in the request callback.
		reqForData();

		return v;
	}

	private void initView(View v) {
		tv1 = (EditText) v.findViewById(R.id.tv1);
		editBtn = (Button) v.findViewById(R.id.editBtn);
		cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
		// The "root" config value controls the buttons. With 1, both buttons get this listener.
		// With 0 or 2, editBtn is hidden. Any other value, including the -1 default when the key
		// is missing, leaves the buttons as the layout defines them but without listeners.
		// cancelBtn's visibility is never changed here.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			editBtn.setVisibility(View.GONE);
			break;
		case 1:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;
		case 2:
			editBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// 根据所选学期的 is_now 隐藏编辑按钮
		if (MainLogic.getIns().getChooseTerm().is_now != 0) {
			// Runs after the switch, so a term whose is_now is not 0 hides editBtn even when root
			// is 1.
			editBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// cancelBtn's visibility works as the edit-mode flag: VISIBLE means editing is in
		// progress.
		switch (v.getId()) {
		case R.id.editBtn:
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				// Leaves edit mode, disables the field and passes an empty third argument. It then
				// saves and sends code 2000 to the pager activity, the same code the cancel path
				// sends.
				setEnable(tv1, false, "");
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);

				// The request reads tv1's text when it is built, so whatever the user typed is
				// what gets sent.
				reqForModifyHoliday();

				ChengzhangPagerActivity
						.sendHandlerMessage(
								2000,
								null);
			} else {
				// Enters edit mode: shows cancel, relabels the button, enables tv1 and sends code
				// 2001.
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				// The escaped literal is the third argument to setEnable when editing is enabled.
				// The disabling calls pass an empty string instead.
				setEnable(tv1, true, "\u8bf7\u8f93\u5165\u5047\u671f\u5631\u5490");
				ChengzhangPagerActivity
						.sendHandlerMessage(
								2001,
								null);
			}
			break;
		case R.id.cancelBtn:
			// The callback handed to showCancelDialog undoes edit mode the same way the finish
			// path does, but skips the save.
			showCancelDialog(context, new CancelCallback() {

				@Override
				public void callback() {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					setEnable(tv1, false, "");
					// Throws away the typed text by reloading the last cached value.
					tv1.setText(MainLogic.getIns().getGrowthHoliday());

					ChengzhangPagerActivity
							.sendHandlerMessage(
									2000,
									null);
				}
			});
			break;

		default:
			break;
		}
	}

	public void reqForData() {
		// Fetches only when StringUtil.isStringEmpty reports the cache as empty. Otherwise the
		// cached text is shown and editBtn is enabled without a request.
		if (StringUtil.isStringEmpty(MainLogic.getIns().getGrowthHoliday())) {
			reqForHoliday();
		} else {
			tv1.setText(MainLogic.getIns().getGrowthHoliday());
			editBtn.setEnabled(true);
		}
	}

	/**
	 * 获取假期建议
	 */
	private void reqForHoliday() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Chooses ids by root. With 0, the student, class and grade come from MainLogic and
			// the school from getCurSchool. With 1, the school comes from the "schoolId" config.
			// With 2, both the student ("Id") and the school come from config. Any other root
			// sends no ids except term.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("student", MainLogic.getIns().getGrowthCurStudent()
						.getId());
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			case 1:
				data.put("student", MainLogic.getIns().getGrowthCurStudent()
						.getId());
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId",
						""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			case 2:
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId",
						""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				break;
			default:
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);

			param.put("biz", "com.api.v1.grow.holiday.advice.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The wire format is a single form field "params" holding JSON shaped as {"biz": name,
		// "data": {...}}.
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);

		HttpUtil.httpExecute("http://api.server.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// Returns the raw body unchanged, so onHandlerPost gets the same string
						// and parses it itself.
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
							// A code of "0" means success. editBtn is enabled even when "data" is
							// missing, but then tv1 and the cache are left unchanged.
							if (returnCode.equals("0")) {
								if (data != null) {
									if (StringUtil.isStringEmpty(data.optString("gha_content"))) {
										// An empty or missing gha_content is stored as a single
										// space, not an empty string.
										MainLogic.getIns().setGrowthHoliday(" ");
									} else {
										MainLogic.getIns().setGrowthHoliday(data.optString("gha_content"));
									}
									tv1.setText(MainLogic.getIns()
											.getGrowthHoliday());
								} 
								editBtn.setEnabled(true);
							} else {
								// On a non-zero code, the server's message is shown and editBtn is
								// not enabled by this call.
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
						// An exact match on this fixed message selects the netwrokerror string.
						// Any other error text falls through to othererror.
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
	 * Always takes the school from the "schoolId" config, whatever root is, and sends an empty
	 * gha_id together with tv1's current text.
	 */
	private void reqForModifyHoliday() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("gha_id", "");
			data.put("gha_content", tv1.getText().toString());

			param.put("biz", "com.api.v1.grow.holiday.advice.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);

		// Shown before the request is sent. Both callbacks dismiss it before doing anything else.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://api.server.example/api", npList, "post",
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
							String returnCode = response.optString("code");
							String returnMessage = response.optString("message");
							response.optJSONObject("data");
							if (returnCode.equals("0")) {
								// On success, tv1's text at response time becomes the new cache
								// value.
								MainLogic.getIns().setGrowthHoliday(
										tv1.getText().toString());
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
								// Every failure path (server code, parse error, network error)
								// sets tv1 back to the last cached value, so the field does not
								// show text that was never saved.
								tv1.setText(MainLogic.getIns().getGrowthHoliday());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tv1.setText(MainLogic.getIns().getGrowthHoliday());
						}

					}

					@Override
					public void onError(String error, Exception e) {
						HttpUtil.disProgress();
						if (e != null) {
							e.printStackTrace();
						}
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
						tv1.setText(MainLogic.getIns().getGrowthHoliday());
					}
				});

	}

}
