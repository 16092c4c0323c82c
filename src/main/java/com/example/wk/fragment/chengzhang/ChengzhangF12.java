/*
 * Shows one term's school star ratings for a growth-record page and lets a permitted user edit and
 * save them. `onCreateView` builds the layout, loads two screen-sized bitmaps and calls
 * `reqForStars`, whose response fills `rblist` and, through `initStars`, one RatingBar row per
 * item. The edit button toggles edit mode, using the cancel button's visibility as the mode flag;
 * finishing posts the ratings through `reqFoModifySchoolStars`, and cancelling redraws from
 * `rblist`. Each bean keeps a reference to its live RatingBar, so saving reads the bars' current
 * values while `rblist` keeps the last confirmed ratings.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.RatingBean;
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

public class ChengzhangF12 extends ChengzhangBaseFragment implements View.OnClickListener {
	/**
	 * Last ratings loaded or saved, each as a 1..3 star count; cancel or a failed save redraws
	 * from these values.
	 */
	private List<RatingBean> rblist = new ArrayList<RatingBean>();

	private Button editBtn;
	private Button cancelBtn;
	private LinearLayout innerLayout;
	private Context context;
	private int position;

	public ChengzhangF12() {
	}

	/**
	 * The position is also put into the arguments so `onCreate` can read it back when the fragment
	 * is rebuilt through the no-argument constructor.
	 */
	public ChengzhangF12(int position) {
		this.position = position;
		setArguments(new Bundle());
		getArguments().putInt("position", position);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero-based page index; requests send it as `term_number` = position + 1, so page 0 asks
		// for term number 1.
		position = getArguments().getInt("position");
		context = getActivity();
	}

	RelativeLayout r_bg002;
	ImageView title;
	Bitmap bg002;
	Bitmap text6;
	/**
	 * Releases the two bitmaps loaded in `onCreateView`.
	 */
	public void onDestroy(){
		super.onDestroy();
		if(r_bg002 != null){
			// The background is detached before `bg002` is recycled, so the layout does not keep
			// drawing a recycled bitmap.
			r_bg002.setBackgroundDrawable(null);
		}
		if(bg002 != null && !bg002.isRecycled()){
			bg002.recycle();
			bg002 = null;
		}
		title.setImageBitmap(null);
		if(text6 != null && !text6.isRecycled()){
			text6.recycle();
			text6 = null;
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A null parent inflates the layout without the container's layout params.
		View root = inflater.inflate(R.layout.czp13, null);
		initView(root);
		
		
		r_bg002 = (RelativeLayout) root.findViewById(R.id.r_bg002);
		// Both images are decoded to the screen size and kept in fields so `onDestroy` can recycle
		// them.
		bg002 = BitmapUtil.getBitmapById(context, R.drawable.bg002, -1, WindowUtil.getScreenSize(getActivity()));
		r_bg002.setBackgroundDrawable(new BitmapDrawable(bg002));
		title = (ImageView) root.findViewById(R.id.title);
		text6 = BitmapUtil.getBitmapById(context, R.drawable.text6, -1, WindowUtil.getScreenSize(getActivity()));
		title.setImageBitmap(text6);
		
		// Data loads every time the view is created, so a recreated view refetches the ratings.
		reqForData();
		return root;
	}

	

	private void initView(View view) {
		editBtn = (Button) view.findViewById(R.id.editBtn);
		editBtn.setOnClickListener(this);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		innerLayout = (LinearLayout) view.findViewById(R.id.innerLayout);

		// The edit button stays visible only when the config key `root` is 1; any other value,
		// including the missing-key default of -1, hides it.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 1:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;
		default:// 其余隐藏
			editBtn.setVisibility(View.GONE);
			break;
		}

		// Even for `root` 1, editing is hidden when the chosen term's `is_now` is non-zero.
		if (MainLogic.getIns().getChooseTerm().is_now != 0) {
			editBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editBtn:
			// A visible cancel button means edit mode is on, so this press finishes editing and
			// saves.
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);
				// The save request reads each bean's live RatingBar before the bars are made
				// read-only again.
				reqFoModifySchoolStars();
				for (int i = 0; i < rblist.size(); i++) {
					rblist.get(i).getRb().setIsIndicator(true);
				}
				// The pager activity receives DISABLETOUCH when editing starts and ENABLETOUCH
				// when it ends.
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
			} else {
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				for (int i = 0; i < rblist.size(); i++) {
					rblist.get(i).getRb().setIsIndicator(false);
				}
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			showCancelDialog(context, new CancelCallback() {
				@Override
				public void callback() {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					for (int i = 0; i < rblist.size(); i++) {
						rblist.get(i).getRb().setIsIndicator(true);
					}
					// Rebuilding from `rblist` drops unsaved changes, because the beans still hold
					// the last confirmed ratings.
					initStars(rblist);
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});

			break;
		default:
			break;
		}
	}

	public void reqForData() {
		reqForStars();
	}

	private void reqForStars() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Which IDs are sent depends on `root`: 0 takes the school from `MainLogic`, 1 takes
			// it from config, and 2 also takes the student from the config key `Id`. Any other
			// value sends neither student nor school.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("student", MainLogic.getIns().getGrowthCurStudent().getId());
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;

			case 1:
				data.put("student", MainLogic.getIns().getGrowthCurStudent().getId());
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;

			case 2:
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			default:
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("term_number", position + 1);

			param.put("biz", "com.api.v1.grow.school.show.star.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://server.example/api", npList, "post", new HttpResultCallback<String>() {
			public String onResult(String result) {
				return result;
			}

			public void onHandlerPost(String object) {
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					JSONObject data = response.optJSONObject("data");
					// A code other than "0" shows the server message. A null `data` leaves the
					// list and the UI as they were.
					if (returnCode.equals("0")) {
						if (data == null) {
						} else {
							JSONArray array0 = data.optJSONArray("items");
							List<RatingBean> list = new ArrayList<RatingBean>();
							if (array0 == null || array0.length() <= 0) {

							} else {
								// Only the first entry of `items` is read; its `show_items` become
								// the rows.
								JSONArray array = array0.optJSONObject(0).optJSONArray("show_items");
								if (array == null || array.length() == 0) {

								} else {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.optJSONObject(i);
										RatingBean rb = new RatingBean();
										rb.setItemId(obj.optString("gsi_id"));
										rb.setId(obj.optString("sss_id"));
										rb.setName(obj.optString("gsi_name"));
										// The server score is stored as a 1..3 star count, for
										// example 4 becomes 3.
										rb.setRating(to3(obj.optInt("sss_star")));
										list.add(rb);
									}
								}
							}
							// The list is replaced even when no rows were found, so an empty reply
							// clears the displayed stars.
							rblist.clear();
							rblist.addAll(list);
							initStars(rblist);
							// Editing is enabled only after a successful load.
							editBtn.setEnabled(true);
						}
					} else {
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onError(String error, Exception exception) {
				if (exception != null) {
					exception.printStackTrace();
				}
				// The error text is compared with one fixed message to choose between the
				// network-error toast and the generic one.
				if (error.equals("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u73af\u5883\uff01")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}

	private void initStars(List<RatingBean> list) {
		// Old rows are removed first, so repeated calls do not pile up duplicate rows.
		innerLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cz_rating_item, null);
			RatingBar star = (RatingBar) item.findViewById(R.id.ratingbar);
			star.setIsIndicator(true);
			star.setRating(list.get(i).getRating());
			TextView tv = (TextView) item.findViewById(R.id.ratingName);
			tv.setText(list.get(i).getName());
			innerLayout.addView(item);
			// The bean keeps its bar so later reads and `setIsIndicator` calls reach this row.
			list.get(i).setRb(star);
		}
	}

	// Maps a server score (1..5) to a displayed star count (1..3).
	private int to3(int score) {
		// Any score below 1 or above 5 falls through and returns 0.
		int i = 0;
		if (score >= 1) {
			if (score == 1) {
				i = 1;
			} else if (score <= 3) {
				i = 2;
			} else if (score <= 5) {
				i = 3;
			}
		}
		return i;
	}

	// Maps a displayed star count (1..3) back to a server score (1, 3 or 5).
	private int to5(int score) {
		// With the reverse mapping, a round trip collapses server scores, for example 2 → 2 stars
		// → 3.
		int i = 0;
		if (score >= 1) {
			if (score == 1) {
				i = 1;
			} else if (score == 2) {
				i = 3;
			} else if (score == 3) {
				i = 5;
			}
		}
		return i;
	}

	private void reqFoModifySchoolStars() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray show = new JSONArray();

		try {
			for (int i = 0; i < rblist.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("sss_item_id", rblist.get(i).getItemId());
				// The float rating is truncated before mapping, so 2.5 stars is sent as to5(2) =
				// 3.
				obj.put("sss_star", to5((int) rblist.get(i).getRb().getRating()));//返回不同评分
				show.put(obj);
			}
			data.put("show", show);
			data.put("student", MainLogic.getIns().getGrowthCurStudent().getId());
			data.put("teacher", ConfigApp.getConfig().getString("Id", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("term_number", position + 1);
			data.put("type", 2);

			param.put("biz", "com.api.v1.grow.school.show.all.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// The progress dialog is dismissed in both `onHandlerPost` and `onError`.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://server.example/api", npList, "post", new HttpResultCallback<String>() {
			public String onResult(String result) {
				return result;
			}

			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					response.optJSONObject("data");
					// On success, the bars' values become the new confirmed ratings that later
					// cancels restore.
					if (returnCode.equals("0")) {
						for (int i = 0; i < rblist.size(); i++) {
							rblist.get(i).setRating((int) rblist.get(i).getRb().getRating());
						}
					} else {
						// On rejection, parse failure or network error, the rows are rebuilt from
						// `rblist`, reverting the bars to the last confirmed ratings.
						initStars(rblist);
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					initStars(rblist);
				}
			}

			public void onError(String error, Exception e) {
				HttpUtil.disProgress();
				if (error.equals("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u73af\u5883\uff01")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
				initStars(rblist);
			}
		});
	}
}
